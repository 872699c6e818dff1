package com.jalvara.inreverse2.ui.main.ui.viewmodels

import com.jalvara.inreverse2.ui.main.GameSession

public class HostReviewRecordingViewModel(gameSession: GameSession): RecordingReviewAbstractViewModel(gameSession)
{
    /**
     * Host audio is returned exactly as recorded, with no reversal.
     */
    override fun getAudioBytes(): ShortArray {
        return gameSession.hostRecord.hostAudio
    }
}
