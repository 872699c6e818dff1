/*
 * Tests, under Robolectric, the AudioUtils helpers that trim, split, cut out, reverse and draw a
 * 44100 Hz track, plus the splits that AudioManager keeps. Test tracks come from Microphone.sound,
 * and the expected sample positions are worked out from their seconds. Split points are sample
 * offsets in descending order, and getFragment counts fragments from the end of the track, so the
 * two must agree for the fragments to cover the track.
 */
package com.jalvara.inreverse2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Trimming the quiet ends of a recording and splitting it into fragments at its pauses. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {
    /**
     * 441 samples is 10 ms at 44100 Hz, so one second is 100 windows.
     */
    private static final int WINDOW = 441;
    /** Four parts of tone with pauses in the middles at 2.25, 4.25 and 6.25 seconds. */
    private static final short[] PHRASE = Microphone.sound(0.5, 1.5, 0.5, 1.5, 0.5, 1.5, 0.5, 1.5, 0.5);

    @Test
    public void cutAudioEndsTrimsQuietEndsToTenWindowsAroundTheSound() {
        short[] recording = Microphone.sound(1, 2, 1);
        // 8820 samples is 0.2 s at 44100 Hz, the loud run that the null case below lacks.
        short[] trimmed = AudioUtils.cutAudioEnds(recording, AudioUtils.SAMPLERATE, 20, 8820);

        // The tone runs from window 100 to 300; the cut keeps from window 90 to 309.
        assertArrayEquals(Arrays.copyOfRange(recording, 90 * WINDOW, 309 * WINDOW), trimmed);
        assertNull("no loud run of 0.2 s", AudioUtils.cutAudioEnds(Microphone.sound(1, 0.1, 1), AudioUtils.SAMPLERATE, 20, 8820));
        assertNull("empty", AudioUtils.cutAudioEnds(new short[0], AudioUtils.SAMPLERATE, 20, 8820));
    }

    @Test
    public void splitAudioCutsAtPauseMiddlesInDescendingOrder() {
        // 1000 is the minimum fragment length in milliseconds (the length test compares it times
        // 44.1 samples) and 6 is the largest number of fragments.
        List<Integer> splits = AudioUtils.splitAudio(PHRASE, 1000, 6);

        // The pauses at the very start and end are closer than a second to the track's ends.
        assertEquals(3, splits.size());
        double[] expected = {6.25, 4.25, 2.25};
        for (int i = 0; i < 3; i++) {
            // The first split is expected near 6.25 * 44100 = 275625 samples, within 0.05 * 44100
            // = 2205 samples, which is 50 ms.
            assertEquals(expected[i] * 44100, splits.get(i), 0.05 * 44100);
        }
    }

    @Test
    public void splitAudioKeepsFragmentsNoShorterThanMinLengthAndNoMoreThanCount() {
        // Each pair is a minimum length in ms and a largest count, matched with the fragment count
        // expected at the same index. With a 3000 ms minimum, three pieces would need 9 s, more
        // than the 8.5 s phrase. A count of 1 leaves the track unsplit.
        int[][] minLengthAndCount = {{1000, 3}, {1000, 2}, {3000, 6}, {1000, 1}};
        int[] fragments = {2, 2, 2, 1};
        for (int c = 0; c < minLengthAndCount.length; c++) {
            ArrayList<Integer> splits = AudioUtils.splitAudio(PHRASE, minLengthAndCount[c][0], minLengthAndCount[c][1]);
            assertEquals(fragments[c], splits.size() + 1);
            for (int n = 0; n <= splits.size(); n++) {
                // A 1000 ms minimum means at least 44100 samples in every fragment, the last one
                // included.
                assertTrue(AudioUtils.getFragment(PHRASE, splits, n).length >= minLengthAndCount[c][0] * 44.1);
            }
        }
    }

    @Test
    public void getFragmentStartsFromTheEndSoTheFragmentsInReverseRebuildTheTrack() {
        short[] track = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // The splits 6 and 3 are descending. Fragment 0 is indexes 6 to 9, fragment 1 is 3 to 5
        // and fragment 2 is 0 to 2, so fragments 2, 1 and 0 in that order rebuild the track.
        ArrayList<Integer> splits = new ArrayList<>(Arrays.asList(6, 3));

        assertArrayEquals(new short[]{6, 7, 8, 9}, AudioUtils.getFragment(track, splits, 0));
        assertArrayEquals(new short[]{3, 4, 5}, AudioUtils.getFragment(track, splits, 1));
        assertArrayEquals(new short[]{0, 1, 2}, AudioUtils.getFragment(track, splits, 2));
        assertArrayEquals(new short[]{9, 8, 7, 6, 5}, AudioUtils.reverseTrack(new short[]{5, 6, 7, 8, 9}));
    }

    @Test
    public void audioManagerKeepsTheSplitsInTheDescendingOrderThatGetFragmentTakes() {
        // The test expects the second argument, 1, to give the same splits as a 1000 ms minimum.
        // Four fragments are the three splits plus one.
        AudioManager manager = new AudioManager(PHRASE, 1, 6);

        assertEquals(4, manager.nFragments());
        assertEquals(AudioUtils.splitAudio(PHRASE, 1000, 6), ReflectionHelpers.getField(manager, "splits"));
    }

    @Test
    public void drawAudioKeepsALongTrackInsideTheCanvas() {
        RectF bounds = new RectF();
        // Overriding drawPath keeps the bounds of the path drawn; if drawAudio draws more than one
        // path, only the last one's bounds remain.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(bounds, true);
            }
        };
        // 50 seconds of tone is 2205000 samples on a 1000-pixel-wide canvas. The path must start
        // at or after x = 0 and end within a pixel of the right edge.
        AudioUtils.drawAudio(Microphone.sound(0, 50), canvas, new Paint());

        assertTrue(bounds.left >= 0);
        assertEquals(1000, bounds.right, 1);
    }

    @Test
    public void defaultSplitAudioSpacesSplitsEvenlyWhereThereAreNoPauses() {
        short[] tenSeconds = Microphone.sound(0, 10);
        // Ten seconds of unbroken tone has no pause to split at, so splitAudio returns no split.
        assertEquals(0, AudioUtils.splitAudio(tenSeconds, 1000, 6).size());

        // Ten seconds is 441000 samples. Two fragments split at the middle, 220500. Six fragments
        // split every 441000 / 6 = 73500 samples, listed in descending order.
        assertEquals(Arrays.asList(220500), AudioUtils.defaultSplitAudio(tenSeconds, 1000, 2));
        assertEquals(Arrays.asList(367500, 294000, 220500, 147000, 73500), AudioUtils.defaultSplitAudio(tenSeconds, 1000, 6));
        // Four-second pieces: only two fit into ten seconds.
        assertEquals(Arrays.asList(176400), AudioUtils.defaultSplitAudio(tenSeconds, 4000, 6));
    }
}
