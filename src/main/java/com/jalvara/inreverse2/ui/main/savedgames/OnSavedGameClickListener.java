/*
 * Receiver of saved-game row actions: share, play a host recording, start a new game, play a guest
 * round.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

public interface OnSavedGameClickListener {
    void onShareGameClick(SavedGamePreview preview);
    void onPlayHostRecordClick(SavedGamePreview preview);
    void onStartNewGameClick(SavedGamePreview preview);
    void onGuestRecordClick(SavedGuestPreview preview);
}
