/*
 * Records the host's track, checks that it is long enough, splits it into fragments and stores the
 * result as the session's HostRecord. startHostRecord and stopHostRecord drive AudioRecordWrapper,
 * which reports back through LengthChanged while recording and through RecordingStopped with the
 * captured samples. RecordingStopped posts RECORDING_STOPPED, runs processTrack and
 * prepareForNextStage, and then posts either RECORDING_PROCESSED or RECORDING_FAILED with an error
 * code. The options come from shared preferences, read once in init.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import com.jalvara.inreverse2.AudioRecordWrapper
import com.jalvara.inreverse2.AudioUtils
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.HostRecord
import com.jalvara.inreverse2.ui.main.InreverseApplication
import com.jalvara.inreverse2.ui.main.InreverseException
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode
import com.jalvara.inreverse2.ui.main.MicrophoneState
import com.jalvara.inreverse2.ui.main.MicrophoneStatus

import java.util.EnumSet

public class HostRecordingViewModel(gameSession: GameSession) : GameSessionViewModelBase(gameSession),
    AudioRecordWrapper.OnLengthChangeListener {
    private val audioRecordWrapper = AudioRecordWrapper()
    /**
     * Assigned in init and starts in the DEFAULT state.
     */
    private val microphoneStatus: MutableLiveData<MicrophoneStatus>
    private val inreverseOptions: InreverseOptions
    private var hostTrack: ShortArray? = null
    /**
     * Holds the split list from the most recent successful processTrack.
     */
    private var splits: ArrayList<Int>? = null

    fun getMicrophoneState(): LiveData<MicrophoneStatus> {
        return microphoneStatus
    }

    fun stopHostRecord() {
        audioRecordWrapper.recordStop()
    }

    /**
     * Replaces the session's hostRecord with the new audio and its splits.
     */
    private fun prepareForNextStage(hostTrack: ShortArray, splits: ArrayList<Int>) {
        val hostRecord = HostRecord()
        hostRecord.hostAudio = hostTrack
        hostRecord.hostFragments = splits

        gameSession?.hostRecord = hostRecord
    }

    /**
     * Rejects a null track or one shorter than the minimum. With the default 5 seconds, the
     * minimum is 220500 samples. splitAudio receives fragmentLength times 1000, which is 1000 by
     * default, and fragmentCount, which is 6 by default.
     */
    @Throws(InreverseException::class)
    fun processTrack(track: ShortArray?): ArrayList<Int> {
        if (track == null
            || track.size < inreverseOptions.minRecordingLengthInSamples
        ) {
            throw InreverseException(InreverseExceptionCode.RecordTooShort)
        }
        var splits = AudioUtils.splitAudio(
            track,
            inreverseOptions.fragmentLength * 1000,
            inreverseOptions.fragmentCount
        )
        // An empty split list falls back to defaultSplitAudio with the same arguments.
        if (splits.size == 0) {
            splits = AudioUtils.defaultSplitAudio(
                track,
                inreverseOptions.fragmentLength * 1000,
                inreverseOptions.fragmentCount
            )
        }

        // Integer division reports the length in whole seconds. For example, 330750 samples gives
        // 7.
        InreverseAnalytics.logEvent(InreverseAnalyticsEvents.HOST_RECORDING_COMPLETED, mapOf(
            InreverseAnalyticsEventParameters.HOST_RECORDING_LEN to track.size / InreverseAudioConstants.SAMPLE_RATE,
            InreverseAnalyticsEventParameters.HOST_RECORDING_FRAGMENT_COUNT to splits.size))

        return splits
    }

    /**
     * Makes the same call as stopHostRecord.
     */
    fun cancelRecording() {
        audioRecordWrapper.recordStop()
    }

    @Throws(InreverseException::class)
    fun startHostRecord() {
        audioRecordWrapper.recordStart()
    }

    override fun LengthChanged(length: Int) {
        microphoneStatus.postValue(
            MicrophoneStatus(
                EnumSet.of(MicrophoneState.RECORDING),
                length
            )
        )
    }

    fun shouldCountdown(): Boolean = inreverseOptions.shouldCountdown

    fun shouldBeep(): Boolean = inreverseOptions.shouldBeep

    override fun RecordingStarted() {
        microphoneStatus.postValue(
            MicrophoneStatus(
                EnumSet.of(MicrophoneState.RECORDING),
                0
            )
        )
    }

    /**
     * The session's hostRecord changes only if processing succeeds. An InreverseException reports
     * its own code.
     */
    override fun RecordingStopped(hostTrack: ShortArray) {
        try {
            microphoneStatus.postValue(
                MicrophoneStatus(
                    EnumSet.of(
                        MicrophoneState.RECORDING_STOPPED
                    ), 0
                )
            )
            this.splits = processTrack(hostTrack)

            prepareForNextStage(
                hostTrack,
                this.splits!!
            )

            microphoneStatus.postValue(
                MicrophoneStatus(
                    EnumSet.of(
                        MicrophoneState.RECORDING_STOPPED,
                        MicrophoneState.RECORDING_PROCESSED
                    ), 0
                )
            )
        } catch (e: InreverseException) {
            microphoneStatus.postValue(
                MicrophoneStatus(
                    EnumSet.of(
                        MicrophoneState.RECORDING_STOPPED,
                        MicrophoneState.RECORDING_FAILED
                    ), e.code
                )
            )
        } catch (e: Exception) {
            // Any other exception is reported as RecordTooShort.
            microphoneStatus.postValue(
                MicrophoneStatus(
                    EnumSet.of(
                        MicrophoneState.RECORDING_STOPPED,
                        MicrophoneState.RECORDING_FAILED
                    ), InreverseExceptionCode.RecordTooShort
                )
            )
        }
    }

    /**
     * Options are read only here, so later preference changes apply only to a new instance.
     */
    init {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InreverseApplication.context)
        inreverseOptions = InreverseOptions(sharedPreferences)
        audioRecordWrapper.setOnLengthChangeListener(this)

        microphoneStatus = MutableLiveData<MicrophoneStatus>(
            MicrophoneStatus(
                EnumSet.of(MicrophoneState.DEFAULT), 0
            )
        )
    }
}
