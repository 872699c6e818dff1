/*
 * Contract for storing games. Sessions go in through save and import calls that answer through an
 * InreverseWriteCallback, and they come back by id. Saved games are listed, renamed and deleted
 * through preview objects, with listing and deletion answering through a SavedGamesChangeListener.
 * Audio comes back as short arrays, one 16-bit sample per element.
 */
package com.jalvara.inreverse2.ui.main;

import androidx.annotation.NonNull;

import com.jalvara.inreverse2.model.InreverseWriteCallback;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesChangeListener;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGuestPreview;

public interface IInreverseIO {
    void saveGame(GameSession gameSession, InreverseWriteCallback inreverseCallback);
    GameSession loadGameWithSessionId(String id);
    boolean recordExistsWithId(String id);
    void readAllSavedGames(SavedGamesChangeListener savedGamesLoadCallback);

    /**
     * The overload is chosen at compile time by the preview's static type, either a host game or a
     * guest game.
     */
    void updateTitle(SavedGamePreview sgp, String newTitle);
    void updateTitle(SavedGuestPreview sgp, String newTitle);

    void deleteGameSession(SavedGamePreview savedGame, SavedGamesChangeListener doneWithDeleted);
    void deleteGuestGameSession(SavedGuestPreview savedGuestPreview, SavedGamesChangeListener doneWithDeleted);
    void importGameSession(@NonNull GameSession gameToImport, InreverseWriteCallback inreverseCallback);
    short[] loadAudio(SavedGamePreview savedGame);
    short[] loadAudio(SavedGuestPreview guestPreview);
    short[] loadGuestAudioId(String guestGameId);
}
