/*
 * Tests sharing from the saved games screen under Robolectric. Each test saves a game first, then
 * opens SavedGamesActivity so the list already has rows: row 0 is the game and row 1 is its guest
 * round. The tests open the share dialog from a row, fill in the title and host, and press share.
 * They then take the chooser intent from the shadow activity and check the file written to the
 * external files dir. Before each test, the static FileProvider cache and, for audio, a fake
 * encoder registered on ShadowMediaCodec set up the state the sharing code depends on.
 */
package com.jalvara.inreverse2.sharegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Wait;
import com.jalvara.inreverse2.SavedGamesActivity;
import com.jalvara.inreverse2.SavedGamesActivityTest;
import com.jalvara.inreverse2.Utils.ArrayUtils;
import com.jalvara.inreverse2.ui.main.GameManager;
import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.InreverseApplication;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

/**
 * Sharing from the saved games screen: a game as a .inreverse file, a guest round as .m4a audio.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareGameTest {

    /** FileProvider keeps the folders it found in a static map; each test has a new files dir. */
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void sharingAGameWritesItsFileAndOffersItToOtherApps() throws Exception {
        // The host field's default is built from these values, manufacturer and model joined by a
        // space, so it shows "Maker Z2".
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Z2");
        GameSession session = saveGame("Trip");
        SavedGamesActivity activity = openSavedGames();

        View dialogView = openShareDialog(activity, 0, R.id.shareGameButton);
        EditText title = dialogView.findViewById(R.id.gameTitle);
        EditText host = dialogView.findViewById(R.id.hostName);
        assertEquals("Trip", title.getText().toString());
        assertEquals("Maker Z2", host.getText().toString());
        // A slash cannot appear in a file name, so this title is expected to reach disk as "A_B",
        // as the file checked below shows.
        title.setText("A/B");
        host.setText("Ann");
        dialogView.findViewById(R.id.shareFileButton).performClick();

        Intent share = sharedIntent(activity);
        // A game file is shared as raw bytes, not as a typed media file.
        assertEquals("application/octet-stream", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, not a file path, so the
        // receiving app needs the read grant checked in sharedIntent.
        assertEquals("com.jalvara.inreverse2.fileprovider", uri.getAuthority());
        // The file name is the host, " - ", then the cleaned title, with the .inreverse extension.
        File file = new File(activity.getExternalFilesDir(null), "Ann - A_B.inreverse");
        // Importing the written file must give back the saved session's id, which proves the file
        // holds the game and not just its name.
        assertEquals(session.sessionId, new GameImportService().importGame(new StringReader(new String(Files.readAllBytes(file.toPath())))).getId());

        dialogView.findViewById(R.id.cancelButton).performClick();
        // Idling lets the dialog's removal run before the fragment lookup; without it the fragment
        // would still be found.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog"));
        View again = openShareDialog(activity, 0, R.id.shareGameButton);
        // On reopening, the host field shows the last name used, "Ann", instead of the device
        // name.
        assertEquals("Ann", ((EditText) again.findViewById(R.id.hostName)).getText().toString());
    }

    @Test
    public void sharingAGuestRoundEncodesItsAudioAsM4a() throws Exception {
        // A one-element array lets the anonymous codec hand back its configured format, because a
        // captured local must be effectively final.
        MediaFormat[] configured = new MediaFormat[1];
        // Registers a fake AAC encoder with 8192-byte input and output buffers; it is the encoder
        // the share code finds for this MIME type.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies input to output unchanged, so the file's bytes can be compared
                        // directly with the raw samples.
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        GameSession session = saveGame("Trip");
        SavedGamesActivity activity = openSavedGames();

        // Shares row 1, the guest round saved by saveGame.
        View dialogView = shareGuestRound(activity, "Round");

        Intent share = sharedIntent(activity);
        assertEquals("audio/mp4a-latm", share.getType());
        assertEquals("audio/mp4a-latm", configured[0].getString(MediaFormat.KEY_MIME));
        // The encoder is configured for 44100 Hz mono, the same rate saveGame's recordings use.
        assertEquals(44100, configured[0].getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, configured[0].getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        File file = new File(activity.getExternalFilesDir(null), "Ann - Round.m4a");
        // With the pass-through codec, the file must equal the reversed guest audio converted to
        // bytes.
        assertArrayEquals(ArrayUtils.toBytes(session.getFullReversedGuestRecord()), Files.readAllBytes(file.toPath()));
        // The dialog stays open after an audio share.
        assertTrue(dialogView.isShown());
    }

    @Test
    public void aFailingEncoderShowsAnError() throws Exception {
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> {
                    // Every buffer fails, so encoding can never finish.
                    throw new IllegalStateException("encoder failure");
                }));
        saveGame("Trip");
        SavedGamesActivity activity = openSavedGames();

        shareGuestRound(activity, "Round");
        assertEquals("Error creating file", ShadowToast.getTextOfLatestToast());
        // No chooser is started, and the failed file is not left on disk.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(activity.getExternalFilesDir(null), "Ann - Round.m4a").exists());
    }

    @Test
    public void aSharedGameOpensOnAnotherInstallAsTheSameGame() throws Exception {
        GameSession session = saveGame("Trip");
        SavedGamesActivity activity = openSavedGames();
        View dialogView = openShareDialog(activity, 0, R.id.shareGameButton);
        // The title holds each of \ / : * ? " < > |, and each one becomes "_" in the file name
        // below. The game itself keeps the title unchanged.
        String title = "a\\b/c:d*e?f\"g<h>i|j";
        ((EditText) dialogView.findViewById(R.id.gameTitle)).setText(title);
        ((EditText) dialogView.findViewById(R.id.hostName)).setText("Ann");
        dialogView.findViewById(R.id.shareFileButton).performClick();
        Intent share = sharedIntent(activity);
        assertTrue(new File(activity.getExternalFilesDir(null), "Ann - a_b_c_d_e_f_g_h_i_j.inreverse").exists());
        // The other install has never seen the game.
        gameManager().delete(new SavedGamePreview(session.sessionId, null, new Date(), new short[0], null), null);

        // The share intent is handed to the import screen, as another app receiving the file would
        // do.
        Activity importActivity = ImportGameTest.open(share).get();
        assertEquals(title, ImportGameTest.text(importActivity, R.id.gameTitle));
        assertEquals("Ann", ImportGameTest.text(importActivity, R.id.hostName));
        importActivity.findViewById(R.id.saveButton).performClick();
        // Saving the import happens in the background, and the toast shows when it is done.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);

        // The game is loaded back by the original session id, so importing keeps the id rather
        // than making a new one.
        GameSession imported = gameManager().loadGameSessionWithId(session.sessionId);
        assertEquals(title, imported.name);
        assertArrayEquals(session.hostRecord.hostAudio, imported.hostRecord.hostAudio);
        assertEquals(session.hostRecord.hostFragments, imported.hostRecord.hostFragments);
    }

    /** Opens the guest round's menu, picks share and shares it with host Ann under title. */
    private static View shareGuestRound(SavedGamesActivity activity, String title) throws Exception {
        // Robolectric shows no real context menu, so after the row's details button is clicked the
        // share item is passed directly to the list fragment.
        openRow(activity, 1).findViewById(R.id.detailsButton).performClick();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        list.onContextItemSelected(new RoboMenuItem(R.id.savedGamesContextMenuItemShareSavedGame));
        // The dialog is added by a fragment transaction, which is found by its tag only after the
        // main looper runs.
        ShadowLooper.idleMainLooper();
        View dialogView = activity.getSupportFragmentManager().findFragmentByTag("Dialog").requireView();
        ((EditText) dialogView.findViewById(R.id.gameTitle)).setText(title);
        ((EditText) dialogView.findViewById(R.id.hostName)).setText("Ann");
        dialogView.findViewById(R.id.shareFileButton).performClick();
        ShadowLooper.idleMainLooper();
        return dialogView;
    }

    private static View openShareDialog(SavedGamesActivity activity, int row, int button) throws Exception {
        openRow(activity, row).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // requireView throws if the dialog has no view yet, so a dialog that failed to open fails
        // the test here.
        return activity.getSupportFragmentManager().findFragmentByTag("Dialog").requireView();
    }

    private static View openRow(SavedGamesActivity activity, int row) throws Exception {
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);
        // A row has a view holder only after the list has loaded and been laid out, so this waits
        // rather than reading null.
        Wait.until(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The intent handed to the share chooser, which must let the chosen app read the file. */
    private static Intent sharedIntent(SavedGamesActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each share can be read only
        // once; a later call without a new share gives null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The read-URI grant must be set, or the chosen app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return share;
    }

    /** The saved games screen opened directly, once its list has loaded. */
    public static SavedGamesActivity openSavedGames() throws InterruptedException {
        // Gives every media source a 1000 ms duration with no preparation delay, since the shadow
        // player needs media info for any source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SavedGamesActivity activity = Robolectric.buildActivity(SavedGamesActivity.class).setup().get();
        View spinner = activity.findViewById(R.id.savingGameProgressBar);
        // The progress bar is hidden once loading ends, which is the sign used here that the list
        // is ready.
        Wait.until(() -> spinner.getVisibility() == View.GONE);
        return activity;
    }

    public static GameManager gameManager() {
        // Reaches the GameManager through the application's graph, to read and delete saved games
        // outside the UI.
        return ((InreverseApplication) RuntimeEnvironment.getApplication()).applicationGraph.gameManager();
    }

    static short[] tone(int length) {
        short[] samples = new short[length];
        for (int i = 0; i < length; i++) {
            // A sine at 0.05 radians per sample with amplitude 8000, well inside the short range;
            // one period lasts about 126 samples.
            samples[i] = (short) (8000 * Math.sin(i * 0.05));
        }
        return samples;
    }

    /** A two second recording split in the middle, with one guest round of two takes. */
    static GameSession saveGame(String name) throws Exception {
        // 88200 samples at 44100 Hz is two seconds, and the single split point 44100 falls in the
        // middle.
        GameSession session = new GameSession(new HostRecord(tone(88200), new Integer[]{44100}));
        session.name = name;
        // The guest takes are half a second of tone (22050 samples) and a three-sample take.
        return SavedGamesActivityTest.save(session, tone(22050), new short[]{1, 2, 3});
    }

}
