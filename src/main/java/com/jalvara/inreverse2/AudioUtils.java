/*
 * Static helpers for 16-bit PCM audio held in short arrays at SAMPLERATE: reversing, drawing a
 * waveform, trimming quiet ends, aligning two takes and choosing split points. Most analysis first
 * reduces the signal to windows of SAMPLERATE / SAMPLESPERSECOND = 441 samples through
 * volumeSamples and zcrSamples. getPauses marks runs of windows that cross zero often but are
 * quiet relative to the mean volume. splitAudio turns the pause midpoints into descending split
 * positions, which getFragment uses to cut pieces numbered from the end of the track.
 */
package com.jalvara.inreverse2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AudioUtils {

    /**
     * Used by splitAudio as a share of the mean window volume, so 30 makes a window quiet when it
     * is below 0.3 of the mean.
     */
    public static final int VOL_THR = 30; // volume threshold in percents for which value is considered low enough
    /**
     * getPauses scales this to one window: 2 * 441 / 100 = 8 crossings.
     */
    public static final int ZCR_THR = 2; // zero crossing rate threshold per 100 samples
    public static final int MIN_PAUSE = 30; // minimal pause length
    public static final int MAX_LENGTH = 30;

    public static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int SAMPLERATE = 44100; // samples per second
    public static final int SAMPLESPERSECOND = 100; // number of measuring points in one second


    /**
     * Builds a new array where element i takes org[n - 1 - i]; an empty input gives an empty
     * result.
     */
    public static short[] reverseTrack(short[] org) {
        short[] res = new short[org.length];

        for (int i = 0; i < res.length; i++) {
            res[i] = org[res.length - i - 1];
        }
        return res;
    }


    /**
     * Scales the drawing so that the loudest absolute sample reaches the canvas edge.
     */
    public static void drawAudio(short[] shs, Canvas c, Paint p) {
        drawAudio(shs, c, p, audioRange(shs));
    }

    /**
     * Every 10th sample becomes a path point: x is proportional to the index, and y = h/2 -
     * s*h/(2*range), so +range lands at the top and -range at the bottom; a zero range returns
     * first so it is never a divisor.
     */
    public static void drawAudio(short[] shs, Canvas c, Paint p, short shortRange) {
        if (shortRange == 0) return;

        Path playerLine = new Path();
        int height = c.getHeight();
        int width = c.getWidth();
        playerLine.moveTo(0, c.getHeight()/2);

        for (int i = 0; i < shs.length; i += 10) {
            playerLine.lineTo((long) width * i / shs.length , -shs[i] * height / shortRange /2 + height/2);
        }
        playerLine.moveTo(0,  height/2);

        c.drawPath(playerLine, p);
    }

    /**
     * Peak absolute sample; an empty or all-zero track gives 0, which drawAudio treats as nothing
     * to draw.
     */
    public static short audioRange(short[] shs) {
        short shortRange = 0;
        for (short sh : shs) {
            if (Math.abs(sh) > shortRange) shortRange = (short)Math.abs(sh);
        }
        return shortRange;
    }

    /**
     * splits must be descending: fragment n runs from splits[n] up to splits[n-1], with the track
     * end for n = 0 and 0 for n = splits.size(). For length 1000 and splits [700, 300], n = 0
     * gives 700..1000 and n = 2 gives 0..300.
     */
    public static short[] getFragment(short[] shs, ArrayList<Integer> splits, int n) {
        int s, e;
        if (n == 0) s = shs.length; else s = splits.get(n - 1);
        if (n == splits.size()) e = 0; else e = splits.get(n);
        Log.d("Mylog", "getFragment: " +  shs.length + " " + s + " " + e);
        return Arrays.copyOfRange(shs, e, s);
    }

    /**
     * minCutTime is in samples, because it is divided by the window size. The scan looks for
     * minCutSamples consecutive windows at or above the threshold, first from the front and then
     * from the back. It returns null when the track is empty or no such run is found.
     */
    public static short[] cutAudioEnds(short[] shs, int sPerSecond, int percent, int minCutTime) {
        int interval = sPerSecond / SAMPLESPERSECOND;
        int[] vs = volumeSamples(shs, interval);
        int thr = mean(vs) * percent / 100;
        int highcnt = 0; // how many high enough values counted at the moment
        int minCutSamples = minCutTime / interval;
        int start = 0, end = vs.length - 1;
        // Checked before the scans, because they index vs[start] and vs[end].
        if (vs.length == 0) return null;

        while (highcnt < minCutSamples)  {
            if (start == end) return null;
            if (vs[start++] < thr) highcnt = 0;
            else highcnt++;
        }
        // The loop stops one past the loud run, so subtracting highcnt gives back the run's first
        // window, and 10 more windows add about 0.1 s of margin. With minCutTime 4410 (10 windows)
        // and a run starting at window 50, start becomes 60 - 10 - 10 = 40.
        start = max(0, start - highcnt - 10);
        highcnt = 0;
        while (highcnt < minCutSamples)  {
            if (vs[end--] < thr) highcnt = 0;
            else highcnt++;
            if (end == start) return null;
        }
        // Mirrors the front margin and is clamped to the last window.
        end = min(vs.length - 1, end + highcnt + 10);


        Log.d("Mylog", "cutAudioEnds: " + vs.length + " " + start + " " + end + " " + thr);
        Log.d("Mylog", "cutAudioEnds: " + vs[0] + " " + vs[1] + " " + vs[vs.length - 2] + " " + vs[vs.length - 1]);
        return Arrays.copyOfRange(shs, start * interval, end * interval);
    }


    /**
     * Tries every shift of shs1's volume curve from -l1 to l2-1 against shs2 and keeps the first
     * one with the smallest sum of squared differences. Each square is divided by 10000, so
     * differences under 100 add nothing. The result has shs2's length and holds shs1 moved by
     * bestShift windows: a shift of 3 puts shs1[0] at index 1323 and leaves zeros before it.
     */
    public static short[] alignTrack(short[] shs1, short[] shs2, int sps) {
        int bestShift = 0;
        int minDev = Integer.MAX_VALUE;
        int interval = sps / SAMPLESPERSECOND;
        int[] vs1 = volumeSamples(shs1, interval);
        int[] vs2 = volumeSamples(shs2, interval);
        int l1 = vs1.length;
        int l2 = vs2.length;

        for (int i = -l1; i < l2; i++) {
            int devi = 0;
            for (int j = 0; j < l2; j++) {
                int dev = getValue(vs2, j) - getValue(vs1, j - i); //difference in volume of the same samples
                devi += dev * dev / 10000;
            }
            if (devi < minDev) {
                minDev = devi;
                bestShift = i;
            }
        }

        //shifting shs1 by bestShift pieces of length interval:
        short[] res = new short[shs2.length];

        for (int i = 0; i < shs2.length; i++) {
            res[i] = getValue(shs1, i - bestShift * interval);
        }
        return res;
    }

    /**
     * Indices outside the array read as 0, so shifted parts count as silence.
     */
    static int getValue(int[] vs, int i) {return (i < 0 || i >= vs.length) ? 0 : vs[i]; }
    static short getValue(short[] shs, int i) {return (i < 0 || i >= shs.length) ? 0 : shs[i]; }

    /**
     * minLength is in milliseconds (500 gives 22050 samples), and 1323 samples is a minimum pause
     * of 3 windows. The list is reversed into the descending order that getFragment expects.
     */
    public static ArrayList<Integer> splitAudio(short[] shs, int minLength, int count) {
        ArrayList<Integer> res = splitAudio(getPauses(shs, SAMPLERATE, ZCR_THR, VOL_THR, 1323),
                shs.length, minLength * SAMPLERATE / 1000, count);

        Collections.reverse(res);
        return res;
    }

    /**
     * Makes even splits without pause analysis, using whole seconds of duration. A 12 s track with
     * minLength 2000 and count 3 widens each piece to 4 s, giving [352800, 176400]. A 5 s track
     * with the same settings lowers count to 2, giving [88200].
     */
    public static ArrayList<Integer> defaultSplitAudio(short[] shs, int minLength, int count) {
        int af = shs.length/ SAMPLERATE; // audio duration in seconds
        float minl = (float)minLength / 1000f;
        ArrayList<Integer> res;
        if (minl * count < af) {
            minl = (float) af / count;
        } else {
            count =  (int)(af/minl);
        }

            res = new ArrayList<>();
        for (int i = --count; i > 0; i--) {
            res.add((int)(minl * SAMPLERATE) * i);
        }
        return res;
    }

    /**
     * Sorts the caller's pauses by midpoint, then greedily keeps each midpoint that is at least
     * mindist past the last kept one (starting at 0) and at least mindist before the end. The
     * result is ascending and has fewer than count entries.
     */
    public static ArrayList<Integer> splitAudio(ArrayList<Pause> pauses, int audiolength, int mindist, int count) {
        ArrayList<Integer> ps = new ArrayList<>();
        ArrayList<Integer> splits = new ArrayList<>();

        Collections.sort(pauses, (p1, p2) -> p1.middle() - p2.middle());
        for (Pause p : pauses) { ps.add(p.middle()); }

        logArray("pauses", ps);

        while (true) {
            splits.clear();
            int prevs = 0;
            for (int i = 0; i < ps.size(); i++) {
                int s = ps.get(i);
                if (s - prevs < mindist || audiolength - s < mindist) continue;
                splits.add(s);
                Log.d("myLog", "split: " + audiolength + " " + s + " " + splits.size());


                prevs = s;
            }
            if (splits.size() < count) {
                logArray("splits", splits);
                return splits;
            }

            // At least count splits were kept, so (size + 1) / count is above 1 and the spacing
            // grows: mindist 22050 with 5 kept and count 4 becomes 33075.
            mindist = mindist * (splits.size() + 1) / count;
        }
    }

    static void logArray(String s, ArrayList<Integer> a) {
        String line = s + ":";
        for (int n : a) line += " " + n;
        Log.d("myLog", line);
    }

    /**
     * start and end are sample indices, and middle is their integer midpoint.
     */
    public static class Pause {
            public int start;
            public int end;

            Pause(int s, int e) {
                start = s;
                end = e;
            }

            public int middle() {return (start + end)/2;}
            public int length() {return end - start; }
    }



    /**
     * A pause begins at a window that is noisy (zcr above the threshold) but quiet (volume below
     * the threshold). It extends until minpausesize consecutive non-pause windows appear or the
     * data ends. end is the first window of that trailing run, and the pause is kept only if it is
     * longer than minpausesize windows.
     */
    public static ArrayList<Pause> getPauses(short[] org, int sps, int zthr, int vthr, int minpausesize) {
        ArrayList<Pause> pauses = new ArrayList<>();

        if (org.length < 2) return pauses;

        int interval = sps/ SAMPLESPERSECOND;
        zthr *= interval;
        zthr /= 100;
        minpausesize /= interval;

        int[] zcr_samples = zcrSamples(org, interval);
        int[] vol = volumeSamples(org, interval);
        // The percentage becomes an absolute level: with mean 1000 and vthr 30, windows under 300
        // count as quiet.
        vthr = mean(vol) * vthr / 100;

        for (int j = 0; j < zcr_samples.length; j++) {
            if (zcr_samples[j] > zthr && vol[j] < vthr) {
                int start = j;
                int lowcnt = 0; // how many non-pause values in a row counted at the moment
                while (true) {
                    j++;
                    if (j >= zcr_samples.length || lowcnt >= minpausesize) break;
                    if (zcr_samples[j] < zthr || vol[j] > vthr) lowcnt ++;
                    else lowcnt = 0;
                }
                int end = j - lowcnt;
                if (end - start > minpausesize)
                    pauses.add(new Pause(start * interval, end * interval));
            }
        }
        return pauses;
    }

    /**
     * Integer average; an empty array returns 1 rather than dividing by zero.
     */
    public static int mean(int[] vol) {
        int sum = 0;
        for (int i = 0; i < vol.length; i ++) {
            sum += vol[i];
        }
        return vol.length == 0 ? 1 : sum / vol.length;
    }

    /**
     * Only whole windows are counted: 1000 samples with interval 441 give 2 windows and drop the
     * last 118 samples.
     */
    static int[] zcrSamples(short[] org, int interval) {
        int[] res = new int[org.length/interval];
        for (int i = 0; i < res.length; i++) {
            res[i] = zcr(org, i * interval, (i + 1) * interval);
        }
        return res;
    }

    /**
     * Counts changes between positive and non-positive samples, so 0 is grouped with negatives.
     */
    static int zcr(short[] org, int s, int e) {
        int last_sign = org[s] > 0 ? 1 : 0;
        int cnt = 0;
        for (int i = s + 1; i < e; i++) {
            int current_sign = org[i] > 0 ? 1 : 0;
            if (current_sign != last_sign) cnt ++;
            last_sign = current_sign;
        }
        return cnt;
    }

    static int[] volumeSamples(short[] org, int interval) {
        int[] res = new int[org.length/interval];
        for (int i = 0; i < res.length; i++) {
            res[i] = volume(org, i * interval, (i + 1) * interval);
        }
        return res;
    }

    /**
     * Twice the mean absolute sample: a window alternating ±100 gives 200.
     */
    static int volume(short[] org, int s, int e) {
        int sum = 0;
        for (int i = s; i < e; i++) {
            sum += org[i] > 0 ? org[i] : -org[i];
        }
        return 2 * sum / (e - s);
    }
    /**
     * Integer division happens before the conversion to float, so 66150 samples give 1.0.
     */
    public static float trackLengthInSeconds(short[] shs) {
        return shs.length / SAMPLERATE;
    }

    /**
     * Whole minutes and leftover seconds, zero-padded: 125 gives "02:05".
     */
    public static String timeStringFromSeconds(int s) {
        int m = (int)Math.floor(s/60.);
        s -= m * 60;
        return String.format("%02d:%02d", m, s );
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }
}
