/*
 * Gives the review screen the whole host recording reversed, so the guest hears all of it
 * backwards.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import com.jalvara.inreverse2.AudioUtils
import com.jalvara.inreverse2.ui.main.GameSession

public class GuestListenFullHostViewModel(gameSession: GameSession) : RecordingReviewAbstractViewModel(gameSession) {
    override fun getAudioBytes(): ShortArray {
        return AudioUtils.reverseTrack(gameSession.hostRecord.hostAudio)
    }
}
