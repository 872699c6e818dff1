/*
 * Reads the recording settings from shared preferences once, at construction. Numeric settings are
 * stored as strings and parsed with toInt.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

import android.content.SharedPreferences

public class InreverseOptions(preferences: SharedPreferences) {
    val shouldCountdown: Boolean = preferences.getBoolean("recording_countdown", true)
    val shouldBeep: Boolean = preferences.getBoolean("beep_switch", true)
    val minRecordingLength: Int = preferences.getString("min_recording_length", "5")?.toInt()?: 5
    val fragmentLength: Int = preferences.getString("fragment_length", "1")?.toInt()?: 1
    val fragmentCount: Int = preferences.getString("no_more_than", "6")?.toInt()?: 6
    /**
     * Converts seconds to samples. For example, 5 seconds times 44100 gives 220500.
     */
    public val minRecordingLengthInSamples: Int = minRecordingLength * InreverseAudioConstants.SAMPLE_RATE
}
