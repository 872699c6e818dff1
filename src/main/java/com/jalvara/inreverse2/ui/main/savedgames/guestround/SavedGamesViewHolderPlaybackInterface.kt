/*
 * Lets a row's holder switch between its playing and stopped look.
 */
package com.jalvara.inreverse2.ui.main.savedgames.guestround

interface SavedGamesViewHolderPlaybackInterface {
    fun updatePlaybackProgress(progress: Float)
    fun playbackStopped()
}
