/*
 * Records mono PCM audio into a fixed buffer sized for trackMaxLength seconds and hands the
 * trimmed take to a listener. recordStart opens an AudioRecord, preferring the voice recognition
 * source, then a background thread reads chunks into the shared track array and reports elapsed
 * whole seconds. recordStop clears the recording flag, which ends that loop. The listener must be
 * set before recordStart, and LengthChanged and RecordingStopped run on the reader thread.
 */
package com.jalvara.inreverse2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalvara.inreverse2.ui.main.InreverseException;
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode;

import java.util.Arrays;

public class AudioRecordWrapper {
    private final String TAG = "AudioRecordWrapper";
    private final int CHANNELCONFIG_IN = AudioFormat.CHANNEL_IN_MONO;

    private AudioRecord audioRecord;
    private short[] track;

    private OnLengthChangeListener listener;

    private short range;
    private int trackLength;
    private int sampleRate = AudioUtils.SAMPLERATE;
    /**
     * Fewest samples that must be captured before recordStop will end a take; 4410 is a tenth of a
     * second at 44100 Hz.
     */
    private int minRecLen = 4410;
    /**
     * Ten times the platform minimum; it stays negative if getMinBufferSize reports an error.
     */
    private int internalBufferSize;
    private int minInternalBufferSize;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int trackMaxLength = 90;
    /**
     * Capacity of track in samples, sampleRate times trackMaxLength, e.g. 44100 × 90 = 3,969,000.
     */
    private int maxTrackLength;
    private boolean recording = false;
    public int tag = 0;

    public interface OnLengthChangeListener {
        void LengthChanged(int length);

        void RecordingStarted();

        void RecordingStopped(short[] track);
    }

    public AudioRecordWrapper() {
        minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNELCONFIG_IN, audioFormat);
        internalBufferSize = minInternalBufferSize * 10;
        maxTrackLength = sampleRate * trackMaxLength;
        track = new short[maxTrackLength];
        Arrays.fill(track, (short) 0);
    }

    public AudioRecordWrapper(int sampleRate, int audioFormat, int trackMaxLength) {
        this.sampleRate = sampleRate;
        this.audioFormat = audioFormat;
        this.trackMaxLength = trackMaxLength;

        minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNELCONFIG_IN, audioFormat);
        internalBufferSize = minInternalBufferSize * 10;
        maxTrackLength = sampleRate * this.trackMaxLength;
        track = new short[maxTrackLength];
        Arrays.fill(track, (short) 0);
    }

    public void recordStart() throws InreverseException {
        // getMinBufferSize returns a negative error code for an unsupported rate or format, and
        // multiplying by ten keeps it negative.
        if (internalBufferSize <= 0) {
            throw new InreverseException(InreverseExceptionCode.NotSupportedBitRate);
        }

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                sampleRate,
                CHANNELCONFIG_IN,
                audioFormat,
                internalBufferSize);
        // Fall back to the plain microphone when the voice recognition source is unavailable
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    CHANNELCONFIG_IN,
                    audioFormat,
                    internalBufferSize);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            throw new InreverseException(InreverseExceptionCode.NotSupportedAudioSource);

        listener.RecordingStarted();

        audioRecord.startRecording();
        recording = true;
        range = 0;
        new Thread(new Runnable() {
            public void run() {
                // Each take overwrites track from index 0; older samples past the new length stay
                // in the array but are never copied out.
                trackLength = 0;

                while (recording) {
                    // Reads at most one minimum-buffer chunk per pass, placed right after the
                    // samples already held.
                    int length = audioRecord.read(track, trackLength, minInternalBufferSize);

                    // Zero or an error code, such as a full track, ends the loop and releases the
                    // recorder, since recordStop then finds recording over. RecordingStopped still
                    // fires.
                    if (length <= 0) {
                        recording = false;
                        audioRecord.release();
                        break;
                    }

                    trackLength += length;
                    // Whole seconds by integer division, e.g. 66150 samples at 44100 Hz gives 1.
                    listener.LengthChanged(trackLength / sampleRate);
                }

                // Reached after either way of stopping, passing a copy trimmed by cutEnds.
                listener.RecordingStopped(getTrack());
            }
        }).start();

    }

    public void recordStop() {
        // A stop before minRecLen samples is ignored and capture continues; otherwise the reader
        // loop exits at its next check of the flag.
        if (recording && trackLength >= minRecLen) {
            recording = false;

            try {
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                    audioRecord.release();
                }
            } catch (Exception ex) {
            }
        }
    }

    private short[] getTrack() {
            // Copies only the captured prefix, so trimming never touches the shared buffer.
            return cutEnds(Arrays.copyOfRange(track, 0, trackLength));
    }

    public boolean isRecording() {
        return recording;
    }

    private short[] cutEnds(short[] track) {
        // Trims through AudioUtils, passing the rate, 20 and a fifth of a second of samples (8820
        // at 44100 Hz).
        short[] processedTrack = AudioUtils.cutAudioEnds(track, sampleRate, 20,sampleRate/5);

        // A null result keeps the untrimmed copy; otherwise trackLength shrinks to the trimmed
        // size.
        if (processedTrack == null) {
            return track;
        } else {
            trackLength = processedTrack.length;
            return processedTrack;
        }
    }

    public void setOnLengthChangeListener(OnLengthChangeListener listener) {
        this.listener = listener;
    }
}
