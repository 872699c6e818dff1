/*
 * Fixed audio parameters: mono 16-bit PCM at 44100 samples per second. SAMPLE_RATE also turns
 * seconds into sample counts.
 */
package com.jalvara.inreverse2.ui.main.ui.viewmodels

public object InreverseAudioConstants {
    const val CHANNELCONFIG_OUT = android.media.AudioFormat.CHANNEL_OUT_MONO
    const val AUDIO_FORMAT = android.media.AudioFormat.ENCODING_PCM_16BIT
    const val SAMPLE_RATE = 44100
    const val NUMBER_OF_CHANNELS = 1
    const val InreverseFileExtension = "inreverse"
}
