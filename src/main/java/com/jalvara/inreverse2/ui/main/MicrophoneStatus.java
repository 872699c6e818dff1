/*
 * Snapshot of the microphone: a set of MicrophoneState values plus either a record length or an
 * InreverseExceptionCode. The length constructor sets the code to NoException, the error
 * constructor sets the length to 0, and the no-argument form is DEFAULT with length 0.
 */
package com.jalvara.inreverse2.ui.main;

import java.util.EnumSet;

public class MicrophoneStatus {
    public MicrophoneStatus(EnumSet<MicrophoneState> inState, int inLength) {
        micState = inState;
        recordLength = inLength;
        exceptionCode = InreverseExceptionCode.NoException;
    }

    public MicrophoneStatus(EnumSet<MicrophoneState> inState, InreverseExceptionCode inErrorCode) {
        micState = inState;
        recordLength = 0;
        exceptionCode = inErrorCode;
    }

    public MicrophoneStatus() {
        this(EnumSet.of(MicrophoneState.DEFAULT), 0);
    }

    public EnumSet<MicrophoneState> micState;
    public int recordLength;
    /**
     * The initializer runs first, and each constructor then assigns the field again.
     */
    public InreverseExceptionCode exceptionCode = InreverseExceptionCode.NoException;
}
