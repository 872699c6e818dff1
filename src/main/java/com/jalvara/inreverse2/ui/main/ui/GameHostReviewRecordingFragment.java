/*
 * Shows the host's review screen after recording, where the host can play the recording back,
 * record again, save the game or pass the phone to the guest. Playback toggling goes through
 * HostReviewRecordingViewModel, whose playback events swap the play button image. Saving goes
 * through the activity-scoped GameViewModel. Its save result hides the progress indicator and
 * either confirms the save or restores the save and redo buttons. The other buttons each end a
 * game state in GameViewModel.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.savedgames.SaveGameStatus;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.HostReviewRecordingViewModel;

public class GameHostReviewRecordingFragment extends NonRestoringGameFragmentBase {


    private ImageButton recAgainButton;
    private ImageButton playRecordButton;
    private ImageButton saveHostRecordButton;
    private View buttonsLayout;
    private GameViewModel mViewModel;
    private HostReviewRecordingViewModel reviewViewModel;
    private View hintText;
    private View dudesImage;
    private Animation popAnimation, rotationAnimation;

    private ProgressBar activityIndicator;
    TextView redoTextView;

    public static GameHostReviewRecordingFragment newInstance() {
        return new GameHostReviewRecordingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_host_review_recording, container, false);

        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);

        // A failure here moves the game to FAILURE and returns no view, leaving reviewViewModel
        // null for onDestroyView to check.
        try {
            GenericViewModelFactory<HostReviewRecordingViewModel> f = new GenericViewModelFactory<>(() ->
                    new HostReviewRecordingViewModel(mViewModel.gameSession));

            reviewViewModel = new ViewModelProvider(this, f).get(HostReviewRecordingViewModel.class);
        } catch (Exception e) {
            mViewModel.endState(GameViewState.FAILURE);
            return null;
        }

        View pass = view.findViewById(R.id.passPhoneButton);
        pass.setOnClickListener(this::passToGuestButtonClicked);
        recAgainButton = view.findViewById(R.id.recordAgainButton);
        recAgainButton.setOnClickListener(this::recAgainClicked);
        playRecordButton = view.findViewById(R.id.playHostRecordButton);
        playRecordButton.setOnClickListener(this::playHostRecordClicked);
        saveHostRecordButton = view.findViewById(R.id.saveHostRecordButton);
        saveHostRecordButton.setOnClickListener(this::saveHostRecordClicked);
        redoTextView = view.findViewById(R.id.redoTextView);
        activityIndicator = view.findViewById(R.id.savingGameProgressBar);
        // For a session already saved, the save and record-again buttons and the redo label are
        // hidden.
        if (mViewModel.gameSession.saved) {
            saveHostRecordButton.setVisibility(View.INVISIBLE);
            recAgainButton.setVisibility(View.INVISIBLE);
            redoTextView.setVisibility(View.INVISIBLE);
        }
        dudesImage = view.findViewById(R.id.guysImage1);
        hintText = view.findViewById(R.id.hintLayout);
        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        popAnimation = AnimationUtils.loadAnimation( getActivity(),R.anim.pop_translated_third_bottom);
        rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reviewViewModel.getPlaybackState().observe(getViewLifecycleOwner(), stateEvent -> {
            Log.d("playbackstate", "playback " + stateEvent);
            // Only content not yet handled is applied; a null result leaves the button as it is.
            Boolean playing = stateEvent.getContentIfNotHandled();
            if (playing == null) {
                return;
            }
            // True shows the stop image while playing; false brings back the play image.
            if (playing) {
                playRecordButton.setImageResource(R.drawable.button_big_stop);
            } else {
                playRecordButton.setImageResource(R.drawable.button_big_firstplay);

            }
            Log.d("playbackstate", "playback state changed in host review record fragment " + stateEvent);
        });

        // Receives the result of the save started in saveHostRecordClicked; the indicator is
        // hidden whichever way it went.
        mViewModel.getSavedGameState().observe(getViewLifecycleOwner(), event -> {
            SaveGameStatus saveGameStatus = event.getContentIfNotHandled();
            if (saveGameStatus == null) {
                return;
            }
            ViewStaticMethods.fadeOut(activityIndicator);

            if (saveGameStatus == SaveGameStatus.SUCCESS) {
                Toast.makeText(getActivity(),R.string.game_saved, Toast.LENGTH_LONG).show();
            } else {
                // On failure the save and record-again buttons come back so the host can try
                // again; the redo label stays hidden.
                saveHostRecordButton.setEnabled(true);
                ViewStaticMethods.fadeIn(recAgainButton);
                ViewStaticMethods.fadeIn(saveHostRecordButton);
                Toast.makeText(getActivity(),saveGameStatus.errorString, Toast.LENGTH_SHORT).show();
            }
        });
        ViewStaticMethods.fadeIn(dudesImage);
        ViewStaticMethods.fadeIn(hintText);
        buttonsLayout.startAnimation(popAnimation);
        animateDudes(dudesImage);

    }

    public void playHostRecordClicked(View v){
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        reviewViewModel.togglePlayback();
    }

    /**
     * Sends the same end-of-INTRO signal as the intro screen's start button.
     */
    public void recAgainClicked(View v) {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        mViewModel.endState(GameViewState.INTRO);
    }

    public void passToGuestButtonClicked(View v) {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        ViewStaticMethods.fadeOut(dudesImage);
        ViewStaticMethods.fadeOut(hintText);
        // The state ends only after the buttons have faded out.
        ViewStaticMethods.fadeOut(buttonsLayout, () -> {
            mViewModel.endState(GameViewState.HOST_RECORD_REVIEW);
        });
        Log.d("GameHostRecording", "recButtonClick: ");
    }

    /**
     * Hides the redo and save controls while saving and spins a progress indicator until the
     * saved-game observer reports a result.
     */
    private void saveHostRecordClicked(View v) {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        ViewStaticMethods.fadeOut(recAgainButton);
        ViewStaticMethods.fadeOut(redoTextView);
        ViewStaticMethods.fadeOut(saveHostRecordButton);

        ViewStaticMethods.fadeIn(activityIndicator);
        activityIndicator.startAnimation(rotationAnimation);
        mViewModel.saveGame();
    }

    @Override
    public void onDestroyView() {
        if (reviewViewModel != null) {
            reviewViewModel.getPlaybackState().removeObservers(getViewLifecycleOwner());
        }
        // getViewLifecycleOwner needs a view, so the save observer is removed only when one
        // exists.
        if (getView() != null) {
            mViewModel.getSavedGameState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }
}
