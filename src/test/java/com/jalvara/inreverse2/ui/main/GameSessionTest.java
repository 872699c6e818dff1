/*
 * Checks GameSession's derived audio: guest takes are joined in list order and reversed as a
 * whole, and the host waveform is reduced to 64 evenly spaced samples, forward and reversed.
 */
package com.jalvara.inreverse2.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

    @Test
    public void guestTakesAreJoinedInFragmentOrderThenReversedAsAWhole() {
        GameSession session = new GameSession();
        // The empty third take adds nothing, so {1,2,3} and {4,5} join to {1,2,3,4,5} and reverse
        // to {5,4,3,2,1}.
        session.guestAudio = new ArrayList<>(Arrays.asList(new short[]{1, 2, 3}, new short[]{4, 5}, new short[0]));

        assertArrayEquals(new short[]{5, 4, 3, 2, 1}, session.getFullReversedGuestRecord());
    }

    @Test
    public void previewsTakeSixtyFourEvenlySpacedSamplesForwardAndReversed() {
        short[] audio = new short[6400];
        for (int i = 0; i < audio.length; i++) {
            // Each sample holds its own index, so a preview value shows which position was
            // sampled.
            audio[i] = (short) i;
        }
        GameSession session = new GameSession(new HostRecord(audio, new Integer[0]));

        short[] preview = session.getWaveFormPreview();
        short[] reversed = session.getReversedWaveFormPreview();
        assertEquals(64, preview.length);
        for (int i = 0; i < 64; i++) {
            // 6400 / 64 gives a step of 100. Point i reads index 100·i, and the reversed preview
            // reads from the other end, 6399 − 100·i.
            assertEquals(100 * i, preview[i]);
            assertEquals(6399 - 100 * i, reversed[i]);
        }
        short[] threeSamplePreview = new GameSession(new HostRecord(new short[]{7, 8, 9}, new Integer[0])).getWaveFormPreview();
        short[] allFirst = new short[64];
        Arrays.fill(allFirst, (short) 7);
        // With fewer samples than points, every point falls on index 0, so all 64 values are the
        // first sample, 7.
        assertArrayEquals(allFirst, threeSamplePreview);
    }
}
