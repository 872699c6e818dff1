package com.jalvara.inreverse2.analytics

import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.jalvara.inreverse2.ui.main.GameViewState
import com.jalvara.inreverse2.ui.main.InreverseApplication

/**
 * Sends the app's events and user properties to FirebaseAnalytics. Events, parameters and user
 * properties go out under their enums' toString values, not the constant names.
 */
object InreverseAnalytics {
    private const val TAG = "InreverseAnalytics"

    /**
     * Fetched on each use, since InreverseApplication.context is only set in the application's
     * onCreate.
     */
    private val firebaseAnalytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(InreverseApplication.context)

    /**
     * Each parameter is sent as a long. Without parameters (null, which Java callers pass) the
     * event goes out bare.
     */
    fun logEvent(event: InreverseAnalyticsEvents, params: Map<InreverseAnalyticsEventParameters, Int>? = null) {
        val bundle = params?.let {
            Bundle().apply {
                it.forEach { (param, value) -> putLong(param.toString(), value.toLong()) }
            }
        }
        firebaseAnalytics.logEvent(event.toString(), bundle)
    }

    fun logEvent(event: InreverseAnalyticsEvents, param: InreverseAnalyticsEventParameters, value: Int) {
        logEvent(event, mapOf(param to value))
    }

    /**
     * Only written to the log: there is no crash reporter.
     */
    fun logError(error: Throwable) {
        Log.e(TAG, "logError: ", error)
    }

    /**
     * Sends the current settings as user properties, with the same keys and defaults the settings
     * screen uses. Switches are sent as "true" or "false", numbers as the strings they are kept as.
     */
    fun logUserPrefs() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(InreverseApplication.context)
        val analytics = firebaseAnalytics
        analytics.setUserProperty(InreverseAnalyticsUserProp.BEEP_ON_REC.toString(),
            preferences.getBoolean("beep_switch", true).toString())
        analytics.setUserProperty(InreverseAnalyticsUserProp.INTRO_MUSIC.toString(),
            preferences.getBoolean("intro_switch", true).toString())
        analytics.setUserProperty(InreverseAnalyticsUserProp.RECORD_COUNTDOWN.toString(),
            preferences.getBoolean("recording_countdown", true).toString())
        analytics.setUserProperty(InreverseAnalyticsUserProp.MIN_REC_LEN.toString(),
            preferences.getString("min_recording_length", "5"))
        analytics.setUserProperty(InreverseAnalyticsUserProp.SEGMENT_LEN.toString(),
            preferences.getString("fragment_length", "1"))
        analytics.setUserProperty(InreverseAnalyticsUserProp.MAX_SEGMENT_COUNT.toString(),
            preferences.getString("no_more_than", "6"))
    }

    /**
     * The event logged when a game screen state ends. FAILURE maps to GAME_STATE_ERROR.
     */
    fun gameViewStateToAnalyticsEvent(state: GameViewState): InreverseAnalyticsEvents {
        return when (state) {
            GameViewState.INTRO -> InreverseAnalyticsEvents.GAME_STATE_INTRO
            GameViewState.HOST_RECORD -> InreverseAnalyticsEvents.GAME_STATE_HOST_RECORD
            GameViewState.HOST_RECORD_REVIEW -> InreverseAnalyticsEvents.GAME_STATE_HOST_RECORD_REVIEW
            GameViewState.PASS_TO_GUEST -> InreverseAnalyticsEvents.GAME_STATE_PASS_TO_GUEST
            GameViewState.GUEST_LISTEN_HOST_FULL -> InreverseAnalyticsEvents.GAME_STATE_GUEST_LISTEN_HOST_FULL
            GameViewState.GUEST_LISTEN_FRAGMENT -> InreverseAnalyticsEvents.GAME_STATE_GUEST_LISTEN_FRAGMENT
            GameViewState.GUEST_REVIEW_RESULT -> InreverseAnalyticsEvents.GAME_STATE_GUEST_REVIEW_RESULT
            GameViewState.GUEST_FINISH -> InreverseAnalyticsEvents.GAME_STATE_GUEST_FINISH
            GameViewState.FINISH_TO_SAVED_GAMES -> InreverseAnalyticsEvents.GAME_STATE_FINISH_TO_SAVED_GAMES
            GameViewState.FAILURE -> InreverseAnalyticsEvents.GAME_STATE_ERROR
        }
    }
}
