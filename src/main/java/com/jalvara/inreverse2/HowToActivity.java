/*
 * Walks the player through three tutorial screens, held as states 101, 102 and 103 in a
 * StateManager. Each state gets a map from view IDs to the text and image resources for its
 * screen, and its enter() wires the arrow buttons to the neighbouring states. fadeOutEverything is
 * registered as the manager's transition. The last screen either fades out and closes the tutorial
 * or starts GameActivity. Order in onCreate matters: the manager and maps must exist before
 * generateStates() builds the states, and the states must be registered before goTo(101).
 */
package com.jalvara.inreverse2;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.InreverseApplication;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class HowToActivity extends BaseStateActivity {

    ImageButton leftButton;
    ImageButton rightButton;
    ImageButton startNewRound;
    ImageView guysImageView;

    @Inject
    public AudioFeedbackService audioFeedbackService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((InreverseApplication) getApplicationContext()).applicationGraph.injectHowToActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);

        rightButton = findViewById(R.id.right_button);
        leftButton = findViewById(R.id.left_button);
        startNewRound = findViewById(R.id.startNewRound);
        guysImageView = findViewById(R.id.guysImage1);
        // Created before setTransition and generateStates, because both use it.
        stateManager = new StateManager();

        // Keys are view IDs; values are string or drawable resource IDs, or -1 for some views.
        // Each State receives its map as it is built here.
        HOWTO_1_RESOURCES = new HashMap<Integer, Integer>() {{
            put(R.id.player_labels, -1);
            put(R.id.top_textview, R.string.howto_top_1);
            put(R.id.bottom_hint_textview, R.string.howto_bottom_1);
            put(R.id.guysImage1, R.drawable.scene_001);
            put(R.id.right_button, R.drawable.button_small_next);
        }};

        HOWTO_2_RESOURCES = new HashMap<Integer, Integer>() {{
            put(R.id.top_textview, R.string.howto_top_2);
            put(R.id.bottom_hint_textview, R.string.howto_bottom_2);
            put(R.id.guysImage1, R.drawable.scene_005);
            put(R.id.left_button, R.drawable.button_small_prev);
            put(R.id.right_button, R.drawable.button_small_next);
        }};

        // Only the final screen's map lists the confetti, the two circle views and startNewRound,
        // and it fills top_textview with a howto_bottom string.
        HOWTO_3_RESOURCES = new HashMap<Integer, Integer>() {{
            put(R.id.confetti, -1);

            put(R.id.top_textview, R.string.howto_bottom_3);
            put(R.id.guysImage1, R.drawable.scene_006);
            put(R.id.left_button, R.drawable.button_small_prev);
            put(R.id.right_button, R.drawable.button_small_next);

            put(R.id.circles, -1);
            put(R.id.secondcircles, -1);
            put(R.id.startNewRound, -1);
        }};

        // fadeOutEverything is registered with FADE_DURATION as the transition for state changes.
        stateManager.setTransition(() -> {
            fadeOutEverything();
        }, ViewStaticMethods.FADE_DURATION);

        // Must follow the map assignments: each State captures its map at construction, so a map
        // not yet assigned would reach it as null.
        generateStates();
        stateManager.goTo(101);
    }

    /**
     * Fades out the eight content views in turn; the arrow buttons are not in the list, and each
     * state's enter() handles them.
     */
    private void fadeOutEverything() {
        for (View view : new ArrayList<View>() {{
            add(findViewById(R.id.top_textview));
            add(findViewById(R.id.guysImage1));
            add(findViewById(R.id.bottom_hint_textview));
            add(findViewById(R.id.player_labels));
            add(findViewById(R.id.circles));
            add(findViewById(R.id.secondcircles));
            add(findViewById(R.id.startNewRound));
            add(findViewById(R.id.confetti));
        }}) {
            ViewStaticMethods.fadeOut(view);
        }
    }

    private HashMap<Integer, Integer> HOWTO_1_RESOURCES;
    private HashMap<Integer, Integer> HOWTO_2_RESOURCES;
    private HashMap<Integer, Integer> HOWTO_3_RESOURCES;

    @Override
    protected void generateStates() {
        // First screen: there is no previous screen, so the left arrow is faded out and only the
        // right arrow, to 102, is wired.
        State howTo1 = new State(this, HOWTO_1_RESOURCES) {
            @Override
            public void enter() {
                ViewStaticMethods.fadeOut(leftButton);
                rightButton.setOnClickListener(goTo(102, R.raw.fx_interface_button_1));
                ((AnimationDrawable) guysImageView.getBackground()).start();
            }
        };

        stateManager.registerState(101, howTo1);

        // Middle screen: both arrows are shown, the left going back to 101 and the right on to
        // 103.
        State howTo2 = new State(this, HOWTO_2_RESOURCES) {
            @Override
            public void enter() {
                ViewStaticMethods.fadeIn(leftButton);
                leftButton.setOnClickListener(goTo(101, R.raw.fx_interface_button_1));
                rightButton.setOnClickListener(goTo(103, R.raw.fx_interface_button_1));
                ((AnimationDrawable) guysImageView.getBackground()).start();
            }
        };
        stateManager.registerState(102, howTo2);

        State howTo3 = new State(this, HOWTO_3_RESOURCES) {
            @Override
            public void enter() {
                ((AnimationDrawable) guysImageView.getBackground()).start();
                ((ConfettiView) findViewById(R.id.confetti)).startAnimation();
                ViewStaticMethods.fadeIn(leftButton);
                leftButton.setOnClickListener(goTo(102, R.raw.fx_interface_button_1));
                // On the last screen the right arrow closes the tutorial. The left arrow and the
                // tapped button fade out, finish() runs in the tapped button's fade-out callback,
                // and fadeOutEverything clears the rest.
                rightButton.setOnClickListener(v -> {
                    audioFeedbackService.playAudio(AudioFeedback.CLICK_SMALL);
                    ViewStaticMethods.fadeOut(leftButton);
                    ViewStaticMethods.fadeOut(v, () -> {
                        finish();
                    });
                    fadeOutEverything();
                });
                Log.d("TAG", "enter: uhm" + startNewRound);
                // Starts GameActivity with no extras, so both game IDs it reads are null; this
                // activity finishes first and is not kept beneath the game.
                startNewRound.setOnClickListener(v -> {
                    Log.d("TAG", "enter: starting game activity");
                    final Intent intent = new Intent(getApplicationContext(), GameActivity.class);
                    finish();
                    startActivity(intent);

                });
            }

        };

        stateManager.registerState(103, howTo3);
    }

    /**
     * Overload that supplies the swoosh sound ID.
     */
    private View.OnClickListener goTo(int stateId) {
        return goTo(stateId, R.raw.fx_interface_swoosh);
    }

    private View.OnClickListener goTo(int stateId, int soundId) {
        return v -> goToState(stateId,soundId);
    }

    /**
     * Plays CLICK_SMALL at once and defers the call to stateManager.goTo by passing it to
     * postDelayed with a delay of 50.
     */
    private void goToState(int stateId, int soundId) {
        audioFeedbackService.playAudio(AudioFeedback.CLICK_SMALL);
        h.postDelayed(() -> stateManager.goTo(stateId), 50);
    }


}
