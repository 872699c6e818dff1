/*
 * Turns a stored game session or guest audio track into an export file, and remembers the host
 * name shown in the share dialog. The lateinit GameManager and IGameExportService are filled in by
 * the application graph inside init, so they are ready once construction finishes. Each export
 * loads its source by id and passes it to fileForExport with the title and host. It then logs an
 * analytics event and returns the file. It returns null both when the source is missing and when
 * any exception is thrown.
 */
package com.jalvara.inreverse2.sharegame

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.lifecycle.ViewModel

import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.ui.main.GameManager
import com.jalvara.inreverse2.ui.main.InreverseApplication

import java.io.File

import javax.inject.Inject

class UploadGameViewModel : ViewModel() {
    @Inject
    lateinit var gameExportService: IGameExportService
    @Inject
    lateinit var gameManager: GameManager

    private val TAG = "UploadGameViewModel"

    init {
        Log.d(TAG, "uploadgameview model creating: yea")
        (InreverseApplication.context as InreverseApplication).applicationGraph.injectUploadGameViewModel(this)
    }

    fun shareGameAsFile(gameId: String, gameName: String, hostName: String): File? {
        try {
            val gameSession = gameManager.loadGameSessionWithId(gameId)

            if (gameSession == null) {
                Log.d(TAG, "game not found")
                return null
            }

            val file = gameExportService.fileForExport(gameSession, gameName, hostName)

            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_EXPORT_GAME)

            return file
        }
        catch (ex: Exception) {
            InreverseAnalytics.logError(ex)
            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_EXPORT_EXCEPTION)
            return null
        }
    }

    fun shareGuestAudioAsFile(guestRoundId: String, gameName: String, hostName: String): File? {
        try {
            val guestAudioTrack = gameManager.loadGuestAudioTrack(guestRoundId)

            if (guestAudioTrack == null) {
                Log.d(TAG, "game not found")
                return null
            }

            val file = gameExportService.fileForExport(guestAudioTrack, gameName, hostName)

            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_EXPORT_AUDIO)

            return file
        }
        catch (ex: Exception) {
            InreverseAnalytics.logError(ex)
            InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_EXPORT_EXCEPTION)
            return null
        }
    }

    fun saveHostName(hostName: String) {
        // The device name is the default, so only a custom name is stored, and choosing the device
        // name again drops it
        val editor = InreverseApplication.context.getSharedPreferences("com.jalvara.inreverse", Context.MODE_PRIVATE).edit()
        if (hostName != deviceName) {
            editor.putString("hostname", hostName).apply()
        } else {
            editor.remove("hostname").apply()
        }
    }

    fun getHostName(): String {
        val hostName = InreverseApplication.context.getSharedPreferences("com.jalvara.inreverse", Context.MODE_PRIVATE)
                .getString("hostname", null)
        // With nothing stored, the current device name is returned.
        return hostName ?: deviceName
    }

    /**
     * Computed from Build on each access, so saveHostName and getHostName compare against the same
     * value on one device.
     */
    private val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The case-sensitive prefix check avoids repeating the maker: with manufacturer
            // "Maker", model "Maker X1" gives "Maker X1", and model "X1" also gives "Maker X1".
            return if (model.startsWith(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
        }
}
