/*
 * Shared base for game view models that play audio. loadAudioTrack turns a 16-bit mono sample
 * array into a static AudioTrack that reports its end through a callback, and stopTrackPlayback
 * rewinds a track for replay or releases it.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import androidx.lifecycle.ViewModel

import com.jalvara.inreverse2.Utils
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.InreverseException
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode

open class GameSessionViewModelBase(val gameSession: GameSession) : ViewModel() {

    internal val tag = "GameSessionViewModelBase"

    @Throws(InreverseException::class)
    internal fun loadAudioTrack(fragment: ShortArray, playBackStoppedCallback: (() -> Unit)): AudioTrack {
        val size = fragment.size
        // static track sized to hold the whole 16-bit fragment
        val track = AudioTrack(AudioManager.STREAM_MUSIC, InreverseAudioConstants.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2,
                AudioTrack.MODE_STATIC)
        // Each 16-bit sample takes two bytes, so a 1,000-sample fragment writes 2,000 bytes and
        // fills the buffer exactly.
        track.write(Utils.ArrayUtils.toBytes(fragment), 0, size * 2)
        // The marker counts frames, one per sample in mono, so for 1,000 samples it fires as the
        // last sample plays and invokes the callback.
        track.notificationMarkerPosition = size
        track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(track: AudioTrack) {
                playBackStoppedCallback()
            }

            override fun onPeriodicNotification(track: AudioTrack) {
            }
        })
        if (track.state != AudioTrack.STATE_INITIALIZED) {
            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_AUDIO_INIT_EXCEPTION,
                    InreverseAnalyticsEventParameters.GAME_EXCEPTION_THROWN,
                    1)
            track.release()
            throw InreverseException(InreverseExceptionCode.AudioNotInitialized)
        }
        return track
    }

    internal fun stopTrackPlayback(track: AudioTrack?, releaseTrack: Boolean) {
        // Skips null and uninitialized tracks, which includes tracks that have already been
        // released.
        if (track != null && track.state == AudioTrack.STATE_INITIALIZED) {
            track.stop()
            // Resetting the head to 0 while stopped lets the static buffer play again from its
            // start.
            track.playbackHeadPosition = 0
            track.flush()
            if (releaseTrack) {
                track.release()
            }
        }
    }
}
