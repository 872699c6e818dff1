/*
 * Holds one saved game's listing data and derives what is shown for it: the name falls back to the
 * formatted date, and the waveform order depends on shouldPlayInReverse.
 */
package com.jalvara.inreverse2.ui.main.savedgames

import com.jalvara.inreverse2.AudioUtils

import java.text.DateFormat
import java.util.Date

class SavedGamePreview(val gameId: String,
                       var name: String?,
                       val date: Date,
                       val wavePreview: ShortArray,
                       val receivedFrom: String?) {
    val guestPreviews = arrayListOf<SavedGuestPreview>()
    var durationSeconds: Int = 0
    var updatedName: String? = null

    fun displayName(): String {
        return name ?: formattedDate()
    }

    fun shouldPlayInReverse(): Boolean {
        // host playback is reversed on received games
        return guestPreviews.isEmpty() && receivedFrom != null
    }

    /**
     * A received game whose guestPreviews list is empty gets the reversed preview; adding any
     * guest preview switches it back to stored order.
     */
    fun waveForm(): ShortArray {
        return if (shouldPlayInReverse()) AudioUtils.reverseTrack(wavePreview) else wavePreview
    }

    fun formattedDate(): String {
        return DateFormat.getDateTimeInstance().format(date)
    }

    fun recordDuration(): String {
        return AudioUtils.timeStringFromSeconds(durationSeconds)
    }
}
