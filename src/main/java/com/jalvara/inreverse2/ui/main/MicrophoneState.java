/*
 * Recording states. MicrophoneStatus keeps an EnumSet of them, so several can hold at once.
 */
package com.jalvara.inreverse2.ui.main;

public enum MicrophoneState {
    DEFAULT,
    RECORDING,
    RECORDING_STOPPED,
    MAX_REC_LEN_REACHED,
    MIN_REC_LEN_REACHED,
    RECORDING_PROCESSED,
    RECORDING_FAILED
}
