/*
 * Checks HostRecordingViewModel.processTrack against the stored settings. It rejects a missing or
 * too-short track with RecordTooShort. Otherwise it returns split points in samples, listed from
 * the end of the track backwards.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;

import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.InreverseException;
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** How the host's recording is judged and split, by the settings. */
@RunWith(RobolectricTestRunner.class)
public class HostRecordingViewModelTest {

    @Test
    public void recordingShorterThanTheMinimumLengthIsTooShort() throws Exception {
        short[] fourSeconds = tone(4);
        // Both a null track and four seconds fall short of the default five-second minimum.
        for (short[] track : Arrays.asList(null, fourSeconds)) {
            InreverseException tooShort = assertThrows(InreverseException.class, () -> new HostRecordingViewModel(new GameSession()).processTrack(track));
            assertEquals(InreverseExceptionCode.RecordTooShort, tooShort.code);
        }

        // commit writes synchronously, so a view model created afterwards already reads the new
        // three-second minimum.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("min_recording_length", "3").commit();
        // With the default one-second fragments, a four-second track splits at 3, 2 and 1 seconds.
        assertEquals(Arrays.asList(3 * 44100, 2 * 44100, 44100), new HostRecordingViewModel(new GameSession()).processTrack(fourSeconds));
    }

    @Test
    public void recordingWithoutPausesIsSplitEvenlyBySettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("fragment_length", "2").putString("no_more_than", "3").commit();

        // Two-second fragments would give six pieces of 12 seconds, but the cap of three gives
        // three equal four-second pieces, split at 8 and 4 seconds.
        assertEquals(Arrays.asList(8 * 44100, 4 * 44100), new HostRecordingViewModel(new GameSession()).processTrack(tone(12)));
    }

    private static short[] tone(int seconds) {
        short[] samples = new short[seconds * InreverseAudioConstants.SAMPLE_RATE];
        for (int i = 0; i < samples.length; i++) {
            // A steady 200 Hz sine with no silence, so the track has no pauses to split at.
            samples[i] = (short) (10000 * Math.sin(2 * Math.PI * 200 * i / InreverseAudioConstants.SAMPLE_RATE));
        }
        return samples;
    }
}
