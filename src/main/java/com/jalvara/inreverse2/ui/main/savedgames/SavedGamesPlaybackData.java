/*
 * Playback status of one recording, which the fragment matches to a row by session id.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

public class SavedGamesPlaybackData {
    String sessionId;
    boolean hostPlayback;
    float progress;
    boolean playing;

    SavedGamesPlaybackData(String sessionId, boolean hostPlayback) {
        this.sessionId = sessionId;
        this.hostPlayback = hostPlayback;
        // New data starts at the beginning and in the playing state.
        this.progress = 0.0f;
        this.playing = true;
    }
}
