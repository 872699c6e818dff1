/*
 * Drives the saved games screen end to end. Games are written with save, through
 * ShareGameTest.gameManager() as the game's finish saves them, then the screen is opened from
 * Main's continue button and its RecyclerView rows are read, clicked and long-pressed. The list
 * mixes games and their guest rounds, each game followed by its round, games newest first.
 * Playback is observed through a listener on Robolectric's AudioTrack shadow that keeps every
 * written buffer, and button states are read back as drawable resource names. Context menu items
 * are fired through the window's private menu, and rename dialogs are reached through
 * ShadowDialog. Loading, saving and playback end after the call that starts them, so checks poll
 * with Wait.until.
 */
package com.jalvara.inreverse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.sharegame.ShareGameTest;
import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.GameViewState;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.savedgames.SaveGameStatus;
import com.jalvara.inreverse2.ui.main.ui.GamePassToGuestFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesActivityTest {

    /**
     * A thread-safe list, since audio buffers arrive while the test polls it.
     */
    private final List<byte[]> playedAudio = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> playedAudio.add(data);

    @After
    public void tearDown() {
        // The AudioTrack listener list is static, so removing the listener stops it from
        // collecting in later tests.
        ShadowAudioTrack.removeAudioDataListener(audioListener);
    }

    @Test
    public void listsSavedGamesNewestFirstWithTheirRounds() throws Exception {
        // Older game, dated 1000, with one round, plus a received game dated 5000 with none: three
        // rows, the received game first.
        save(game("Older", 1000, 88200, null), new short[4410]);
        GameSession received = game(null, 5000, 44100, "Ann");
        save(received);

        Activity activity = openSavedGames();
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View receivedCard = row(list, 0);
        // An unnamed game shows its date as its title.
        assertEquals(DateFormat.getDateTimeInstance().format(received.date), text(receivedCard, R.id.cellTextView));
        assertEquals("RECEIVED FROM Ann", text(receivedCard, R.id.receivedFromText));
        // The duration is shown at 44100 samples per second: 44100 samples show 00:01 and 88200
        // show 00:02.
        assertEquals("00:01", text(receivedCard, R.id.record_duration));
        View olderCard = row(list, 1);
        assertEquals("Older", text(olderCard, R.id.cellTextView));
        assertEquals(View.GONE, olderCard.findViewById(R.id.receivedFromText).getVisibility());
        assertEquals("00:02", text(olderCard, R.id.record_duration));
        // an unnamed round shows its date as its title
        assertTrue(text(row(list, 2), R.id.guestRoundTitle).length() > 0);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.guestRoundDate).getVisibility());
        // The empty-list view is fully transparent while rows exist.
        assertEquals(0f, activity.findViewById(R.id.noSavedGamesLayout).getAlpha(), 0f);

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visualizerMadeInCodeDrawsItsBarsWithPaint() {
        FFTVisualizer visualizer = new FFTVisualizer(RuntimeEnvironment.getApplication());
        visualizer.updateWithFFT(new short[]{100, -200, 300});
        visualizer.setProgress(0.5f);
        // Layout gives the view a size before it is drawn.
        visualizer.layout(0, 0, 640, 100);
        List<Paint> paints = new ArrayList<>();
        // Each drawRect call is recorded with its paint instead of drawing; the view made in code
        // must pass a non-null paint to all 65 of them.
        visualizer.draw(new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                paints.add(paint);
            }
        });

        assertEquals(65, paints.size());
        assertFalse(paints.contains(null));
    }

    @Test
    public void showsTheNoSavedGamesViewWhenNothingIsSaved() throws Exception {
        Activity activity = openSavedGames();
        assertEquals(1f, activity.findViewById(R.id.noSavedGamesLayout).getAlpha(), 0f);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.savedGamesRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void playsAGameOrARoundAndStopsOnASecondTap() throws Exception {
        // Rows: 0 is Mine (date 2000) with two 22050-sample takes as its round at row 1, and 2 is
        // Theirs (date 1000), received and without rounds.
        save(game("Mine", 2000, 5 * 44100, null), new short[22050], new short[22050]);
        GameSession received = game("Theirs", 1000, 44100, "Ann");
        // A ramp, i / 2, makes the playing order visible: the last sample, index 44099, holds
        // 22049.
        for (int i = 0; i < 44100; i++) {
            received.hostRecord.hostAudio[i] = (short) (i / 2);
        }
        save(received);
        // The listener is added only after saving, so it collects nothing but playback.
        ShadowAudioTrack.addAudioDataListener(audioListener);
        Activity activity = openSavedGames();
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);

        ImageButton play = row(list, 0).findViewById(R.id.playHostRecordButton);
        play.performClick();
        // First tap starts the game and turns the icon into stop; the second tap turns it back.
        Wait.until(() -> !playedAudio.isEmpty() && icon(play).equals("saved_games_host_stop_button"));
        play.performClick();
        Wait.until(() -> icon(play).equals("saved_games_host_play_button"));

        ImageButton roundPlay = row(list, 1).findViewById(R.id.playbutton);
        roundPlay.performClick();
        Wait.until(() -> icon(roundPlay).equals("saved_games_guest_small_stop_button_normal"));
        // The round plays to its end and its icon returns to play without a second tap.
        Wait.until(() -> icon(roundPlay).equals("saved_games_guest_small_play_button_normal"));

        // a received game without rounds plays reversed: its last sample comes first
        playedAudio.clear();
        ImageButton receivedPlay = row(list, 2).findViewById(R.id.playHostRecordButton);
        assertEquals("saved_games_host_play_button_reverse", icon(receivedPlay));
        receivedPlay.performClick();
        Wait.until(() -> !playedAudio.isEmpty());
        // The first buffer's first short, read in native byte order, is 22049, the ramp's last
        // value, so playback starts from the end.
        assertEquals(22049, ByteBuffer.wrap(playedAudio.get(0)).order(ByteOrder.nativeOrder()).getShort());
    }

    @Test
    public void renamesAGameAndAGuestRound() throws Exception {
        save(game("Party", 1000, 44100, null), new short[4410]);
        Activity activity = openSavedGames();
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);

        // A game is renamed through its info button and a round through a long press, and renaming
        // the round leaves the game's name as it was.
        renameFromMenu(activity, row(list, 0).findViewById(R.id.infoButton), "Party", "Big party");
        Wait.until(() -> text(row(list, 0), R.id.cellTextView).equals("Big party"));

        // a long press on the round opens its menu too
        String roundTitle = text(row(list, 1), R.id.guestRoundTitle);
        renameFromMenu(activity, row(list, 1), roundTitle, "Ann's try");
        Wait.until(() -> text(row(list, 1), R.id.guestRoundTitle).equals("Ann's try"));
        assertEquals("Big party", text(row(list, 0), R.id.cellTextView));
    }

    @Test
    public void deletesAGuestRoundOrAGameWithItsRounds() throws Exception {
        // Rows start as Kept, Kept's round, Gone, Gone's round: four items, newest game first.
        save(game("Kept", 2000, 44100, null), new short[4410]);
        save(game("Gone", 1000, 44100, null), new short[4410]);
        Activity activity = openSavedGames();
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());

        // Deleting row 1, Kept's round, through its details button leaves three rows.
        chooseFromMenu(activity, row(list, 1).findViewById(R.id.detailsButton), R.id.savedGamesContextMenuItemDeleteSavedGame);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Kept", text(row(list, 0), R.id.cellTextView));
        assertEquals("Gone", text(row(list, 1), R.id.cellTextView));

        // Row 1 is now Gone; deleting that game also removes its round, leaving only Kept.
        chooseFromMenu(activity, row(list, 1).findViewById(R.id.infoButton), R.id.savedGamesContextMenuItemDeleteSavedGame);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Kept", text(row(list, 0), R.id.cellTextView));
    }

    @Test
    public void startsANewRoundFromASavedGameAndSavesItUnderThatGame() throws Exception {
        GameSession saved = save(game("Party", 1000, 44100, null), new short[4410]);
        Activity activity = openSavedGames();
        RecyclerView list = activity.findViewById(R.id.savedGamesRecyclerView);

        row(list, 0).findViewById(R.id.startNewGame).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The new round's intent carries the saved session's id, which GameActivity uses to reload
        // that game.
        assertEquals(saved.sessionId, intent.getStringExtra(GameActivity.GameActivityStartGameIdExtraKey));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // With the host part already recorded, the game opens at passing the phone to the guest.
        assertEquals(GameViewState.PASS_TO_GUEST, game.mViewModel.getSelectedState().getValue());
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GamePassToGuestFragment);
        // Host audio and fragments come back equal to what was saved.
        assertArrayEquals(saved.hostRecord.hostAudio, game.mViewModel.gameSession.hostRecord.hostAudio);
        assertEquals(saved.hostRecord.hostFragments, game.mViewModel.gameSession.hostRecord.hostFragments);

        // the guest's takes, then what the finish screen's save button does
        game.mViewModel.gameSession.guestAudio = new ArrayList<>(Arrays.asList(new short[4410], new short[4410]));
        game.mViewModel.saveGame();
        Wait.until(() -> game.mViewModel.getSavedGameState().getValue() != null);
        // getContentIfNotHandled hands the status out once, so it is read only here.
        assertEquals(SaveGameStatus.SUCCESS, game.mViewModel.getSavedGameState().getValue().getContentIfNotHandled());

        // the app closes: what it reads next comes from the stand-in's file
        File store = new File(activity.getFilesDir(), "inreverse.db");
        // The file's modification time is moved 60 000 ms back, and the call must succeed.
        assertTrue(store.setLastModified(store.lastModified() - 60_000));
        Activity reopened = openSavedGames();
        RecyclerView reopenedList = reopened.findViewById(R.id.savedGamesRecyclerView);
        // Reopened list holds Party, its first round and the round just saved.
        assertEquals(3, reopenedList.getAdapter().getItemCount());
        assertEquals("Party", text(row(reopenedList, 0), R.id.cellTextView));
    }

    static GameSession game(String name, long time, int samples, String receivedFrom) {
        // Host fragments split the recording at its midpoint, e.g. {0, 22050} for 44100 samples.
        GameSession session = new GameSession(new HostRecord(new short[samples], new Integer[]{0, samples / 2}));
        session.name = name;
        session.date = new Date(time);
        session.receivedFrom = receivedFrom;
        return session;
    }

    /** Saves the session, with the given guest takes as its round, the way the game's finish does. */
    public static GameSession save(GameSession session, short[]... guestTakes) throws InterruptedException {
        // With no takes, guestAudio is null and the game is saved without a round.
        session.guestAudio = guestTakes.length == 0 ? null : new ArrayList<>(Arrays.asList(guestTakes));
        // Holds "pending" until the callback; String.valueOf turns a null error into "null", which
        // therefore means success.
        String[] result = {"pending"};
        ShareGameTest.gameManager().saveGameSession(session, error -> result[0] = String.valueOf(error));
        Wait.until(() -> !result[0].equals("pending"));
        assertEquals("null", result[0]);
        return session;
    }

    /** Main's "continue party" button, then the saved games screen once its list has loaded. */
    static Activity openSavedGames() throws Exception {
        Activity main = Launcher.launch();
        main.findViewById(R.id.continuePartyButton).performClick();
        // Main fades before starting the next screen, so one second passes before its intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity activity = Robolectric.buildActivity(SavedGamesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The progress bar goes away once the list has loaded.
        Wait.until(() -> activity.findViewById(R.id.savingGameProgressBar).getVisibility() == View.GONE);
        return activity;
    }

    /** The row at this position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A short idle lets the RecyclerView lay out the row; findViewHolderForAdapterPosition
        // finds no holder for a row not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String icon(ImageButton button) {
        // The drawable's shadow keeps the resource id it was made from, returned as its entry
        // name, e.g. saved_games_host_play_button.
        return button.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** Opens the context menu with the row's menu button (or a long press on the row) and picks the item. */
    private static void chooseFromMenu(Activity activity, View menuButton, int itemId) throws Exception {
        // Menu buttons are ImageButtons; any other view, such as a round's row, opens the menu by
        // a long press.
        if (menuButton instanceof ImageButton) {
            menuButton.performClick();
        } else {
            menuButton.performLongClick();
        }
        // The window's open context menu is a private field, read by reflection to fire the item
        // as if tapped.
        Field contextMenu = activity.getWindow().getClass().getDeclaredField("mContextMenu");
        contextMenu.setAccessible(true);
        ((Menu) contextMenu.get(activity.getWindow())).performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void renameFromMenu(Activity activity, View menuButton, String currentName, String newName) throws Exception {
        chooseFromMenu(activity, menuButton, R.id.savedGamesContextMenuItemRenameSavedGame);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextRename);
        // Rename dialog's field starts filled with the current name.
        assertEquals(currentName, field.getText().toString());
        field.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
