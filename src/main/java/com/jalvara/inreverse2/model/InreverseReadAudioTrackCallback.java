package com.jalvara.inreverse2.model;

/**
 * Delivers decoded audio samples to the caller as shorts.
 */
public interface InreverseReadAudioTrackCallback {
    void onResult(short[] audio);
}
