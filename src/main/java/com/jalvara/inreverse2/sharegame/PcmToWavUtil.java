package com.jalvara.inreverse2.sharegame;

public class PcmToWavUtil {

    /**
     * Returns a byte[] header of a canonical wave file that contains format and data chunks.
     *
     * @param totalAudioLen The length of the total audio.
     * @param channelCount  The count of audio channels.
     * @param sampleRate    The sample rate of the audio (in samples per second).
     * @param bitsPerSample The number of bits per sample a single channel of audio (usually 16 bits).
     * @return Byte[] header Description: 'RIFF' - 4 bytes, Chunk Size (little endian, data size + 36) - 4 bytes, Format ('WAVE') - 4 bytes, 'fmt ' - 4 bytes, Sub-chunk Size (16 for PCM) - 4 bytes, Audio Format (PCM = 1) - 2 bytes, Channel Count (MONO = 1, STEREO = 2) - 2 bytes, Sample Rate - 4 bytes, Byte Rate (SampleRate * NumChannels * BitsPerSample / 8) - 4 bytes, Block Align (NumChannels * BitsPerSample / 8) - 2 bytes, Bits Per Sample - 2 bytes, 'data' - 4 bytes, Data Size - 4 bytes
     */
    public static byte[] wavHeader(int totalAudioLen, int channelCount, int sampleRate, int bitsPerSample) {
        // This is the RIFF chunk size: the data length plus the 36 header bytes after this field
        // (44 - 8). For example, 1000 PCM bytes give 1036.
        long totalSize = totalAudioLen + 36;
        // For example, 44100 Hz, 2 channels and 16 bits give 44100 * 2 * 16 / 8 = 176400 bytes per
        // second.
        long byteRate = sampleRate * channelCount * bitsPerSample / 8;
        // This is the bytes per sample frame. For example, 2 channels at 16 bits give 4.
        int blockAlign = channelCount * bitsPerSample / 8;

        byte[] header = new byte[44];

        // 'RIFF' Chunk Size
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Multi-byte fields are little-endian, so the lowest byte goes first.
        header[4] = (byte) (totalSize & 0xff);
        header[5] = (byte) (totalSize >> 8 & 0xff);
        header[6] = (byte) (totalSize >> 16 & 0xff);
        header[7] = (byte) (totalSize >> 24 & 0xff);

        // Format
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // 'fmt ' Chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // Sub-chunk size (16 for PCM)
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        // Audio Format
        header[20] = 1;
        header[21] = 0;

        // Channel Count
        header[22] = (byte) channelCount;
        header[23] = (byte) 0;

        // Sample Rate
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) (sampleRate >> 8 & 0xff);
        header[26] = (byte) (sampleRate >> 16 & 0xff);
        header[27] = (byte) (sampleRate >> 24 & 0xff);

        // Byte Rate
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) (byteRate >> 8 & 0xff);
        header[30] = (byte) (byteRate >> 16 & 0xff);
        header[31] = (byte) (byteRate >> 24 & 0xff);

        // Block Align
        header[32] = (byte) blockAlign;
        header[33] = (byte) 0;

        // Bits Per Sample
        header[34] = (byte) bitsPerSample;
        header[35] = (byte) 0;

        // 'data' Chunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        // Data Size
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) (totalAudioLen >> 8 & 0xff);
        header[42] = (byte) (totalAudioLen >> 16 & 0xff);
        header[43] = (byte) (totalAudioLen >> 24 & 0xff);
        return header;
    }

    /**
     * pcmData is copied unchanged after the header. It must already be interleaved little-endian
     * samples that match channels and bitsPerSample. A null pcmData throws.
     */
    public static byte[] pcmToWav(byte[] pcmData, int channels, int sampleRate, int bitsPerSample) {
        // The result is always exactly pcmData.length + 44 bytes. Empty input gives a header-only
        // file with a data size of 0.
        byte[] retVal = new byte[pcmData.length + 44];
        byte[] header = wavHeader(pcmData.length, channels, sampleRate, bitsPerSample);
        System.arraycopy(header, 0, retVal, 0, header.length);
        System.arraycopy(pcmData, 0, retVal, header.length, pcmData.length);
        return retVal;
    }
}
