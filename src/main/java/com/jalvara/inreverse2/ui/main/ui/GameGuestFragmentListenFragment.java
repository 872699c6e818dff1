/*
 * Drives the guest's turn of recording a phrase one segment at a time, with buttons to hear the
 * host's segment, record an attempt, replay it and move to the next segment. onCreateView builds a
 * per-fragment GuestFragmentsViewModel from the activity-wide GameViewModel's game session and
 * wires the buttons. onViewCreated then subscribes to three LiveData streams. Fragment info
 * relabels the counter and buttons, playback stops reset the play icons, and microphone changes
 * swap the record icon and spinner. recordNextFragment logs the time spent on the segment, fades
 * the screen out and asks the view model whether every segment is done before ending this game
 * state.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.InreverseException;
import com.jalvara.inreverse2.ui.main.MicrophoneState;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GuestFragmentsViewModel;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Layout of views here: record and play controls start hidden, and recording only becomes
 * reachable after a host segment has been played and stopped.
 */
public class GameGuestFragmentListenFragment extends NonRestoringGameFragmentBase {

    private ImageButton recordFragmentButton;
    private ImageButton recordNextFragmentButton;
    private ImageButton playHostFragment;
    private ImageButton playGuestFragment;
    private TextView hintTextView;
    TextView hostPlayButtonTextView;
    private TextView fragmentCountTextView;
    TextView playReverseTextview;
    TextView nextFragmentTextView;
    private View guysImage;
    private View playFragmentsButtons;
    private Animation fadeInOutAnimation;
    Animation spinAnimation;
    View spinner;


    /**
     * Built from the runtime class, so a subclass would get its own class name here.
     */
    private String TAG = getClass().toString();

    /**
     * Activity-scoped, so it is shared with the other game screens and carries the game session,
     * sound effects and state transitions.
     */
    private GameViewModel mViewModel;

    private Animation popAnimation;
    private GuestFragmentsViewModel fragmentViewModel;
    /**
     * Start of the timing window for the current segment; it is reset after each analytics event
     * in recordNextFragment.
     */
    private LocalDateTime localDateTime;

    public static GameGuestFragmentListenFragment newInstance() {
        return new GameGuestFragmentListenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_guest_listen, container, false);
        // Must be obtained before the factory below, whose lambda reads its gameSession.
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        try {
            // The factory lambda only runs when no GuestFragmentsViewModel is stored yet for this
            // fragment, so the view model keeps the session it was first built with.
            GenericViewModelFactory<GuestFragmentsViewModel> factory = new GenericViewModelFactory<>(() -> new GuestFragmentsViewModel(mViewModel.gameSession));
            fragmentViewModel = new ViewModelProvider(this, factory).get(GuestFragmentsViewModel.class);
        } catch (Exception e) {
            mViewModel.endState(GameViewState.FAILURE);
            return null;
        }
        localDateTime = LocalDateTime.now();
        recordFragmentButton = root.findViewById(R.id.recordButton);
        recordNextFragmentButton = root.findViewById(R.id.recordNextButton);
        playHostFragment = root.findViewById(R.id.playHostFragmentButton);
        playGuestFragment = root.findViewById(R.id.playGuestFragmentButton);
        hintTextView = root.findViewById(R.id.hintTextView);
        hostPlayButtonTextView = root.findViewById(R.id.host_play_button_text);
        fragmentCountTextView = root.findViewById(R.id.fragmentCountLabel);
        spinner = root.findViewById(R.id.spinner);
        playReverseTextview = root.findViewById(R.id.playReverse);
        nextFragmentTextView = root.findViewById(R.id.nextFragmentTextView);
        spinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);

        playGuestFragment.setOnClickListener(this::playRecordedFragment);
        recordFragmentButton.setOnClickListener(this::recordFragment);
        recordNextFragmentButton.setOnClickListener(this::recordNextFragment);
        playHostFragment.setOnClickListener(this::playFragment);
        guysImage = root.findViewById(R.id.guysImage1);
        playFragmentsButtons = root.findViewById(R.id.actionButttonsLayout);
        popAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop);

        fadeInOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);

        return root;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //permanently observe current fragment
        fragmentViewModel.getGameFragmentInfo().observe(getViewLifecycleOwner(), gameFragmentInfo -> {
            // Null info is ignored, leaving the labels as they are.
            if(gameFragmentInfo == null) {
                return;
            }
            Integer currentFragment = gameFragmentInfo.getCurrentFragment();
            Integer totalFragments = gameFragmentInfo.getTotalFragments();
            // currentFragment is zero-based, so with currentFragment 2 and totalFragments 3 the
            // counter is formatted with 3 and 3.
            fragmentCountTextView.setText(String.format(getResources().getString(R.string.record_fragment), currentFragment + 1 , totalFragments));

            // The last segment swaps the next button for a check mark and "all done"; in the
            // example above, 2+1 == 3 takes this branch.
            if(currentFragment+1 == totalFragments) {
                recordNextFragmentButton.setImageResource(R.drawable.button_small_check);
                nextFragmentTextView.setText(R.string.all_done);
            }
            else {
                recordNextFragmentButton.setImageResource(R.drawable.button_small_next);
                nextFragmentTextView.setText(R.string.next_nsegment);
            }

            // Russian text uses a plain number, so currentFragment 0 passes "1".
            if(Locale.getDefault().getLanguage().equals("ru")) {
                hostPlayButtonTextView.setText(String.format(getString(R.string.ordinal_segment), String.valueOf(currentFragment + 1)));
            }
            else {
                // Other languages get English ordinals for the first three segments; from index 3
                // on the numeric format is used, so index 3 gives 4.
                switch (currentFragment) {
                    case 0:
                        hostPlayButtonTextView.setText(String.format(getString(R.string.ordinal_segment), "1st"));
                        break;
                    case 1:
                        hostPlayButtonTextView.setText(String.format(getString(R.string.ordinal_segment), "2nd"));
                        break;
                    case 2:
                        hostPlayButtonTextView.setText(String.format(getString(R.string.ordinal_segment), "3rd"));
                        break;
                    default:
                        hostPlayButtonTextView.setText(String.format(getString(R.string.ordinal_n_segment), currentFragment + 1));
                        break;
                }
            }

            // Runs on every info update, so guysImage and playFragmentsButtons are faded back in
            // whenever the fragment info changes after recordNextFragment hid them.
            existsGuestRecording(fragmentViewModel.guestFragmentExists());
        });

        // observe playback state
        fragmentViewModel.getPlaybackState().observe(getViewLifecycleOwner(), playbackState -> {
            Boolean playbackPlaying = playbackState.getContentIfNotHandled();

            // Only a stop is handled here; a null (already consumed) event or a start of playback
            // changes nothing.
            if (playbackPlaying == null || playbackPlaying) {
                return;
            }

            //playback stopped, either rec fragment or ref fragment
            playGuestFragment.setImageResource(R.drawable.button_small_secondplay);
            // Both play icons are reset because the stop may come from either the host's or the
            // guest's segment.
            playHostFragment.setImageResource(R.drawable.button_small_reversedplay);
            // Only a record button with alpha zero is faded in and popped, so this reveal is tied
            // to the button still being hidden.
            if(recordFragmentButton.getAlpha() == 0) {
                ViewStaticMethods.fadeIn(recordFragmentButton);
                recordFragmentButton.startAnimation(popAnimation);
            }
            animateSpinner(false);
        });

        // observe mic state
        fragmentViewModel.getMicrophoneState().observe(getViewLifecycleOwner(), micStatus -> {
            // Both flags are tested on their own; if the set held both, RECORDING is applied last
            // and the stop icon and running spinner win.
            if(micStatus.micState.contains(MicrophoneState.RECORDING_STOPPED)) {
                recordFragmentButton.setImageResource(R.drawable.button_big_record);
                animateSpinner(false);
                // A finished recording may now exist, which reveals the replay and next controls.
                existsGuestRecording(fragmentViewModel.guestFragmentExists());
            }

            if(micStatus.micState.contains(MicrophoneState.RECORDING)) {
                recordFragmentButton.setImageResource(R.drawable.button_big_stop);
                animateSpinner(true);
            }
        });

        //Done loading UI elements, now animate through the loading sequence

        ViewStaticMethods.fadeOut(playGuestFragment);
        // Hidden at start: nothing to replay yet and no recording to advance from.
        ViewStaticMethods.fadeOut(recordNextFragmentButton);
        ViewStaticMethods.fadeOut(recordFragmentButton);
        ViewStaticMethods.fadeIn(guysImage);
        ViewStaticMethods.fadeIn(hintTextView);
        ViewStaticMethods.fadeIn(playFragmentsButtons);
        ViewStaticMethods.fadeIn(playHostFragment);
        ViewStaticMethods.fadeIn(hostPlayButtonTextView);
        // Defined in the base class.
        animateDudes(guysImage);

    }

    private void animateSpinner(boolean start) {
        //play animation
        if(start) {
            spinner.setVisibility(View.VISIBLE);
            // The rotation is only started when no animation is attached, so repeated starts don't
            // restart it.
            if(spinner.getAnimation() == null) {
                spinner.startAnimation(spinAnimation);
            }
        }
        else {
            // Reads whatever animation is attached to the spinner view at this moment.
            Animation spinAnimation = spinner.getAnimation();
            if(spinAnimation != null)
                spinAnimation.cancel();
            // INVISIBLE keeps the spinner's layout space, so nearby views don't shift.
            spinner.setVisibility(View.INVISIBLE);
        }

    }

    private void playFragment(View view) {

        // The stop icon is set at once; the playback observer restores the play icon when playback
        // stops.
        playHostFragment.setImageResource(R.drawable.button_small_firststop);
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        fragmentViewModel.playHostFragment();
        // The hint is dismissed as soon as the guest first listens.
        ViewStaticMethods.fadeOut(hintTextView);
    }

    private void recordFragment(View view) {
        // The next controls stay hidden while a new take is being recorded; existsGuestRecording
        // shows them again once recording stops.
        ViewStaticMethods.fadeOut(recordNextFragmentButton);
        ViewStaticMethods.fadeOut(nextFragmentTextView);

        // The callback plays the big click and returns null as its result type requires.
        fragmentViewModel.recordFragment(() -> {
            mViewModel.playSound(AudioFeedback.CLICK_BIG);
            return null;
        });
    }

    private void existsGuestRecording(boolean guestRecordingExists) {
        if(guestRecordingExists) {
            ViewStaticMethods.fadeIn(playGuestFragment);
            playGuestFragment.startAnimation(popAnimation);
            ViewStaticMethods.fadeIn(playReverseTextview);
            ViewStaticMethods.fadeIn(recordNextFragmentButton);
            ViewStaticMethods.fadeIn(nextFragmentTextView);
        }

        // Runs whether or not a recording exists.
        ViewStaticMethods.fadeIn(guysImage);
        ViewStaticMethods.fadeIn(playFragmentsButtons);
    }

    private void recordNextFragment(View view) {
        // Seconds since view creation or the previous press, truncated to int; for a window from
        // 10:00:05 to 10:00:47 it logs 42.
        int durationInSeconds = (int)ChronoUnit.SECONDS.between(localDateTime, LocalDateTime.now());
        InreverseAnalytics.INSTANCE.logEvent(
                InreverseAnalyticsEvents.GUEST_FRAGMENT_RECORDING_DONE,
                InreverseAnalyticsEventParameters.GUEST_FRAGMENT_TIME_ELAPSED,
                durationInSeconds
        );
        // Resetting here makes the next segment's time start from this press.
        localDateTime = LocalDateTime.now();

        mViewModel.playSound(AudioFeedback.CLICK_SMALL);

        ViewStaticMethods.fadeOut(playGuestFragment);
        ViewStaticMethods.fadeOut(playReverseTextview);
        ViewStaticMethods.fadeOut(nextFragmentTextView);

        ViewStaticMethods.fadeOut(guysImage);
        ViewStaticMethods.fadeOut(playFragmentsButtons);
        ViewStaticMethods.fadeOut(recordFragmentButton);

        // The state check waits for the last fade-out to finish, so the screen is hidden before
        // any transition.
        ViewStaticMethods.fadeOut(recordNextFragmentButton, () -> {
            try {
                // When this returns false, no state change is made here.
                if(fragmentViewModel.guestRecordingDone()) {
                    mViewModel.endState(GameViewState.GUEST_LISTEN_FRAGMENT);
                }
            } catch (InreverseException e) {
                // A failure while finishing the segments sends the game to FAILURE.
                mViewModel.endState(GameViewState.FAILURE);
            }
        });

    }

    private void playRecordedFragment(View view) {
        // The icon switches to stop before playback starts; the playback observer swaps it back.
        playGuestFragment.setImageResource(R.drawable.button_small_secondstop);
        mViewModel.playSound(AudioFeedback.CLICK_SMALL);
        fragmentViewModel.playGuestFragment();
    }

    @Override
    public void onDestroyView() {
        // fragmentViewModel stays null when creation failed in onCreateView.
        if(fragmentViewModel != null) {
            fragmentViewModel.getPlaybackState().removeObservers(getViewLifecycleOwner());
            fragmentViewModel.getMicrophoneState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }
}
