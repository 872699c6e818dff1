/*
 * Shows the guest the host's full recording and lets them replay it as often as they like before
 * moving on to segment-by-segment recording. Playback is toggled through a per-fragment
 * GuestListenFullHostViewModel built from the shared game session, and a LiveData playback stream
 * drives the play/stop icon. The record-segments button is revealed only after playback has
 * stopped at least once. Tapping it fades the screen out and ends the GUEST_LISTEN_HOST_FULL
 * state.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GuestListenFullHostViewModel;

public class GameGuestListenFullHostFragment extends NonRestoringGameFragmentBase {

    private ImageButton playButton;
    private ImageButton recFragmentsButton;
    /**
     * Shown together with recFragmentsButton once playback first stops.
     */
    View recFragmentsLabel;
    private View dudesImage;
    private View hintView;

    private GuestListenFullHostViewModel fragmentViewModel;
    private GameViewModel mViewModel;
    private Animation popAnimation;

    public static GameGuestListenFullHostFragment newInstance() {
        return new GameGuestListenFullHostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_guest_listen_host, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        try {
            // The lambda reads mViewModel.gameSession, so mViewModel must be assigned first; it
            // runs only when no view model is stored yet for this fragment.
            GenericViewModelFactory<GuestListenFullHostViewModel> factory = new GenericViewModelFactory<>(() -> new GuestListenFullHostViewModel(mViewModel.gameSession));
            fragmentViewModel = new ViewModelProvider(this, factory).get(GuestListenFullHostViewModel.class);
        } catch (Exception e) {
            mViewModel.endState(GameViewState.FAILURE);
            return null;
        }

        playButton = root.findViewById(R.id.playButton);
        recFragmentsButton = root.findViewById(R.id.recFragmentsButton);
        recFragmentsLabel = root.findViewById(R.id.recFragmentsLabel);
        playButton.setOnClickListener(this::playHostRecordClicked);
        recFragmentsButton.setOnClickListener(this::startRecordingClicked);
        dudesImage = root.findViewById(R.id.guysImage1);
        hintView = root.findViewById(R.id.hintLayout);
        popAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentViewModel.getPlaybackState().observe(getViewLifecycleOwner(), playbackState -> {
            Boolean playbackPlaying = playbackState.getContentIfNotHandled();

            // An already consumed event is ignored.
            if (playbackPlaying == null) {
                return;
            }

            if (playbackPlaying) {
                playButton.setImageResource(R.drawable.button_big_stop);
            }
            else {
                playButton.setImageResource(R.drawable.button_big_firstreversedplay);

                // The button is revealed once; while it is VISIBLE, later stops only reset the
                // icon.
                if(recFragmentsButton.getVisibility() != View.VISIBLE) {
                    // A fresh pop animation is loaded here instead of reusing popAnimation, which
                    // is started on playButton below.
                    Animation popLocalAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);
                    recFragmentsButton.setVisibility(View.VISIBLE);
                    recFragmentsButton.startAnimation(popLocalAnimation);
                    recFragmentsLabel.setVisibility(View.VISIBLE);
                }
            }
            Log.d("playbackstate", "playback state changed in guest review record fragment " + playbackState);
        });

        ViewStaticMethods.fadeIn(dudesImage);
        ViewStaticMethods.fadeIn(hintView);
        playButton.startAnimation(popAnimation);
        animateDudes(dudesImage);
    }

    public void playHostRecordClicked(View view) {
        mViewModel.playSound(AudioFeedback.CLICK_BIG);
        // The same button starts and stops playback; the icon follows the observed state, not this
        // click.
        fragmentViewModel.togglePlayback();
    }

    private void startRecordingClicked(View view) {
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        ViewStaticMethods.fadeOut(dudesImage);
        ViewStaticMethods.fadeOut(hintView);
        ViewStaticMethods.fadeOut(playButton);
        ViewStaticMethods.fadeOut(recFragmentsButton);
        // The state ends only when the label's fade-out completes, after the other views were told
        // to fade.
        ViewStaticMethods.fadeOut(recFragmentsLabel, () -> {
            mViewModel.endState(GameViewState.GUEST_LISTEN_HOST_FULL);
        });
    }

    @Override
    public void onDestroyView() {
        // fragmentViewModel is null when onCreateView failed to build it.
        if(fragmentViewModel != null) {
            fragmentViewModel.getPlaybackState().removeObservers(getViewLifecycleOwner());
        }

        super.onDestroyView();
    }
}
