/*
 * Runs the guest's turn, one host fragment at a time: it plays the current fragment reversed,
 * records the guest's attempt at it, and lets either track be played again. Host tracks are cut
 * from hostRecord through loadReversedHostFragment. Guest takes arrive through the
 * RecordingStopped callback from AudioRecordWrapper and are stored in gameSession.guestAudio under
 * the current fragment index. The playing flag is shared by both play methods, so a play call made
 * while a track is playing stops both tracks instead. guestRecordingDone moves the index forward
 * and returns true once the last fragment is finished.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jalvara.inreverse2.AudioRecordWrapper
import com.jalvara.inreverse2.AudioUtils
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.InreverseApplication
import com.jalvara.inreverse2.ui.main.InreverseException
import com.jalvara.inreverse2.ui.main.LiveDataHandledEvent
import com.jalvara.inreverse2.ui.main.MicrophoneState
import com.jalvara.inreverse2.ui.main.MicrophoneStatus

import java.util.EnumSet

public class GuestFragmentsViewModel(gameSession: GameSession) :
    GameSessionViewModelBase(gameSession), AudioRecordWrapper.OnLengthChangeListener {
    /**
     * Holds the reversed track of the current host fragment; guestRecordingDone replaces it each
     * time the index advances.
     */
    private var hostFragment: AudioTrack? = null
    private var guestFragment: AudioTrack? = null
    /**
     * The total is one more than the size of hostFragments. For example, a size of 3 gives 4
     * fragments, numbered 0 to 3.
     */
    private val gameRecordingFragment = MutableLiveData(
        GameRecordingFragment(
            0,
            gameSession.hostRecord.hostFragments.size + 1
        )
    )
    /**
     * Each change of playing is posted here as a new LiveDataHandledEvent.
     */
    private val playbackData = MutableLiveData<LiveDataHandledEvent<Boolean>>()
    private val microphoneStatus = MutableLiveData(
        MicrophoneStatus(
            EnumSet.of(MicrophoneState.DEFAULT), 0
        )
    )
    private val audioRecordWrapper = AudioRecordWrapper()
    private var playing = false
    private var recording = false

    /**
     * Cuts fragment fragmentNumber out of the full host audio using hostFragments, then reverses
     * that fragment's samples.
     */
    private fun loadReversedHostFragment(fragmentNumber: Int): ShortArray {
        return AudioUtils.reverseTrack(
            AudioUtils.getFragment(
                gameSession.hostRecord.hostAudio,
                gameSession.hostRecord.hostFragments,
                fragmentNumber
            )
        )
    }

    /**
     * Serves as the completion callback handed to loadAudioTrack, and is also called directly to
     * turn playback off. Both tracks are stopped with the flag false, whereas clearFragments
     * passes true.
     */
    fun playbackStopped() {
        playing = false
        playbackData.postValue(LiveDataHandledEvent(playing))
        stopTrackPlayback(hostFragment, false)
        stopTrackPlayback(guestFragment, false)
    }

    private fun clearFragments() {
        stopTrackPlayback(hostFragment, true)
        stopTrackPlayback(guestFragment, true)
    }

    fun getGameFragmentInfo(): LiveData<GameRecordingFragment> = gameRecordingFragment

    fun getPlaybackState(): LiveData<LiveDataHandledEvent<Boolean>> = playbackData

    fun getMicrophoneState(): LiveData<MicrophoneStatus> = microphoneStatus

    /**
     * Fragment 0 is loaded first. guestAudio starts empty so that RecordingStopped can append a
     * take when the list size equals the current index.
     */
    init {
        hostFragment = loadAudioTrack(loadReversedHostFragment(0), ::playbackStopped)
        audioRecordWrapper.setOnLengthChangeListener(this)
        gameSession.guestAudio = ArrayList()
    }

    /**
     * Acts as a toggle: a call made while anything is playing only stops playback.
     */
    fun playHostFragment() {
        if (playing) {
            playbackStopped()
            return
        }

        playing = true
        playbackData.postValue(LiveDataHandledEvent(playing))
        hostFragment?.play()
    }

    /**
     * Acts as a toggle on the recorder's state. When starting, feedbackAction runs first and the
     * recorder starts 100 ms later. When stopping, the recorder stops first and feedbackAction
     * runs 100 ms later. If the start fails, the user sees a toast and an analytics event is
     * logged.
     */
    fun recordFragment(feedbackAction: () -> Unit) {
        if (!audioRecordWrapper.isRecording()) {
            // recording is set from this tap until the start below runs, so a second tap in the
            // gap starts nothing more.
            if (recording) return
            recording = true
            feedbackAction()
            Handler(Looper.getMainLooper()).postDelayed({
                recording = false
                try {
                    audioRecordWrapper.recordStart()
                } catch (e: InreverseException) {
                    Toast.makeText(InreverseApplication.context, "Microphone not ready", Toast.LENGTH_LONG).show()

                    InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_FAILURE_TO_START_RECORDING,
                        InreverseAnalyticsEventParameters.GAME_EXCEPTION_THROWN, 1)
                }
            }, 100)
        } else {
            audioRecordWrapper.recordStop()
            Handler(Looper.getMainLooper()).postDelayed({ feedbackAction() }, 100)
        }
    }

    fun playGuestFragment() {
        if (playing) {
            playbackStopped()
            return
        }

        playing = true
        playbackData.postValue(LiveDataHandledEvent(playing))
        guestFragment?.play()
    }

    /**
     * Stops both tracks, then advances if a next fragment exists. For example, with a total of 4,
     * index 2 loads fragment 3, posts it and returns false, while index 3 returns true. postValue
     * reaches observers later on the main thread.
     */
    @Throws(InreverseException::class)
    fun guestRecordingDone(): Boolean {
        clearFragments()
        val gameStatus = gameRecordingFragment.value!!

        val nextFragmentCount = gameStatus.currentFragment + 1
        val fragmentCount =
            gameStatus.totalFragments

        if (nextFragmentCount < fragmentCount) {
            hostFragment = loadAudioTrack(
                loadReversedHostFragment(nextFragmentCount),
                ::playbackStopped
            )
            gameRecordingFragment.postValue(
                GameRecordingFragment(
                    nextFragmentCount,
                    fragmentCount
                )
            )
            return false
        }

        return true
    }

    override fun LengthChanged(length: Int) {
        microphoneStatus.postValue(
            MicrophoneStatus(
                EnumSet.of(MicrophoneState.RECORDING),
                length
            )
        )
    }

    override fun RecordingStarted() {
        microphoneStatus.postValue(
            MicrophoneStatus(
                EnumSet.of(MicrophoneState.RECORDING),
                0
            )
        )
    }

    /**
     * Stores the take at the current index. If the list size equals the index, this is the first
     * take for the fragment and it is appended; otherwise it replaces the earlier take. For
     * example, at index 2 a size of 2 appends, and a size of 3 overwrites element 2.
     */
    override fun RecordingStopped(guestTrack: ShortArray) {
        val microphoneState =
            MicrophoneStatus(
                EnumSet.of(
                    MicrophoneState.RECORDING_STOPPED
                ), 0
            )
        val gameStatus = gameRecordingFragment.value!!

        val currentFragment = gameStatus.currentFragment

        if (gameSession.guestAudio!!.size == currentFragment) {
            gameSession.guestAudio!!.add(guestTrack)
        } else {
            gameSession.guestAudio!![currentFragment] = guestTrack
        }

        // The previous take's track is released before the new take replaces it.
        stopTrackPlayback(guestFragment, true)
        guestFragment = loadAudioTrack(guestTrack, ::playbackStopped)

        microphoneStatus.postValue(microphoneState)
    }

    /**
     * Returns true once a take is stored for the current index. For example, index 1 needs a
     * guestAudio size of at least 2.
     */
    fun guestFragmentExists(): Boolean {
        val gameStatus = gameRecordingFragment.value!!

        return gameStatus.currentFragment + 1 <= gameSession.guestAudio!!.size
    }
}
