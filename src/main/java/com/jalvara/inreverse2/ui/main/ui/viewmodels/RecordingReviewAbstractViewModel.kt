/*
 * Plays a game session's recording through a single AudioTrack that is built once at construction,
 * and posts each play or stop change as a LiveData event. Subclasses supply the samples through
 * getAudioBytes. togglePlayback moves between playing and stopped, and onCleared stops the track
 * one last time.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import android.media.AudioTrack

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.LiveDataHandledEvent

abstract class RecordingReviewAbstractViewModel : GameSessionViewModelBase {
    constructor(gameSession: GameSession) : super(gameSession) {
        // Without a host record no track is built, so play and stop only update the posted state.
        if (gameSession.hostRecord != null) {
            audioTrack =
                loadAudioTrack(getAudioBytes()) { playbackStopped() }
        } else {
            audioTrack = null
        }
    }

    abstract fun getAudioBytes(): ShortArray

    private val audioTrack: AudioTrack?
    internal val playbackData: MutableLiveData<LiveDataHandledEvent<Boolean>> = MutableLiveData()

    val playbackState: LiveData<LiveDataHandledEvent<Boolean>>
        get() = playbackData

    /**
     * Holds the last state that was posted, and togglePlayback reads it to decide whether to play
     * or stop.
     */
    internal var playing = false

    private fun play() {
        playing = true
        playbackData.postValue(LiveDataHandledEvent(playing))
        audioTrack?.play()
    }

    private fun stop() {
        playbackStopped()
    }

    /**
     * Runs both from stop and from the callback passed to loadAudioTrack, so either path resets
     * playing to false and posts that change.
     */
    internal open fun playbackStopped() {
        playing = false
        playbackData.postValue(LiveDataHandledEvent(playing))
        stopTrackPlayback(audioTrack, false)
    }

    fun togglePlayback() {
        if (playing) {
            stop()
        } else {
            play()
        }
    }

    override fun onCleared() {
        // Passes true here, while playbackStopped passes false.
        stopTrackPlayback(audioTrack, true)
        super.onCleared()
    }
}
