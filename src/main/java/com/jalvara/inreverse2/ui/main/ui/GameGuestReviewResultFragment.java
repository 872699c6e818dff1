/*
 * Lets the guest play back their own recording and then finish the round. A per-fragment
 * GuestReviewRecordingViewModel, built from the activity-wide GameViewModel's session, toggles
 * playback and publishes the playback state. An observer of that state swaps the play/stop icon
 * and reveals the done button the first time playback stops. Pressing done fades everything out
 * and then ends the GUEST_REVIEW_RESULT state.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GuestReviewRecordingViewModel;

public class GameGuestReviewResultFragment extends NonRestoringGameFragmentBase {

    private ImageButton doneButton;
    private TextView doneButtonLabel;
    private ImageButton playButton;
    private ImageView guysImage;
    private View hintView;

    /**
     * Scoped to this fragment; mViewModel is scoped to the activity and shared across game
     * screens.
     */
    private GuestReviewRecordingViewModel fragmentViewModel;
    private GameViewModel mViewModel;
    private Animation popAnimation;

    public static GameGuestReviewResultFragment newInstance() {
        return new GameGuestReviewResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_guest_review_result, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        try {
            // Built lazily by the factory from the shared game session, so mViewModel must be set
            // before the provider runs.
            GenericViewModelFactory<GuestReviewRecordingViewModel> factory = new GenericViewModelFactory<>(() -> new GuestReviewRecordingViewModel(mViewModel.gameSession));
            fragmentViewModel = new ViewModelProvider(this, factory).get(GuestReviewRecordingViewModel.class);
        } catch (Exception e) {
            mViewModel.endState(GameViewState.FAILURE);
            return null;
        }
        doneButton = root.findViewById(R.id.doneButton);
        doneButtonLabel = root.findViewById(R.id.doneButtonLabel);
        playButton = root.findViewById(R.id.playButton);
        guysImage = root.findViewById(R.id.guysImage1);
        hintView = root.findViewById(R.id.hintLayout);
        doneButton.setOnClickListener(this::finishRound);
        playButton.setOnClickListener(this::playGuestRecord);
        popAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentViewModel.getPlaybackState().observe(getViewLifecycleOwner(), playbackState -> {
            Boolean playbackPlaying = playbackState.getContentIfNotHandled();

            // Null means the event was already consumed, and nothing is updated.
            if (playbackPlaying == null) {
                return;
            }

            if (playbackPlaying) {
                playButton.setImageResource(R.drawable.button_big_secondreversedstop);
            }
            else {
                playButton.setImageResource(R.drawable.button_big_secondreversedplay);

                // Reveals the done controls only once; when doneButton is already VISIBLE, a stop
                // only resets the icon.
                if(doneButton.getVisibility() != View.VISIBLE) {
                    // A separate pop animation instance, since popAnimation is started on
                    // playButton when the view is created.
                    Animation popLocalAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);
                    doneButton.setVisibility(View.VISIBLE);
                    doneButton.startAnimation(popLocalAnimation);
                    doneButtonLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewStaticMethods.fadeIn(guysImage);
        ViewStaticMethods.fadeIn(hintView);
        playButton.startAnimation(popAnimation);
        animateDudes(guysImage);
    }

    public void playGuestRecord(View view) {
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        // The playback observer, not this click, sets the icon.
        fragmentViewModel.togglePlayback();
    }

    public void finishRound(View view) {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        ViewStaticMethods.fadeOut(guysImage);
        ViewStaticMethods.fadeOut(hintView);
        ViewStaticMethods.fadeOut(doneButtonLabel);
        ViewStaticMethods.fadeOut(playButton);
        // The state ends in the callback of the last fade-out, so the transition follows the
        // hidden screen.
        ViewStaticMethods.fadeOut(doneButton, () -> {
            mViewModel.endState(GameViewState.GUEST_REVIEW_RESULT);
        });
    }

    @Override
    public void onDestroyView() {
        // Null when view model creation failed in onCreateView.
        if(fragmentViewModel != null) {
            fragmentViewModel.getPlaybackState().removeObservers(getViewLifecycleOwner());
        }

        super.onDestroyView();
    }
}
