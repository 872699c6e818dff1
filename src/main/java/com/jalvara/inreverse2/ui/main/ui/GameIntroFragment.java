/*
 * Shows the game's opening screen, fading in the characters and hint and popping in the start
 * button once the view exists. Pressing the button plays a click, fades everything out and, when
 * the button's fade finishes, ends the INTRO state in the activity-scoped GameViewModel.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;

public class GameIntroFragment extends NonRestoringGameFragmentBase {

    private static final String TAG = "GameIntroFragment";
    private GameViewModel mViewModel;
    private ImageButton actionButton;
    private Animation popAnimation;

    public static GameIntroFragment newInstance() {
        return new GameIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_intro, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        actionButton = view.findViewById(R.id.mainButton);
        actionButton.setOnClickListener(this::startGameClicked);
        popAnimation = AnimationUtils.loadAnimation( getActivity(),R.anim.pop_translated_third_bottom);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        animateDudes(view.findViewById(R.id.guysImage1));
        fadeInElements();
    }

    /**
     * Looks views up through getView, so it must run after onCreateView has returned the view, as
     * it does from onViewCreated.
     */
    private void fadeInElements() {
        actionButton.startAnimation(popAnimation);
        ViewStaticMethods.fadeIn(getView().findViewById(R.id.guysImage1));
        ViewStaticMethods.fadeIn(getView().findViewById(R.id.hintLayout));
    }


    /**
     * The state ends from the button's fade-out callback, so the next screen appears only after
     * that animation.
     */
    public void startGameClicked(View v) {
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        ViewStaticMethods.fadeOut(getView().findViewById(R.id.guysImage1));
        ViewStaticMethods.fadeOut(getView().findViewById(R.id.hintLayout));
        ViewStaticMethods.fadeOut(actionButton, () ->
                mViewModel.endState(GameViewState.INTRO));
    }
}
