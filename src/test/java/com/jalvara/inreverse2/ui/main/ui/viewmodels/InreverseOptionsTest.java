/*
 * Checks InreverseOptions: the defaults when nothing is stored, then the stored values. Numeric
 * settings are stored as strings and read back as ints, and the minimum length is also given in
 * samples at 44100 per second.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InreverseOptionsTest {

    @Test
    public void defaultsUntilSetThenTheStoredValues() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        InreverseOptions defaults = new InreverseOptions(preferences);
        assertTrue(defaults.getShouldCountdown());
        assertTrue(defaults.getShouldBeep());
        assertEquals(5, defaults.getMinRecordingLength());
        assertEquals(1, defaults.getFragmentLength());
        assertEquals(6, defaults.getFragmentCount());
        // Five seconds times 44100 samples per second.
        assertEquals(5 * 44100, defaults.getMinRecordingLengthInSamples());

        // The lengths are written as strings, as a preference screen stores them, and must still
        // parse to the numbers below. "no_more_than" is read as the fragment count.
        preferences.edit()
                .putBoolean("recording_countdown", false)
                .putBoolean("beep_switch", false)
                .putString("min_recording_length", "3")
                .putString("fragment_length", "2")
                .putString("no_more_than", "4")
                .commit();
        InreverseOptions stored = new InreverseOptions(preferences);
        assertFalse(stored.getShouldCountdown());
        assertFalse(stored.getShouldBeep());
        assertEquals(3, stored.getMinRecordingLength());
        assertEquals(2, stored.getFragmentLength());
        assertEquals(4, stored.getFragmentCount());
        assertEquals(3 * 44100, stored.getMinRecordingLengthInSamples());
    }
}
