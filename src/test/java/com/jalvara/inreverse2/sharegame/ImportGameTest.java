/*
 * Covers opening an exported game file in ImportGameActivity. The activity is resolved from the
 * manifest for VIEW and SEND intents, then shows the game's title, sender and duration, plays the
 * host recording reversed through AudioTrack, and saves it as a received game. Files come from
 * GameExportService.fileForExport, so the tests also round-trip the export format. Progress and
 * toasts are awaited with Wait.until because they change only after the click. An already-saved
 * game, an unparseable file, shared plain text and a missing file each leave an error on screen,
 * and importGame returns null when a required field is absent.
 */
package com.jalvara.inreverse2.sharegame;

import static com.jalvara.inreverse2.sharegame.ShareGameTest.gameManager;
import static com.jalvara.inreverse2.sharegame.ShareGameTest.saveGame;
import static com.jalvara.inreverse2.sharegame.ShareGameTest.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvara.inreverse2.AudioUtils;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Wait;
import com.jalvara.inreverse2.SavedGamesActivity;
import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.HostRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Opening a shared .inreverse file in ImportGameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportGameTest {

    /**
     * The same message is expected both on screen and as the toast after trying to save.
     */
    private static final String GAME_EXISTS = "This game is already in your saved games";

    @Test
    public void openingASharedGameShowsItPlaysItReversedAndSavesIt() throws Exception {
        // Synchronized because the listener may run on a playback thread while the test thread
        // reads the list.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio));
        // 441000 samples are shown as 00:10 below, that is ten seconds at 44100 samples a second.
        short[] recording = tone(441000);
        File file = new GameExportService().fileForExport(
                new GameSession(new HostRecord(recording, new Integer[]{44100})), "Trip", "Ann");

        ActivityController<ImportGameActivity> controller = open(viewIntent(file));
        ImportGameActivity activity = controller.get();
        assertEquals("Trip", text(activity, R.id.gameTitle));
        assertEquals("Ann", text(activity, R.id.hostName));
        assertEquals("00:10", text(activity, R.id.duration));

        ImageView play = activity.findViewById(R.id.playButton);
        ProgressBar progress = activity.findViewById(R.id.progress);
        play.performClick();
        // Progress moving above zero shows that playback has started.
        Wait.until(() -> progress.getProgress() > 0);
        assertEquals(R.drawable.button_big_secondreversedstop, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The first buffer handed to AudioTrack must match the start of the reversed recording,
        // trimmed to the buffer's length.
        short[] firstPlayed = toShorts(played.get(0));
        assertArrayEquals(Arrays.copyOf(AudioUtils.reverseTrack(recording), firstPlayed.length), firstPlayed);
        // A second click stops playback: progress returns to 0 and the play icon comes back.
        play.performClick();
        Wait.until(() -> progress.getProgress() == 0);
        assertEquals(R.drawable.button_big_secondreversedplay, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        Wait.until(() -> progress.getProgress() > 0);
        // Pausing and stopping mid-playback, then resuming, leaves progress at 0, so playback does
        // not carry on across the stop.
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, progress.getProgress());

        activity.findViewById(R.id.saveButton).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
        // After a successful save the button is disabled, so the game cannot be saved twice.
        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
        SavedGamesActivity savedGames = ShareGameTest.openSavedGames();
        RecyclerView list = savedGames.findViewById(R.id.savedGamesRecyclerView);
        Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Trip", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cellTextView)).getText().toString());
        // The saved game's row shows "RECEIVED FROM " followed by the sender name taken from the
        // file.
        assertEquals("RECEIVED FROM Ann", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.receivedFromText)).getText().toString());
    }

    @Test
    public void aGameAlreadySavedIsReportedAndKeptAsItWas() throws Exception {
        // Exporting a saved game under a new name keeps its session id, which is what makes the
        // import see it as already saved.
        GameSession saved = saveGame("Trip");
        File file = new GameExportService().fileForExport(saved, "Renamed", "Ann");

        // A SEND intent carrying the file as EXTRA_STREAM must open the same import screen.
        Activity activity = open(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).get();
        assertEquals("Renamed", text(activity, R.id.gameTitle));
        assertEquals(GAME_EXISTS, text(activity, R.id.errorText));

        activity.findViewById(R.id.saveButton).performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(GAME_EXISTS, ShadowToast.getTextOfLatestToast());
        // The stored game keeps its original name, not the name inside the imported file.
        assertEquals("Trip", gameManager().loadGameSessionWithId(saved.sessionId).name);
    }

    @Test
    public void somethingThatIsNotAGameFileCannotBeOpened() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.inreverse");
        Files.write(file.toPath(), "not a game".getBytes());

        Activity activity = open(viewIntent(file)).get();

        // The error text is "cannot open file " followed by the reason, and both buttons stay
        // disabled.
        assertEquals("cannot open file Cannot parse the game", text(activity, R.id.errorText));
        assertFalse(activity.findViewById(R.id.playButton).isEnabled());
        assertFalse(activity.findViewById(R.id.saveButton).isEnabled());
        Activity sharedText = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Trip")).get();
        assertEquals("cannot open file unexpected", text(sharedText, R.id.errorText));
        Activity missing = open(viewIntent(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.inreverse"))).get();
        // Only the prefix is checked, since the rest comes from the failure to open the file.
        assertTrue(text(missing, R.id.errorText).startsWith("cannot open file"));
    }

    @Test
    public void onlyInreverseFilesOpenTheImportWhateverTheirPath() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Names containing an extra dot and a path inside the app's own data folder must all match
        // the manifest's path patterns.
        for (String path : new String[]{"/sdcard/Download/Ann - Trip.inreverse", "/sdcard/Download/Ann - Dr. Who.inreverse",
                "/sdcard/Android/data/com.jalvara.inreverse2/files/Ann - Dr. Who.inreverse"}) {
            ResolveInfo target = packageManager.resolveActivity(viewIntent(new File(path)), 0);
            assertEquals(path, ImportGameActivity.class.getName(), target.activityInfo.name);
        }
        // A file with another extension resolves to no activity.
        assertNull(packageManager.resolveActivity(viewIntent(new File("/sdcard/Download/Trip.txt")), 0));
    }

    @Test
    public void onlyFilesWithEveryRequiredFieldAreImported() throws Exception {
        File file = new GameExportService().fileForExport(
                new GameSession(new HostRecord(tone(100), new Integer[]{50})), "Trip", "Ann");
        String json = new String(Files.readAllBytes(file.toPath()));
        GameImportService importService = new GameImportService();

        // Removing any one of these fields makes importGame return null.
        for (String field : new String[]{"version", "id", "dateCreated", "hostRecordData", "hostSplits"}) {
            JsonObject game = JsonParser.parseString(json).getAsJsonObject();
            game.remove(field);
            assertNull(field, importService.importGame(new StringReader(game.toString())));
        }
        JsonObject game = JsonParser.parseString(json).getAsJsonObject();
        // The name fields are optional; without hostName the session's receivedFrom is an empty
        // string.
        game.remove("name");
        game.remove("hostName");
        SharedGame withoutNames = importService.importGame(new StringReader(game.toString()));
        assertEquals("", ShareGameHelper.INSTANCE.toGameSession(withoutNames).receivedFrom);
        assertNull(importService.importGame(new StringReader("")));
    }

    /** Starts the activity that the manifest picks for intent, as a device would. */
    static ActivityController<ImportGameActivity> open(Intent intent) {
        // Resolving first makes the test fail when the manifest's filters do not route the intent
        // to ImportGameActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ImportGameActivity.class.getName(), target.activityInfo.name);
        // Gives every media source a 1000 ms duration and no preparation delay, so MediaPlayer can
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<ImportGameActivity> controller = Robolectric.buildActivity(ImportGameActivity.class, intent).setup();
        // Runs posted work so the screen is filled in before the controller is returned.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** What a file manager sends for a file whose type it does not know. */
    private static Intent viewIntent(File file) {
        // setDataAndType is used because setData and setType each clear the other.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Samples as AudioTrack receives them: 16 bits in the platform's byte order. */
    private static short[] toShorts(byte[] audio) {
        // Two bytes make one sample; an odd trailing byte would be ignored.
        short[] samples = new short[audio.length / 2];
        ByteBuffer.wrap(audio).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        return samples;
    }
}
