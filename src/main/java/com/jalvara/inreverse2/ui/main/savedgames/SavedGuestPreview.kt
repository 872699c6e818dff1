/*
 * Holds one guest round's listing data; its display name falls back to the date, formatted in the
 * default locale's date-time style.
 */
package com.jalvara.inreverse2.ui.main.savedgames

import java.text.DateFormat
import java.util.Date

class SavedGuestPreview(val guestGameId: String,
                       var name: String?,
                       val date: Date) {

    fun displayName(): String {
        return name ?: formattedDate()
    }

    fun formattedDate(): String {
        return DateFormat.getDateTimeInstance().format(date)
    }
}
