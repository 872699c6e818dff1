/*
 * Holds one recorded game: host audio, per-guest audio chunks, a name, its origin, a file path and
 * a creation time. Both constructors give the session a random UUID sessionId. The preview,
 * duration and guest-record methods read hostRecord.hostAudio or guestAudio directly, so those
 * fields must be filled before these methods are called.
 */
package com.jalvara.inreverse2.ui.main;

import com.jalvara.inreverse2.AudioUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class GameSession {
    /**
     * Set to true by GameManager.saveGameSession.
     */
    public boolean saved;

    public HostRecord hostRecord;
    public ArrayList<short[]> guestAudio;
    public String name;
    public String sessionId;
    public String receivedFrom;
    public String filePath;
    /**
     * Captured when the object is created, and used by displayName() when name is null.
     */
    public Date date = new Date();

    public GameSession() {
    sessionId = UUID.randomUUID().toString();
  }

    public GameSession(HostRecord hostRecord) {
        this.hostRecord = hostRecord;

        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Samples 64 evenly spaced values from hostAudio with step length / 64. For example, a length
     * of 640 gives step 10 and reads indices 0, 10, …, 630. Below 64 samples the step is 0, so all
     * 64 entries repeat sample 0. An empty hostAudio makes maxValue -1 and the read throws.
     */
    public short[] getWaveFormPreview() {
        int WAVEFORM_LENGTH = 64;
        short[] waveFormData = new short[WAVEFORM_LENGTH];
        int waveFormDataIndex = 0;
        int increment = hostRecord.hostAudio.length / WAVEFORM_LENGTH;
        int maxValue = hostRecord.hostAudio.length - 1;
        for (int i = 0; i < WAVEFORM_LENGTH; i++) {
            // Math.min caps the index at the last sample.
            waveFormData[waveFormDataIndex++] = hostRecord.hostAudio[Math.min(maxValue, increment * i)];
        }
        return waveFormData;
    }

    /**
     * Uses the same 64-point sampling as getWaveFormPreview but reads from the array returned by
     * AudioUtils.reverseTrack. The step and bound are still computed from the original hostAudio
     * length.
     */
    public short[] getReversedWaveFormPreview() {
        int WAVEFORM_LENGTH = 64;
        short[] waveFormData = new short[WAVEFORM_LENGTH];
        int waveFormDataIndex = 0;
        short[] reversedAudio = AudioUtils.reverseTrack(hostRecord.hostAudio);
        int increment = hostRecord.hostAudio.length / WAVEFORM_LENGTH;
        int maxValue = hostRecord.hostAudio.length - 1;
        for (int i = 0; i < WAVEFORM_LENGTH; i++) {
            waveFormData[waveFormDataIndex++] = reversedAudio[Math.min(maxValue, increment * i)];
        }
        return waveFormData;
    }

    /**
     * First pass sizes the output. Second pass copies each chunk at a running offset: chunks of 3
     * and 2 samples land at offsets 0 and 3, giving 5 samples. The concatenation then goes to
     * AudioUtils.reverseTrack. A null guestAudio throws, while an empty list passes a zero-length
     * array.
     */
    public short[] getFullReversedGuestRecord() {
        int recordLength = 0;
        for (int i = 0; i < guestAudio.size(); i++) {
            recordLength += guestAudio.get(i).length;
        }
        short[] record = new short[recordLength];
        int currentIndex = 0;
        for (int j = 0; j < guestAudio.size(); j++) {
            System.arraycopy(guestAudio.get(j), 0, record, currentIndex, guestAudio.get(j).length);
            currentIndex += guestAudio.get(j).length;
        }
        return AudioUtils.reverseTrack(record);
    }

    public String displayName() {
        if (name == null) return date.toString();

        return name;
    }

    /**
     * Integer division truncates to whole seconds, so a length of 2.5 × SAMPLERATE reports 2
     * seconds.
     */
    public String hostRecordDuration() {
        return AudioUtils.timeStringFromSeconds(hostRecord.hostAudio.length / AudioUtils.SAMPLERATE);
    }
}
