/*
 * Routes persistence requests from GameManager to an injected IInreverseIO, and holds no state
 * beyond that reference. Loads, existence checks and audio reads return directly. Saving,
 * importing, listing and deleting report through the callbacks or listeners passed in. Saved-game
 * and guest previews go to distinct IO methods where the interface provides them, notably
 * deleteGameSession versus deleteGuestGameSession.
 */
package com.jalvara.inreverse2.ui.main;

import com.jalvara.inreverse2.model.InreverseWriteCallback;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesChangeListener;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGuestPreview;

import javax.inject.Inject;

public class GameStore {
    private IInreverseIO io;

    @Inject
    public GameStore(IInreverseIO io) {
        this.io = io;
    }

    public GameSession loadGameSessionWithId(String id) { return io.loadGameWithSessionId(id); }

    public void saveGameSession(final GameSession session, final InreverseWriteCallback saveCallback) {
        io.saveGame(session, saveCallback);
    }

    public void importGameSession(final GameSession session, final InreverseWriteCallback saveCallback) {
        io.importGameSession(session, saveCallback);
    }

    /**
     * The callback is the only way to receive the session list, because this method returns
     * nothing.
     */
    public void getAllGameSessions(SavedGamesChangeListener callback) {

        io.readAllSavedGames(callback);
    }

    public boolean gameExistsWithId(String id) { return io.recordExistsWithId(id);}

    public short[] loadAudioTrack(SavedGamePreview preview) {
        return io.loadAudio(preview);
    }

    /**
     * Same IO method name as the SavedGamePreview overload, resolved by argument type.
     */
    public short[] loadAudioTrack(SavedGuestPreview preview) {
        return io.loadAudio(preview);
    }

    public short[] loadGuestAudioTrack(String guestId) {
        return io.loadGuestAudioId(guestId);
    }

    public void updateTitle(SavedGamePreview preview, String newTitle) {
        io.updateTitle(preview, newTitle);
    }

    public void updateTitle(SavedGuestPreview preview, String newTitle) {
        io.updateTitle(preview, newTitle);
    }

    public void delete(SavedGamePreview preview, SavedGamesChangeListener listener) {
        io.deleteGameSession(preview, listener);
    }

    /**
     * Guest deletions use a separate IO call from saved-game deletions, so swapping the overloads
     * would delete the wrong kind of record.
     */
    public void delete(SavedGuestPreview preview, SavedGamesChangeListener listener) {
        io.deleteGuestGameSession(preview, listener);
    }
}
