/*
 * Adds the guest record, played reversed in full, to the review model, while getAudioBytes
 * supplies the host audio. The guest track is built once at construction, stopped without release
 * on each playbackStopped, and released only in onCleared.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import android.media.AudioTrack

import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.LiveDataHandledEvent

class GameFinishedViewModel(gameSession: GameSession) : RecordingReviewAbstractViewModel(gameSession) {

    private val guestTrack: AudioTrack?

    override fun getAudioBytes(): ShortArray {
        return gameSession.hostRecord.hostAudio
    }

    override fun playbackStopped() {
        super.playbackStopped()
        stopTrackPlayback(guestTrack, false)
    }

    init {
        // The marker callback routes the end of the guest track through playbackStopped, so
        // reaching the end follows the same stop path as a tap.
        guestTrack = if (gameSession.hostRecord != null) {
            loadAudioTrack(gameSession.getFullReversedGuestRecord(), {
                playbackStopped()
            })
        } else null
    }

    /**
     * Acts as a toggle on the shared playing flag: a call while playing stops playback instead of
     * restarting it.
     */
    fun toggleGuestPlay() {
        if (playing) {
            playbackStopped()
        } else {
            playing = true
            guestTrack?.play()
            playbackData.postValue(LiveDataHandledEvent(playing))
        }
    }

    override fun onCleared() {
        stopTrackPlayback(guestTrack, true)

        super.onCleared()
    }

    fun stopAll() {
        playbackStopped()
    }
}
