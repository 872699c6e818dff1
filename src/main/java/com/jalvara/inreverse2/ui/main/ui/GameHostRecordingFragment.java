/*
 * Drives the host's recording screen. When the fragment starts, a countdown runs and then asks
 * HostRecordingViewModel to start recording. A LiveData observer of the view model's microphone
 * status animates the recording controls in and out, updates the seconds counter, and reacts to
 * maximum length, processing and failure. The record button and the maximum-length status both
 * stop recording through recButtonClick on a background thread. A processed recording ends the
 * HOST_RECORD state in the activity-scoped GameViewModel, while a failure shows a dialog that
 * either retries the countdown or finishes the activity.
 */
package com.jalvara.inreverse2.ui.main.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils.ViewStaticMethods;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents;
import com.jalvara.inreverse2.ui.main.GameViewModel;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.InreverseException;
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode;
import com.jalvara.inreverse2.ui.main.MicrophoneState;
import com.jalvara.inreverse2.ui.main.MicrophoneStatus;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.GenericViewModelFactory;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.HostRecordingViewModel;

import java.util.Date;

public class GameHostRecordingFragment extends NonRestoringGameFragmentBase {


    private static final String TAG = "GameHostRecording";
    private TextView recordingTimer;
    private HostRecordingViewModel recordingViewModel;
    private TextView beepText;
    private View spinner;
    private ImageView guyImageView;
    private View recordButton;
    private View recTextHeader;

    /**
     * Loaded once in onCreateView and started on the spinner when the recording controls are
     * shown.
     */
    Animation rotationAnimation;
    private GameViewModel mViewModel;
    /**
     * True while the recording controls are shown. animateElements only animates when the
     * requested state differs from this flag, and startCountdown resets it to false.
     */
    boolean recording = false;
    /**
     * Starts false, so the observer drops the value LiveData replays to a newly attached observer.
     */
    private boolean ignoreFirstObservation;
    /**
     * Last microphone status acted on; an equal status only refreshes the timer text.
     */
    MicrophoneStatus lastMicState;
    /**
     * The header's layout translation, read before any animation so animateElements can move the
     * header back there when recording stops.
     */
    float recHeaderInitialTranslation;

    private ConstraintLayout background;
    /**
     * The running countdown, kept so onStop can cancel it.
     */
    private CountDownTimer timer;


    public static GameHostRecordingFragment newInstance() {
        return new GameHostRecordingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_host_recording, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(GameViewModel.class);
        try {
            // The factory hands the shared game session to this screen's own view model. Any
            // exception from building it sends the game to FAILURE.
            GenericViewModelFactory<HostRecordingViewModel> f = new GenericViewModelFactory<>(() ->
                    new HostRecordingViewModel(mViewModel.gameSession)
            );

            recordingViewModel = new ViewModelProvider(this, f).get(HostRecordingViewModel.class);
        } catch (Exception e) {
            mViewModel.endState(GameViewState.FAILURE);
            // With no view returned, onViewCreated is not called. recordingViewModel stays null,
            // which is why onStart, onPause, onStop and onDestroyView check it.
            return null;
        }
        recordButton = view.findViewById(R.id.mainButton);
        guyImageView = view.findViewById(R.id.guyCenter);
        recTextHeader = view.findViewById(R.id.recTextHeader);
        beepText = view.findViewById(R.id.beepText);
        background = view.findViewById(R.id.background);
        spinner = view.findViewById(R.id.spinner);
        recHeaderInitialTranslation = recTextHeader.getTranslationY();
        recordingTimer = view.findViewById(R.id.recordingTimer);

        recordButton.setOnClickListener(this::recButtonClick);
        rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lastMicState = new MicrophoneStatus();
        // Several flags can be set in one micState, and each is checked in turn, so one status can
        // both hide the controls and end the state.
        recordingViewModel.getMicrophoneState().observe(getViewLifecycleOwner(),
                (MicrophoneStatus microphoneState) -> {
                    // the first observation is skipped
                    if (!ignoreFirstObservation) {
                        ignoreFirstObservation = true;
                        return;
                    }
                    // recordLength fills a fixed seconds field, so 7 becomes 00:07. This runs
                    // before the equality check, so the counter updates even when nothing else
                    // changed.
                    recordingTimer.setText(String.format("00:%02d", microphoneState.recordLength));
                    if (lastMicState.equals(microphoneState)) {
                        return;
                    }

                    Log.d(TAG, "onViewCreated: microphone state" + microphoneState + new Date().getTime());

                    if (microphoneState.micState.contains(MicrophoneState.RECORDING)) {
                        animateElements(true, null);
                        Log.d(TAG, "onViewCreated: recording");
                    }

                    if (microphoneState.micState.contains(MicrophoneState.RECORDING_STOPPED)) {
                        animateElements(false, null);
                        Log.d(TAG, "onViewCreated: recording stopped");
                    }

                    if (microphoneState.micState.contains(MicrophoneState.MAX_REC_LEN_REACHED)) {
                        Log.d(TAG, "max len reached");
                        animateElements(false, null);
                        // Reaching the maximum length stops recording the same way a press of the
                        // button does.
                        recButtonClick(recordButton);
                    }

                    if (microphoneState.micState.contains(MicrophoneState.RECORDING_PROCESSED)) {
                        animateElements(false, null);
                        // Ends this screen's state so the game moves on once the recording has
                        // been processed.
                        mViewModel.endState(GameViewState.HOST_RECORD);
                        Log.d(TAG, "RECORDING PROCESSED");
                    }

                    if (microphoneState.micState.contains(MicrophoneState.RECORDING_FAILED)) {
                        handleInreverseException(microphoneState.exceptionCode);
                    }
                    // Only statuses that passed the equality check are remembered here.
                    lastMicState = microphoneState;
                });

        animateDudes(guyImageView);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Null only when onCreateView failed to build the view model and returned no view.
        if (recordingViewModel != null) {
            startCountdown();
        }
    }

    @Override
    public void onStop() {
        if (recordingViewModel != null) {
            recordingViewModel.cancelRecording();
        }
        // A countdown still running would start recording off screen; onStart runs a new one.
        if (timer != null) {
            timer.cancel();
        }
        super.onStop();
    }

    /**
     * Resets the screen to its waiting look: the recording flag is cleared, the background
     * transition starts and the controls fade out, then a countdown starts recording. The error
     * dialog's retry button also comes back through here.
     */
    private void startCountdown() {
        recording = false;
        Drawable background = this.background.getBackground();
        // Only an exact TransitionDrawable is animated, over 1000 ms; any other background is left
        // as it is.
        if (background.getClass().equals(TransitionDrawable.class)) {
            ((TransitionDrawable) background).startTransition(1000);
        }
        ViewStaticMethods.fadeOut(guyImageView);
        ViewStaticMethods.fadeOut(recordingTimer);
        ViewStaticMethods.fadeOut(spinner);
        ViewStaticMethods.fadeOut(recordButton);

        countDown(() -> {
            try {
                // A failure to start is logged to analytics and shown through the same dialog as a
                // failed recording.
                recordingViewModel.startHostRecord();
            } catch (InreverseException e) {
                InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_FAILURE_TO_START_RECORDING, null);
                handleInreverseException(e.code);
            }
        });
    }

    /**
     * Shows 3, 2, 1 in beepText over 2500 ms, ticking every 100 ms, then runs callback. When the
     * view model says not to count down, the text stays hidden and the wait is 200 ms.
     */
    private void countDown(Runnable callback) {
        beepText.setVisibility(View.VISIBLE);
        beepText.setText("3");
        int timeLeft = 2500;
        if (!recordingViewModel.shouldCountdown()) {
            beepText.setVisibility(View.INVISIBLE);
            beepText.setText("1");
            timeLeft = 200;
        }
        timer = new CountDownTimer(timeLeft, 100) {
            public void onTick(long millisUntilFinished) {
                // The long division truncates before Math.ceil. So 2400 ms left gives 2 + 1 = 3,
                // 1500 gives 1 + 1 = 2 and 900 gives 0 + 1 = 1.
                double numToShow = Math.ceil(millisUntilFinished / 1000L) + 1;
                beepText.setText(Integer.toString((int) numToShow));
            }
            public void onFinish() {
                beepText.setText("0");
                // With a beep, the callback waits a further 250 ms after the sound is requested;
                // without one, it runs at once.
                if (recordingViewModel.shouldBeep()) {
                    mViewModel.playSound(AudioFeedback.BEEP);
                    new Handler().postDelayed(() -> {
                        beepText.setVisibility(View.INVISIBLE);
                        callback.run();
                    }, 250);
                } else {
                    beepText.setVisibility(View.INVISIBLE);
                    callback.run();
                }

            }
        };
        timer.start();
    }

    /**
     * Runs stopHostRecord off the main thread. The outcome arrives later as a microphone status
     * through the observer.
     */
    public void recButtonClick(View v) {
        AsyncTask.execute(() -> {
            recordingViewModel.stopHostRecord();
        });
        Log.d(TAG, "recButtonClick: ");
    }

    /**
     * An unsupported bit rate or audio source can't be retried, so OK finishes the activity. Any
     * other code is shown as a too-short or quiet recording, and OK restarts the countdown. The
     * dialog can only be closed with OK.
     */
    private void showExceptionAlert(InreverseExceptionCode exceptionCode) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(R.string.error);
        if (exceptionCode == InreverseExceptionCode.NotSupportedBitRate) {
            alertDialog.setMessage(getString(R.string.unsupported_bitrate_error_text));
        } else if (exceptionCode == InreverseExceptionCode.NotSupportedAudioSource) {
            alertDialog.setMessage(getString(R.string.unsupported_audio_source_error_text));
        } else {
            alertDialog.setMessage(getString(R.string.too_short_or_quiet));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                    (dialog, which) -> startCountdown());
            alertDialog.show();
            return;
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                (dialog, which) -> requireActivity().finish());
        alertDialog.show();
    }

    /**
     * Plays the error sound on the calling thread and posts the dialog onto the UI thread, so
     * callers on any thread can use it.
     */
    private void handleInreverseException(InreverseExceptionCode exceptionCode) {
        final Activity activity = requireActivity();
        mViewModel.playSound(AudioFeedback.ERROR);
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Log.d(TAG, "handling exception");
                showExceptionAlert(exceptionCode);
            });
        }
    }

    /**
     * Animates only on a change of the recording flag, so repeated RECORDING or stop statuses
     * don't restart the show or hide animations.
     */
    private void animateElements(boolean enabled, Runnable callback) {
        if (enabled && !this.recording) {
            Log.d(TAG, "animateElements: ANIMATING ON");
            recordButton.setVisibility(View.VISIBLE);
            spinner.startAnimation(rotationAnimation);
            recTextHeader.animate().translationY(0);
            ViewStaticMethods.fadeIn(guyImageView);
            ViewStaticMethods.fadeIn(recordButton);
            ViewStaticMethods.fadeIn(spinner);
            ViewStaticMethods.fadeIn(recordingTimer);

        } else if (!enabled && this.recording) {
            Log.d(TAG, "animateElements: ANIMATING OFF");
            spinner.setAnimation(null);
            recTextHeader.animate().translationY(recHeaderInitialTranslation);
            ViewStaticMethods.fadeOut(guyImageView);
            ViewStaticMethods.fadeOut(recordButton);
            ViewStaticMethods.fadeOut(spinner);
            ViewStaticMethods.fadeOut(recordingTimer);
        }
        this.recording = enabled;
    }

    /**
     * Cancels any recording when the fragment leaves the foreground; onStop does the same.
     */
    @Override
    public void onPause() {
        if (recordingViewModel != null) {
            recordingViewModel.cancelRecording();
        }
        super.onPause();
    }

    /**
     * A non-null view model means onCreateView returned a view, so the view lifecycle owner exists
     * here.
     */
    @Override
    public void onDestroyView() {
        if (recordingViewModel != null) {
            recordingViewModel.getMicrophoneState().removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }
}
