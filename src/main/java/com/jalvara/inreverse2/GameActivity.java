/*
 * Hosts one round of the game. The activity builds a GameViewModel from two optional game ID
 * intent extras. Each time the view model's selected GameViewState changes, it swaps the single
 * fragment in R.id.container, and it plays whatever AudioFeedback the view model emits. When
 * billingManager.showAds() is true, a banner is added once in onCreate and hidden only while the
 * host records. Leaving goes through a confirmation dialog that logs the current screen before
 * normal back handling runs, and saved state is discarded so a recreated instance closes instead
 * of resuming mid-round.
 */
package com.jalvara.inreverse2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.Utils.AdStaticMethods;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.InreverseApplication;
import com.jalvara.inreverse2.ui.main.ui.GameGuestFinishFragment;
import com.jalvara.inreverse2.ui.main.ui.GameGuestFragmentListenFragment;
import com.jalvara.inreverse2.ui.main.ui.GameGuestListenFullHostFragment;
import com.jalvara.inreverse2.ui.main.ui.GameGuestReviewResultFragment;
import com.jalvara.inreverse2.ui.main.ui.GameHostRecordingFragment;
import com.jalvara.inreverse2.ui.main.ui.GameHostReviewRecordingFragment;
import com.jalvara.inreverse2.ui.main.ui.GameIntroFragment;
import com.jalvara.inreverse2.ui.main.ui.GamePassToGuestFragment;

import javax.inject.Inject;

public class GameActivity extends SystemBarLessActivity {
    /**
     * Intent extra key whose value becomes gameIdToShow in onCreate and the first
     * GameViewModelFactory argument; if the extra is absent the value is null.
     */
    public static String GameActivityGameIdExtraKey = "GameActivityStartGameId";
    /**
     * Extra key whose value becomes gameIdToStart, the factory's second argument; HowToActivity
     * starts this activity with neither extra set.
     */
    public static String GameActivityStartGameIdExtraKey = "GameActivityStartGameIdExtraKey";

    @Inject
    public IBillingManager billingManager;
    @Inject
    public AudioFeedbackService audioFeedbackService;

    /**
     * Set only when ads were shown at creation and null otherwise, which is why the state branches
     * check it before changing its visibility.
     */
    private ViewGroup banner;

    public GameViewModel mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((InreverseApplication) getApplicationContext()).applicationGraph.inject(this);
        // Injection on the line above runs first so billingManager and audioFeedbackService exist
        // before onCreate reads them. Passing null rather than savedInstanceState means the
        // framework restores no earlier fragments, and the state observer alone decides what the
        // container shows.
        super.onCreate(null);
        setContentView(R.layout.game_activity);
        String gameIdToShow = getIntent().getStringExtra(GameActivityGameIdExtraKey);
        String gameIdToStart = getIntent().getStringExtra(GameActivityStartGameIdExtraKey);
        // ViewModelProvider returns the GameViewModel already held for this activity if one
        // exists; the factory, and so the two IDs, are used only when a new one must be created.
        mViewModel = new ViewModelProvider(GameActivity.this, new GameViewModelFactory(gameIdToShow, gameIdToStart)).get(GameViewModel.class);

        // LiveData delivers a value that is already set as soon as the observer becomes active, so
        // the first screen appears without an explicit call.
        mViewModel.getSelectedState().observe(this, this::onStateChanged);
        mViewModel.playAudioFeedback().observe(this, this::playAudio);

        // The ads decision is read once here; later state branches only toggle the banner's
        // visibility and never add or remove it.
        if (billingManager.showAds()) {
            banner = AdStaticMethods.adView(getResources().getDisplayMetrics(), getWindowManager(), this);
            ConstraintLayout container = findViewById(R.id.mainContainer);
            container.addView(banner);
        }
    }

    /**
     * Target of the view model's audio stream; a null AudioFeedback is passed on to the service
     * unchanged.
     */
    private void playAudio(@Nullable AudioFeedback audioFeedback) {
        audioFeedbackService.playAudio(audioFeedback);
    }

    /**
     * Maps each GameViewState to its screen. Every branch builds a new fragment, and replace()
     * drops the previous one. commitNow() applies the swap synchronously, so the container already
     * holds the new fragment when this method returns. A null state only shows a toast and leaves
     * the current screen in place.
     */
    private void onStateChanged(@Nullable GameViewState state) {
        if (state == null) {
            Toast.makeText(getBaseContext(), "Invalid State", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (state) {
            case INTRO:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameIntroFragment.newInstance())
                        .commitNow();
                break;
            case HOST_RECORD:
                // INVISIBLE rather than GONE hides the banner while keeping its space in the
                // layout.
                if (banner != null) {
                    banner.setVisibility(View.INVISIBLE);
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameHostRecordingFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case HOST_RECORD_REVIEW:
                // Showing the banner again is also gated on showAds(), so it stays hidden if that
                // now returns false.
                if (billingManager.showAds() && banner != null) {
                    banner.setVisibility(View.VISIBLE);
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameHostReviewRecordingFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case PASS_TO_GUEST:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GamePassToGuestFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case GUEST_LISTEN_HOST_FULL:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameGuestListenFullHostFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case GUEST_LISTEN_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameGuestFragmentListenFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case GUEST_REVIEW_RESULT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameGuestReviewResultFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case GUEST_FINISH:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameGuestFinishFragment.newInstance())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitNow();
                break;
            case FAILURE:
                audioFeedbackService.playAudio(AudioFeedback.ERROR);
                Toast.makeText(GameActivity.this, "Error occurred", Toast.LENGTH_LONG).show();
                // After a failure the game falls back to the intro screen
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, GameIntroFragment.newInstance())
                        .commitNow();
                break;
            case FINISH_TO_SAVED_GAMES:
                toSavedGamesActivity();
                break;
            // Reached for any state without a case above; the current fragment stays as it was.
            default:
                Toast.makeText(getBaseContext(), "Could not open the game", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() runs before startActivity, but the new activity still starts; because this one is
     * finishing, Back from SavedGamesActivity does not return to the finished game.
     */
    private void toSavedGamesActivity() {
        final Intent intent = new Intent(this, SavedGamesActivity.class );
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The negative button is the one that leaves; the positive one has no listener, so it only
        // dismisses the dialog and keeps the player in the game.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_on_back_pressed_title)
                .setMessage(R.string.alert_on_back_pressed_text)
                .setNegativeButton(R.string.alert_on_back_pressed_btn_leave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playAudio(AudioFeedback.SWOOSH);
                        // The screen the player was on is logged as the GAME_CANCELLED_SCREEN
                        // parameter, using the int value of its stateValue.
                        GameViewState state = mViewModel.getSelectedState().getValue();
                        InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_CANCELLED,
                                InreverseAnalyticsEventParameters.GAME_CANCELLED_SCREEN, state.stateValue.intValue());
                        // Calls the superclass back handling directly, because calling
                        // onBackPressed() here would reopen this dialog instead of leaving.
                        GameActivity.super.onBackPressed();
                    }
                })
                .setPositiveButton(R.string.alert_on_back_pressed_btn_stay, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it can be bound as an onClick handler from a layout; it shows the same leave
     * confirmation as the Back key.
     */
    public void backToMenuClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Clearing the bundle means no state is stored for this activity.
        outState.clear();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs only when the system recreates the activity from saved state; the activity closes
        // instead of resuming a round whose screens were not restored.
        finish();
    }

}
