/*
 * Shows the saved games list, reloads it on every resume and stops any playback on pause. Both of
 * the view model's LiveData streams, one that opens a game and one that starts it, lead into
 * openGame; they differ only in the extra key passed to GameActivity. A banner is added to the
 * main container only when the billing manager says ads are shown.
 */
package com.jalvara.inreverse2;

import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.Utils.AdStaticMethods;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.ui.main.InreverseApplication;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesFragment;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesViewModel;

import javax.inject.Inject;

/**
 * Hosts SavedGamesFragment, loads the saved games on each resume and opens GameActivity for the
 * game that the list picks.
 */
public class SavedGamesActivity extends SystemBarLessActivity {

    @Inject
    public IBillingManager billingManager;
    @Inject
    public AudioFeedbackService audioFeedbackService;

    private SavedGamesViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InreverseApplication) getApplicationContext()).applicationGraph.injectSavedGamesActivity(this);
        // Passing null drops saved state, so no old fragment is restored and the container always
        // gets a fresh SavedGamesFragment.
        super.onCreate(null);
        setContentView(R.layout.saved_games_activity);
        viewModel = new ViewModelProvider(this).get(SavedGamesViewModel.class);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, SavedGamesFragment.newInstance())
                .commitNow();

        viewModel.getSelectedGame().observe(this, id -> openGame(GameActivity.GameActivityGameIdExtraKey, id));
        viewModel.getStartSelectedGame().observe(this, id -> openGame(GameActivity.GameActivityStartGameIdExtraKey, id));

        if (billingManager.showAds()) {
            ConstraintLayout container = findViewById(R.id.mainContainer);
            container.addView(AdStaticMethods.adView(getResources().getDisplayMetrics(), getWindowManager(), this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.loadSavedGames();
    }

    @Override
    protected void onPause() {
        viewModel.stopPlayback();
        super.onPause();
    }

    private void openGame(String extraKey, String gameId) {
        audioFeedbackService.playAudio(AudioFeedback.CLICK_BIG);
        final Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(extraKey, gameId);
        // Finishing before GameActivity starts takes this screen off the back stack, so leaving
        // the game does not return here.
        finish();
        startActivity(intent);
    }
}
