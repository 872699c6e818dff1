/*
 * Acts as a façade that view models use for saving, importing, loading, renaming, deleting and
 * listing games. Almost every call passes straight through to the injected GameStore, so
 * persistence behaviour lives there. The class adds two steps of its own: saveGameSession marks
 * the session as saved, and newGameSession reuses an existing session when one is given. Overloads
 * taking SavedGamePreview and SavedGuestPreview are kept separate, so the store can route each to
 * its own IO method.
 */
package com.jalvara.inreverse2.ui.main;

import com.jalvara.inreverse2.model.InreverseWriteCallback;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesChangeListener;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGuestPreview;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GameManager {
    private GameStore gameStore;

    @Inject
    public GameManager(GameStore store) {
        gameStore = store;
    }

    public GameSession loadGameSessionWithId(String id) { return gameStore.loadGameSessionWithId(id); }

    public void saveGameSession(final GameSession session, final InreverseWriteCallback callback) {
        gameStore.saveGameSession(session, callback);
        // Set as soon as the store call returns, without waiting for the callback. If the write
        // completes later or fails, saved is already true.
        session.saved = true;
    }

    /**
     * Unlike saveGameSession, this leaves session.saved unchanged.
     */
    public void importGameSession(final GameSession session, final InreverseWriteCallback callback) {
        gameStore.importGameSession(session, callback);
    }

    /**
     * Returns the given session unchanged when it is non-null. Otherwise it returns a blank
     * session with a random UUID sessionId and a null hostRecord, so callers must set hostRecord
     * before calling the preview or duration methods.
     */
    public GameSession newGameSession(@Nullable GameSession existingSession) {
        if (existingSession != null)
            return existingSession;

        return new GameSession();
    }

    public void updateTitle(SavedGamePreview preview, String newTitle) {
        gameStore.updateTitle(preview, newTitle);
    }

    public void updateTitle(SavedGuestPreview preview, String newTitle) {
        gameStore.updateTitle(preview, newTitle);
    }

    public void delete(SavedGamePreview preview, SavedGamesChangeListener listener) {
        gameStore.delete(preview, listener);
    }

    public void delete(SavedGuestPreview preview, SavedGamesChangeListener listener) {
        gameStore.delete(preview, listener);
    }

    public boolean gameExistsWithId(String id) {return gameStore.gameExistsWithId(id);}

    /**
     * Results arrive through the listener rather than a return value.
     */
    public void getSavedGamePreviews(SavedGamesChangeListener listener) {
        gameStore.getAllGameSessions(listener);
    }

    public short[] loadAudioTrack(SavedGamePreview preview) { return gameStore.loadAudioTrack(preview); }

    public short[] loadAudioTrack(SavedGuestPreview preview) { return gameStore.loadAudioTrack(preview); }

    /**
     * Looks up audio by a bare guest id string, not by a preview object.
     */
    public short[] loadGuestAudioTrack(String guestId) { return gameStore.loadGuestAudioTrack(guestId); }
}
