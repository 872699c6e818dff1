/*
 * Codes carried by InreverseException and MicrophoneStatus. NoException is MicrophoneStatus's
 * default, and writeToDisk raises NotEnoughSpace for any IOException.
 */
package com.jalvara.inreverse2.ui.main;

public enum InreverseExceptionCode {
    NoException,
    NotEnoughSpace,
    RecordTooShort,
    GameAlreadySaved,
    RecordTooLong,
    FailedToSave,
    NotSupportedBitRate,
    NotSupportedAudioSource,
    AudioNotInitialized,
    AudioTrackFailedToInitialize
}
