/*
 * Gives the review screen the guest's full reversed recording, taken from the game session.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import com.jalvara.inreverse2.ui.main.GameSession

public class GuestReviewRecordingViewModel(gameSession: GameSession): RecordingReviewAbstractViewModel(gameSession)
{
    override fun getAudioBytes(): ShortArray {
        return gameSession.fullReversedGuestRecord
    }
}
