package com.jalvara.inreverse2;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone for Robolectric's AudioRecord: every recording the app opens hears the given
 * sound at once, then waits, as a quiet room would, until the app stops it.
 */
final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final Microphone INSTANCE = new Microphone();
    private volatile short[] sound = new short[0];
    private AudioRecord record;
    private int position;
    private volatile boolean heard;

    /** From now on every recording hears this sound. */
    static void hears(short[] sound) {
        INSTANCE.sound = sound;
        INSTANCE.heard = false;
        ShadowAudioRecord.setSourceProvider(INSTANCE::forRecord);
    }

    /** The recording the app last read from. */
    static AudioRecord record() {
        return INSTANCE.record;
    }

    /** True once the current recording has taken in the whole sound. */
    static boolean heardItAll() {
        return INSTANCE.heard;
    }

    /**
     * Quiet noise (even entries) and a 200 Hz tone (odd entries), each lasting the given seconds.
     * The noise crosses zero on every sample, so AudioUtils takes it for a pause.
     */
    static short[] sound(double... seconds) {
        int length = 0;
        for (double s : seconds) {
            length += (int) (s * AudioUtils.SAMPLERATE);
        }
        short[] samples = new short[length];
        int at = 0;
        for (int part = 0; part < seconds.length; part++) {
            for (int i = 0; i < (int) (seconds[part] * AudioUtils.SAMPLERATE); i++, at++) {
                samples[at] = part % 2 == 0
                        ? (short) (i % 2 == 0 ? 5 : -5)
                        : (short) (10000 * Math.sin(2 * Math.PI * 200 * i / AudioUtils.SAMPLERATE));
            }
        }
        return samples;
    }

    private synchronized Microphone forRecord(AudioRecord audioRecord) {
        if (audioRecord != record) {
            record = audioRecord;
            position = 0;
            heard = false;
        }
        return this;
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        if (position < sound.length) {
            int count = Math.min(size, sound.length - position);
            System.arraycopy(sound, position, buffer, offset, count);
            position += count;
            return count;
        }
        heard = true;
        long deadline = System.currentTimeMillis() + 10_000;
        while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                break;
            }
        }
        return 0;
    }
}
