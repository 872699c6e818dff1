/*
 * Plays a game round in GameActivity under Robolectric, screen by screen, feeding recordings
 * through the Microphone helper and reading the current screen from the view model's selected
 * state. Each test first calls startGame, which builds the activity and stores it in the
 * controller and game fields. The click and idle helpers then advance the paused main looper, so
 * posted work and animations run between steps. Work off the main thread is waited on with
 * Wait.until, and results are read through sound-pool shadows, toasts, dialogs, the saved-game
 * previews and the analytics log tag.
 */
package com.jalvara.inreverse2;

import static android.os.Looper.getMainLooper;
import static com.jalvara.inreverse2.sharegame.ShareGameTest.gameManager;
import static com.jalvara.inreverse2.ui.main.GameViewState.FAILURE;
import static com.jalvara.inreverse2.ui.main.GameViewState.GUEST_FINISH;
import static com.jalvara.inreverse2.ui.main.GameViewState.GUEST_LISTEN_FRAGMENT;
import static com.jalvara.inreverse2.ui.main.GameViewState.GUEST_LISTEN_HOST_FULL;
import static com.jalvara.inreverse2.ui.main.GameViewState.GUEST_REVIEW_RESULT;
import static com.jalvara.inreverse2.ui.main.GameViewState.HOST_RECORD;
import static com.jalvara.inreverse2.ui.main.GameViewState.HOST_RECORD_REVIEW;
import static com.jalvara.inreverse2.ui.main.GameViewState.INTRO;
import static com.jalvara.inreverse2.ui.main.GameViewState.PASS_TO_GUEST;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.AudioRecord;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A game round in GameActivity, played through its screens with Robolectric's microphone. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /** Four parts of tone with three pauses between them, in 8.5 seconds. */
    private static final short[] PHRASE = Microphone.sound(0.5, 1.5, 0.5, 1.5, 0.5, 1.5, 0.5, 1.5, 0.5);
    /**
     * Set by startGame and used to pause, stop and resume the activity in the lifecycle test.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Test
    public void hostRecordsAfterTheCountdownAndBeepUntilStopped() throws Exception {
        // watchCountdown must be registered before the click so that it sees the recording
        // screen's view being created.
        startGame();
        List<String> countdown = watchCountdown();
        Microphone.hears(PHRASE);
        click(R.id.mainButton);
        // click already idles 1000 ms, so the state has switched before the countdown's 3000 ms
        // run out.
        assertEquals(HOST_RECORD, state());
        idle(3000);
        assertEquals(asList("3", "2", "1", "0"), countdown);
        assertTrue(played(R.raw.fx_game_recording));
        Wait.until(Microphone::heardItAll);
        ShadowLooper.idleMainLooper();
        // The phrase lasts 8.5 s and the timer shows 00:08, so the displayed time drops the half
        // second.
        assertEquals("00:08", text(R.id.recordingTimer));

        // The second tap stops the recording. The review state arrives only after processing,
        // hence the wait.
        click(R.id.mainButton);
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
        HostRecord hostRecord = game.mViewModel.gameSession.hostRecord;
        // The test expects the stored track to be shorter than the 8.5 s heard, and to be split at
        // the phrase's three inner pauses.
        assertTrue(hostRecord.hostAudio.length < PHRASE.length);
        assertEquals(3, hostRecord.hostFragments.size());
        // The play button only counts as shown once it is visible with a non-zero alpha, so the
        // extra second lets it appear.
        idle(1000);
        assertTrue(shown(R.id.playHostRecordButton));
    }

    @Test
    public void noCountdownAndNoBeepWhenBothAreSwitchedOff() throws Exception {
        // commit() writes synchronously, so the activity built next already reads both switches as
        // off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("recording_countdown", false).putBoolean("beep_switch", false).commit();
        startGame();
        List<String> countdown = watchCountdown();
        Microphone.hears(PHRASE);
        click(R.id.mainButton);
        Wait.until(Microphone::heardItAll);

        assertTrue(countdown.isEmpty());
        assertFalse(played(R.raw.fx_game_recording));
        // Clearing the played list proves that RECORD_BUTTON plays fx_interface_button_1 even with
        // the beep switched off.
        shadowOf(soundPool()).clearPlayed();
        game.audioFeedbackService.playAudio(AudioFeedback.RECORD_BUTTON);
        assertTrue(played(R.raw.fx_interface_button_1));
    }

    @Test
    public void recordingThatFillsTheTrackEndsByItselfAndFreesTheMicrophone() throws Exception {
        startGame();
        // 91 s of tone with no leading silence is more than the track takes, so the recording has
        // to end without a stop tap.
        Microphone.hears(Microphone.sound(0, 91));
        click(R.id.mainButton);
        idle(3000);
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
        // The recording must have stopped the AudioRecord itself once it reached review.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, Microphone.record().getRecordingState());
    }

    @Test
    public void leavingDuringTheCountdownRecordsNothingAndComingBackCountsDownAgain() throws Exception {
        startGame();
        Microphone.hears(PHRASE);
        click(R.id.mainButton);
        // The activity leaves while the countdown is still running. idle(3000) passes the
        // countdown's time, and the real 300 ms sleep gives work off the main thread a chance to
        // read; neither may consume the queued phrase.
        controller.pause().stop();
        idle(3000);
        Thread.sleep(300);
        assertFalse(Microphone.heardItAll());

        // Coming back has to start a new countdown, which stopWhenHeard waits out before stopping
        // the full recording.
        controller.start().resume();
        stopWhenHeard();
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
    }

    @Test
    public void tooShortOrTooQuietRecordingAsksAgainAndOkCountsDownAgain() throws Exception {
        startGame();
        List<String> countdown = watchCountdown();
        // Three seconds, then eight seconds of which six are too quiet and trimmed away.
        List<short[]> sounds = asList(Microphone.sound(0, 3), Microphone.sound(3, 2, 3), PHRASE);
        Microphone.hears(sounds.get(0));
        click(R.id.mainButton);
        // Takes 1 and 2 are each rejected. The next sound is queued before the neutral button is
        // pressed, because pressing it starts a new countdown and recording, and the countdown
        // list is cleared so only that new countdown is compared.
        for (int take = 1; take < 3; take++) {
            stopWhenHeard();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(game.getString(R.string.too_short_or_quiet), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertTrue(played(R.raw.fx_error));
            countdown.clear();
            Microphone.hears(sounds.get(take));
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(3000);
            assertFalse(dialog.isShowing());
            assertEquals(asList("3", "2", "1", "0"), countdown);
            assertEquals(HOST_RECORD, state());
            // Reset so the next take's wait and cast see only a newly shown dialog, not the one
            // just dismissed.
            ShadowDialog.reset();
        }
        stopWhenHeard();
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
    }

    @Test
    public void unreadableLengthSettingFailsBackToTheIntro() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("min_recording_length", "").commit();
        startGame();
        click(R.id.mainButton);

        assertEquals(FAILURE, state());
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast());
        assertTrue(played(R.raw.fx_error));
        assertTrue(shown(R.id.mainButton));
    }

    @Test
    public void hostReviewPlaysRecordsAgainSavesAndPassesThePhone() throws Exception {
        startGame();
        recordHost();
        // The first tap plays the review track and shows the stop icon; the second stops it and
        // shows the play icon again.
        click(R.id.playHostRecordButton);
        assertEquals(R.drawable.button_big_stop, icon(R.id.playHostRecordButton));
        click(R.id.playHostRecordButton);
        assertEquals(R.drawable.button_big_firstplay, icon(R.id.playHostRecordButton));

        Microphone.hears(PHRASE);
        // Recording again goes straight back to HOST_RECORD with a new countdown, and must end in
        // review again.
        click(R.id.recordAgainButton);
        assertEquals(HOST_RECORD, state());
        stopWhenHeard();
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
        idle(1000);

        game.findViewById(R.id.saveHostRecordButton).performClick();
        // The progress bar must show as soon as save is pressed. The toast only arrives when the
        // saving is done.
        assertEquals(View.VISIBLE, game.findViewById(R.id.savingGameProgressBar).getVisibility());
        Wait.until(() -> game.getString(R.string.game_saved).equals(ShadowToast.getTextOfLatestToast()));
        // A game saved at the host's review has no guest recording yet.
        assertEquals(0, savedGame(game.mViewModel.gameSession).getGuestPreviews().size());

        click(R.id.passPhoneButton);
        assertEquals(PASS_TO_GUEST, state());
        assertTrue(shown(R.id.mainButton));
    }

    @Test
    public void guestRoundRunsFromPassToGuestToTheFinishAndIsSavedWithTheGame() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("no_more_than", "2").commit();
        startGame();
        recordHost();
        GameSession session = game.mViewModel.gameSession;
        byte[][] loaded = new byte[1][];
        // Each track loaded into an AudioTrack is captured here, so the test can compare what
        // would be played. The one-element array lets the lambda store it.
        ShadowAudioTrack.addAudioDataListener((track, samples, format) -> loaded[0] = samples);
        click(R.id.passPhoneButton);
        click(R.id.mainButton);
        assertEquals(GUEST_LISTEN_HOST_FULL, state());
        // The guest first hears the host's whole recording reversed.
        assertArrayEquals(AudioUtils.reverseTrack(session.hostRecord.hostAudio), Utils.ArrayUtils.toShort(loaded[0]));
        assertFalse(shown(R.id.recFragmentsButton));
        click(R.id.playButton);
        assertEquals(R.drawable.button_big_stop, icon(R.id.playButton));
        click(R.id.playButton);
        // The fragments button appears only after the full reversed track has been played and
        // stopped.
        assertTrue(shown(R.id.recFragmentsButton));

        click(R.id.recFragmentsButton);
        assertEquals(GUEST_LISTEN_FRAGMENT, state());
        // Fragment 0 is the last part of the host's track, since getFragment counts from the end;
        // the guest hears it reversed first.
        short[] lastPart = AudioUtils.getFragment(session.hostRecord.hostAudio, session.hostRecord.hostFragments, 0);
        assertArrayEquals(AudioUtils.reverseTrack(lastPart), Utils.ArrayUtils.toShort(loaded[0]));
        for (int fragment = 1; fragment <= 2; fragment++) {
            assertEquals("Segment " + fragment + " of 2", text(R.id.fragmentCountLabel));
            click(R.id.playHostFragmentButton);
            assertEquals(R.drawable.button_small_firststop, icon(R.id.playHostFragmentButton));
            click(R.id.playHostFragmentButton);
            assertTrue(shown(R.id.recordButton));
            // The guest's take lasts as many seconds as the fragment's number. takes is copied
            // because the lambda needs an effectively final value, and the wait needs both the
            // stored take and the next button.
            Microphone.hears(Microphone.sound(0, fragment));
            click(R.id.recordButton);
            Wait.until(Microphone::heardItAll);
            click(R.id.recordButton);
            int takes = fragment;
            Wait.until(() -> session.guestAudio.size() == takes && shown(R.id.recordNextButton));
            click(R.id.playGuestFragmentButton);
            click(R.id.playGuestFragmentButton);
            // Only the last segment shows the check icon and "All done"; earlier ones show next
            // and "Next segment".
            assertEquals(fragment == 2 ? R.drawable.button_small_check : R.drawable.button_small_next, icon(R.id.recordNextButton));
            assertEquals(fragment == 2 ? "All done" : "Next segment", text(R.id.nextFragmentTextView));
            click(R.id.recordNextButton);
        }
        assertEquals(GUEST_REVIEW_RESULT, state());
        assertEquals(2, session.guestAudio.size());
        // The review plays the guest's takes as the full reversed guest record.
        assertArrayEquals(session.getFullReversedGuestRecord(), Utils.ArrayUtils.toShort(loaded[0]));
        click(R.id.playButton);
        click(R.id.playButton);
        click(R.id.doneButton);

        assertEquals(GUEST_FINISH, state());
        assertTrue(shown(R.id.confetti));
        assertTrue(played(R.raw.fx_game_final_screen));
        click(R.id.playHostRecordButton);
        assertEquals(R.drawable.button_small_firststop, icon(R.id.playHostRecordButton));
        // After the host playback starts, the guest button still shows its play icon.
        assertEquals(R.drawable.button_small_secondreversedplay, icon(R.id.playGuestRecordButton));
        click(R.id.playHostRecordButton);
        click(R.id.playGuestRecordButton);
        assertEquals(R.drawable.button_small_firstplay, icon(R.id.playHostRecordButton));
        // Starting the guest track puts the host button back to its play icon, so only one of the
        // two shows as playing.
        assertEquals(R.drawable.button_small_secondreversedstop, icon(R.id.playGuestRecordButton));
        assertFalse(shown(R.id.goToSavedGames));
        click(R.id.saveForLater);
        Wait.until(() -> shown(R.id.goToSavedGames));
        SavedGamePreview saved = savedGame(session);
        assertEquals(1, saved.getGuestPreviews().size());
        // Saving must store the host track and the full reversed guest record, read back through
        // the preview and its single guest preview.
        assertArrayEquals(session.hostRecord.hostAudio, gameManager().loadAudioTrack(saved));
        assertArrayEquals(session.getFullReversedGuestRecord(), gameManager().loadAudioTrack(saved.getGuestPreviews().get(0)));
        // Each analytics log message is split on spaces and its second word taken as the event
        // name, as in "event game_cancelled game_cancelled_screen=1".
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg.split(" ")[1]).collect(Collectors.toList());
        assertTrue(events.containsAll(asList("game_state_intro", "game_state_record", "game_state_record_review", "game_state_pass_to_guest",
                "game_state_guest_listen_host_full", "game_state_guest_fragment", "game_state_guest_review_result")));

        click(R.id.goToSavedGames);
        assertTrue(game.isFinishing());
        // Going to the saved games finishes this activity and starts SavedGamesActivity.
        assertEquals(SavedGamesActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newRoundAtTheFinishStartsAFreshSessionAtTheIntro() throws Exception {
        startGame();
        GameSession finished = game.mViewModel.gameSession;
        // A finished round is faked with a host track that has no splits and one guest take, then
        // the screen is jumped to GUEST_FINISH.
        finished.hostRecord = new HostRecord(PHRASE, new Integer[0]);
        finished.guestAudio = new ArrayList<>(asList(PHRASE));
        game.mViewModel.setSelectedState(GUEST_FINISH);
        idle(1000);

        click(R.id.startNewRound);
        assertEquals(INTRO, state());
        // A new round must make a new session, with a new id and no host record, not reuse the
        // finished one.
        assertNotEquals(finished.sessionId, game.mViewModel.gameSession.sessionId);
        assertNull(game.mViewModel.gameSession.hostRecord);
        assertTrue(shown(R.id.mainButton));
    }

    @Test
    public void finishWithoutGuestTakesFailsBackToTheIntro() {
        startGame();
        game.mViewModel.gameSession.hostRecord = new HostRecord(PHRASE, new Integer[0]);
        // With a host record but no guest audio the finish screen cannot be shown, so the state
        // falls back to FAILURE and the intro's main button.
        game.mViewModel.setSelectedState(GUEST_FINISH);
        idle(1000);

        assertEquals(FAILURE, state());
        assertTrue(shown(R.id.mainButton));
    }

    @Test
    public void backAsksToLeaveOrStayAndLeavingLogsTheScreen() throws Exception {
        startGame();
        click(R.id.mainButton);
        game.findViewById(R.id.backToMenuButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stays in the game: the dialog closes but the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.alert_on_back_pressed_btn_leave), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button, labelled as leave, finishes the activity with the swoosh sound and
        // logs the cancel with screen 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        assertTrue(played(R.raw.fx_interface_swoosh));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("event game_cancelled game_cancelled_screen=1")));
    }

    private void startGame() {
        // Every media source the game opens reports a 1000 ms duration and no preparation delay,
        // so Robolectric's MediaPlayer can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        ShadowLooper.idleMainLooper();
        // Every test starts from the intro, so a different first state fails here.
        assertEquals(INTRO, state());
    }

    /** From the intro to the host's review, saying PHRASE. */
    private void recordHost() throws InterruptedException {
        Microphone.hears(PHRASE);
        click(R.id.mainButton);
        stopWhenHeard();
        Wait.until(() -> state() == HOST_RECORD_REVIEW);
        idle(1000);
    }

    /** Waits out the countdown and taps stop once the microphone has heard it all. */
    private void stopWhenHeard() throws InterruptedException {
        idle(3000);
        Wait.until(Microphone::heardItAll);
        ShadowLooper.idleMainLooper();
        click(R.id.mainButton);
    }

    /** The digits the recording screen's countdown shows, in order. */
    private List<String> watchCountdown() {
        List<String> shown = new ArrayList<>();
        // false registers for this fragment manager's fragments only, not for child fragments.
        // Only views that hold beepText get a watcher.
        game.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                TextView beepText = view.findViewById(R.id.beepText);
                if (beepText != null) {
                    beepText.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        public void afterTextChanged(Editable text) {
                            // Only a digit still on screen once the main thread is free counts.
                            String digit = text.toString();
                            // The check runs after the main thread is free. A digit that was
                            // replaced or hidden in the meantime is dropped, and a repeat of the
                            // last digit is added once.
                            beepText.post(() -> {
                                if (beepText.isShown() && digit.contentEquals(beepText.getText())
                                        && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(digit))) {
                                    shown.add(digit);
                                }
                            });
                        }
                    });
                }
            }
        }, false);
        return shown;
    }

    private SavedGamePreview savedGame(GameSession session) throws InterruptedException {
        List<SavedGamePreview> saved = new ArrayList<>();
        // The previews arrive through a callback, so the test waits for them. The game is found by
        // its sessionId, and get() throws if it was not saved.
        gameManager().getSavedGamePreviews(saved::addAll);
        Wait.until(() -> !saved.isEmpty());
        return saved.stream().filter(preview -> preview.getGameId().equals(session.sessionId)).findFirst().get();
    }

    private GameViewState state() {
        return game.mViewModel.getSelectedState().getValue();
    }

    private void click(int id) {
        game.findViewById(id).performClick();
        // Each click is followed by 1000 ms of looper time, so posted work and short animations
        // run before the next check.
        idle(1000);
    }

    private boolean shown(int id) {
        View view = game.findViewById(id);
        // A view counts as shown only if it exists, is visible up its parent chain and has a
        // non-zero alpha, which leaves out views still faded out.
        return view != null && view.isShown() && view.getAlpha() > 0;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Returns the resource id the button's current drawable was created from, which tells
        // which icon it shows.
        return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean played(int sound) {
        return shadowOf(soundPool()).wasResourcePlayed(sound);
    }

    private SoundPool soundPool() {
        // The sound pool is read from AudioFeedbackService by reflection, so the shadow can report
        // which sound resources were played.
        return ReflectionHelpers.getField(game.audioFeedbackService, "soundPool");
    }

    private static void idle(long milliseconds) {
        // Advances the paused main looper's clock, running every task due within the given time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

}
