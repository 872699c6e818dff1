/*
 * Callbacks a saved-games row uses to hand host-game and guest-round button taps to its adapter.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

public interface ISavedGamesViewHolderCallback {
    void playHostRecord(SavedGamePreview gameSession);
    void playGuestRecord(SavedGuestPreview guestRound);
    void onShareGameClicked(SavedGamePreview gameSession);
    void startNewGame(SavedGamePreview gameSession);

}
