/*
 * Exercises GameDao against real storage under Robolectric, covering saving, importing, listing,
 * loading audio and deleting games and their guest rounds. DAO calls report through callbacks. The
 * helpers therefore start a call and poll with Wait.until until the callback has replaced a
 * "pending" marker or delivered a list. Saving a session whose id is already stored appends its
 * guest takes as a new round, joined and stored reversed. Importing a session whose id is already
 * stored changes nothing. Listings come back newest first by date.
 */
package com.jalvara.inreverse2.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;

import com.jalvara.inreverse2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

    private final GameDao dao = new GameDao();

    @Test
    public void savingAKnownSessionAppendsARoundAndImportingOneChangesNothing() throws Exception {
        // Without a host record the save fails: the callback's error text names a
        // NullPointerException, and no game is listed.
        GameSession broken = session("no recording", 1000, null);
        broken.hostRecord = null;
        assertTrue(save(broken).contains("NullPointerException"));
        assertTrue(previews().isEmpty());

        GameSession session = session("party", 1000, null);
        // A null result from the callback means the save succeeded.
        assertNull(save(session));
        // A session without guest audio is stored as a game with no rounds.
        assertEquals(0, previews().get(0).getGuestPreviews().size());

        // Takes {1, 2} and {3} are joined to {1, 2, 3} and stored reversed, which the loadAudio
        // check below reads back as {3, 2, 1}.
        session.guestAudio = new ArrayList<>(Arrays.asList(new short[]{1, 2}, new short[]{3}));
        assertNull(save(session));
        // Saving the same session again adds a second round rather than replacing the first.
        session.guestAudio = new ArrayList<>(Arrays.asList(new short[]{7}));
        assertNull(save(session));
        SavedGamePreview saved = previews().get(0);
        assertEquals(2, saved.getGuestPreviews().size());
        assertArrayEquals(new short[]{3, 2, 1}, dao.loadAudio(saved.getGuestPreviews().get(0)));
        assertArrayEquals(new short[]{7}, dao.loadAudio(saved.getGuestPreviews().get(1)));

        // The copy shares the stored id, so the import leaves the game as it was; its new name and
        // later date never appear in the listing.
        GameSession copy = session("renamed copy", 5000, new short[]{9});
        copy.sessionId = session.sessionId;
        assertNull(importGame(copy));
        GameSession received = session("received", 3000, new short[]{4, 5});
        received.receivedFrom = "Ann";
        assertNull(importGame(received));

        ArrayList<SavedGamePreview> previews = previews();
        // Two games only: the same-id copy added none. The received game dated 3000 sorts before
        // the party game dated 1000.
        assertEquals(2, previews.size());
        assertEquals("received", previews.get(0).getName());
        assertEquals("Ann", previews.get(0).getReceivedFrom());
        assertArrayEquals(new short[]{5, 4}, dao.loadAudio(previews.get(0).getGuestPreviews().get(0)));
        assertEquals("party", previews.get(1).getName());
        assertEquals(2, previews.get(1).getGuestPreviews().size());
        // The host fragments are still the {0, 2} given when the game was first saved.
        assertEquals(Arrays.asList(0, 2), dao.loadGameWithSessionId(session.sessionId).hostRecord.hostFragments);
    }

    @Test
    public void deletingARoundKeepsItsGameAndTheOtherRoundAndDeletingTheGameTakesItsRounds() throws Exception {
        GameSession session = session("party", 1000, new short[]{1});
        save(session);
        session.guestAudio = new ArrayList<>(Arrays.asList(new short[]{2}));
        save(session);
        SavedGamePreview saved = previews().get(0);

        // The deletion gets no callback; the assertions below rely on the next read seeing it.
        dao.deleteGuestGameSession(saved.getGuestPreviews().get(0), null);

        SavedGamePreview after = previews().get(0);
        assertEquals(1, after.getGuestPreviews().size());
        assertEquals(saved.getGuestPreviews().get(1).getGuestGameId(), after.getGuestPreviews().get(0).getGuestGameId());
        // Loading a deleted round's audio gives an empty array rather than an error.
        assertArrayEquals(new short[0], dao.loadAudio(saved.getGuestPreviews().get(0)));
        // A game preview's audio is its host recording.
        assertArrayEquals(session.hostRecord.hostAudio, dao.loadAudio(after));

        // Deleting the game also removes its remaining round, whose audio then loads empty.
        dao.deleteGameSession(after, null);
        assertTrue(previews().isEmpty());
        assertArrayEquals(new short[0], dao.loadAudio(after.getGuestPreviews().get(0)));
    }

    @Test
    public void listsTheGamesNewestFirstWhateverTheOrderTheyWereSavedIn() throws Exception {
        // Saved out of date order, so the listing's order must come from the dates and not from
        // the order of insertion.
        save(session("middle", 2000, null));
        save(session("oldest", 1000, null));
        save(session("newest", 3000, null));

        ArrayList<SavedGamePreview> previews = previews();
        assertEquals("newest", previews.get(0).getName());
        assertEquals("middle", previews.get(1).getName());
        assertEquals("oldest", previews.get(2).getName());
    }

    /**
     * Every session gets the same four-sample host recording split at {0, 2}. A null take leaves
     * guestAudio null, so saving it adds no round.
     */
    private static GameSession session(String name, long time, short[] guestTake) {
        GameSession session = new GameSession(new HostRecord(new short[]{10, 20, 30, 40}, new Integer[]{0, 2}));
        session.name = name;
        session.date = new Date(time);
        session.guestAudio = guestTake == null ? null : new ArrayList<>(Arrays.asList(guestTake));
        return session;
    }

    private String save(GameSession session) throws InterruptedException {
        // The one-element array lets the lambda store the result. "pending" tells a callback not
        // yet called apart from a successful null.
        String[] result = {"pending"};
        dao.saveGame(session, error -> result[0] = error);
        Wait.until(() -> !"pending".equals(result[0]));
        return result[0];
    }

    private String importGame(GameSession session) throws InterruptedException {
        String[] result = {"pending"};
        dao.importGameSession(session, error -> result[0] = error);
        Wait.until(() -> !"pending".equals(result[0]));
        return result[0];
    }

    private ArrayList<SavedGamePreview> previews() throws InterruptedException {
        // Collects each list the callback delivers and returns the first one once it arrives.
        ArrayList<ArrayList<SavedGamePreview>> result = new ArrayList<>();
        dao.readAllSavedGames(result::add);
        Wait.until(() -> !result.isEmpty());
        return result.get(0);
    }

}
