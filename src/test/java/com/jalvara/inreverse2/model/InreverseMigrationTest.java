/*
 * Puts a version 1 store file and the per-game session files into the application's files
 * directory, restarts the application and checks the migration to schema version 2. The store is
 * JSON holding a schemaVersion and named tables, each with a primary key, field types and rows.
 * Rows build up in gameTable through addRow until writeStore wraps them. Games whose session file
 * is missing, unparseable or without audio do not appear in the saved games list. The others
 * regain their host audio, splits and a byte waveform, plus a guest round rebuilt from the file. A
 * store already at version 2 is left unchanged byte for byte.
 */
package com.jalvara.inreverse2.model;

import static com.jalvara.inreverse2.SavedGamesActivityTest.row;
import static com.jalvara.inreverse2.SavedGamesActivityTest.text;
import static com.jalvara.inreverse2.sharegame.ShareGameTest.openSavedGames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvara.inreverse2.AudioUtils;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.Utils;
import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.InreverseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InreverseMigrationTest {

    /**
     * The application Robolectric created for this test; its files directory holds the store and
     * the session files.
     */
    private final InreverseApplication application = (InreverseApplication) RuntimeEnvironment.getApplication();
    private final File store = new File(application.getFilesDir(), "inreverse.db");
    /**
     * Rows accumulate here across helper calls within one test; writeStore adds the schema and
     * writes it out.
     */
    private final JsonObject gameTable = new JsonObject();

    @Test
    public void migratesVersionOneGamesAtStartFromTheirFiles() throws Exception {
        short[] takeOne = {1, 2, 3};
        short[] takeTwo = {4, 5};
        // Two guest takes, which the migration is expected to turn into a single round holding the
        // joined, reversed audio.
        GameSession played = oldGame("played", 2000, new ArrayList<>(Arrays.asList(takeOne, takeTwo)));
        GameSession hostOnly = oldGame("host only", 1000, null);
        // Dated 3000 to 5000, these rows would sort ahead of the good games if kept, so the
        // positions checked below show they were dropped.
        oldGameRow("no file", 3000);
        oldGameRow("bad file", 4000);
        writeSessionFile("bad file", "{ not json");
        oldGameRow("no audio", 5000);
        writeSessionFile("no audio", "{\"name\": \"no audio\"}");
        writeStore(1);

        restartApplication();
        RecyclerView list = openSavedGames().findViewById(R.id.savedGamesRecyclerView);

        // Three rows: the played game, its guest round, and the host-only game.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("played", text(row(list, 0), R.id.cellTextView));
        assertEquals("played", text(row(list, 1), R.id.guestRoundTitle));
        assertEquals("host only", text(row(list, 2), R.id.cellTextView));

        GameDao dao = new GameDao();
        GameSession loaded = dao.loadGameWithSessionId("played");
        assertArrayEquals(played.hostRecord.hostAudio, loaded.hostRecord.hostAudio);
        assertEquals(played.hostRecord.hostFragments, loaded.hostRecord.hostFragments);
        assertArrayEquals(hostOnly.hostRecord.hostAudio, dao.loadGameWithSessionId("host only").hostRecord.hostAudio);

        // Reads the rewritten store back as JSON to check its schema and rows.
        JsonObject migrated = JsonParser.parseString(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(2, migrated.get("schemaVersion").getAsInt());
        JsonObject game = migrated.getAsJsonObject("tables").getAsJsonObject("GameObject");
        assertFalse(game.getAsJsonObject("fields").has("guestRecorded"));
        assertFalse(game.getAsJsonObject("fields").has("waveForm"));
        // Row 0 is the first row added, the played game; its byteWaveForm is the Base64 of the
        // session's waveform preview converted to bytes.
        assertEquals(Base64.getEncoder().encodeToString(Utils.ArrayUtils.toBytes(played.getWaveFormPreview())),
                game.getAsJsonArray("rows").get(0).getAsJsonObject().get("byteWaveForm").getAsString());
        // The round's id comes from the new GuestGameObject table; its audio is the takes joined
        // to {1, 2, 3, 4, 5} and then reversed.
        String roundId = migrated.getAsJsonObject("tables").getAsJsonObject("GuestGameObject")
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("guestGameId").getAsString();
        assertArrayEquals(AudioUtils.reverseTrack(new short[]{1, 2, 3, 4, 5}), dao.loadGuestAudioId(roundId));
    }

    @Test
    public void leavesAStoreAtVersionTwoAsItIs() throws Exception {
        // A row already carrying the version 2 fields.
        JsonObject row = new JsonObject();
        row.addProperty("sessionId", "current");
        row.addProperty("name", "current game");
        row.addProperty("date", 1000L);
        row.addProperty("pathToAudio", "to be removed");
        row.addProperty("byteWaveForm", "AAAAAA==");
        row.addProperty("hostRecord", "AAAAAA==");
        row.add("hostSplits", JsonParser.parseString("[0]"));
        addRow(row);
        writeStore(2);
        // A snapshot of the raw file, so the restart can be shown to leave it untouched.
        String before = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);

        restartApplication();
        RecyclerView list = openSavedGames().findViewById(R.id.savedGamesRecyclerView);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("current game", text(row(list, 0), R.id.cellTextView));
        assertEquals(before, new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
    }

    /** A version 1 row and the session file the game was saved to. */
    private GameSession oldGame(String sessionId, long time, ArrayList<short[]> guestAudio) throws Exception {
        // 4410 samples of value i + time, so games with different times get different audio; with
        // time 2000 the samples run from 2000 to 6409.
        short[] audio = new short[4410];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (short) (i + time);
        }
        GameSession session = new GameSession(new HostRecord(audio, new Integer[]{0, 2000}));
        session.sessionId = sessionId;
        session.name = sessionId;
        session.date = new Date(time);
        session.guestAudio = guestAudio;
        // The whole session serialized with Gson, in the file that the row's pathToAudio names.
        writeSessionFile(sessionId, new Gson().toJson(session));
        oldGameRow(sessionId, time);
        return session;
    }

    private void oldGameRow(String sessionId, long time) {
        JsonObject row = new JsonObject();
        row.addProperty("sessionId", sessionId);
        row.addProperty("name", sessionId);
        row.addProperty("date", time);
        // The relative path matches the InreverseGames folder that writeSessionFile creates in the
        // files directory.
        row.addProperty("pathToAudio", "InreverseGames/" + sessionId + ".inreverse");
        row.addProperty("guestRecorded", false);
        row.addProperty("waveForm", "AAEAAgAD");
        addRow(row);
    }

    private void addRow(JsonObject row) {
        // The rows array is created on the first row added.
        if (!gameTable.has("rows")) {
            gameTable.add("rows", new com.google.gson.JsonArray());
        }
        gameTable.getAsJsonArray("rows").add(row);
    }

    private void writeSessionFile(String sessionId, String json) throws Exception {
        File folder = new File(application.getFilesDir(), "InreverseGames");
        folder.mkdirs();
        Files.write(new File(folder, sessionId + ".inreverse").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's file: GameObject's fields as that schema version had them, and the rows. */
    private void writeStore(int version) throws Exception {
        JsonObject fields = new JsonObject();
        fields.addProperty("sessionId", "string");
        fields.addProperty("name", "string");
        fields.addProperty("date", "date");
        fields.addProperty("pathToAudio", "string");
        // Version 1 declares guestRecorded and waveForm, while version 2 declares byteWaveForm,
        // hostRecord and hostSplits instead.
        if (version == 1) {
            fields.addProperty("guestRecorded", "boolean");
            fields.addProperty("waveForm", "binary");
        } else {
            fields.addProperty("byteWaveForm", "binary");
            fields.addProperty("hostRecord", "binary");
            fields.addProperty("hostSplits", "list:integer");
        }
        // The primary key and fields are set only now, after the rows were added, and the table is
        // wrapped with the schema version and written in place of any earlier store.
        gameTable.addProperty("primaryKey", "sessionId");
        gameTable.add("fields", fields);
        JsonObject tables = new JsonObject();
        tables.add("GameObject", gameTable);
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", version);
        root.add("tables", tables);
        Files.write(store.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The application starts again over the files now in place. */
    private void restartApplication() {
        // Calls onCreate again on the same application instance, so the start-up work runs over
        // the files written above.
        application.onCreate();
    }

}
