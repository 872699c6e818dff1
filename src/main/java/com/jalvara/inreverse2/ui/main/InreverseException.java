/*
 * Checked exception whose only payload is an InreverseExceptionCode; it sets no message or cause.
 */
package com.jalvara.inreverse2.ui.main;

public class InreverseException extends Exception{
    public InreverseExceptionCode code;

    public InreverseException(InreverseExceptionCode inCode) {
        code = inCode;
    }
}
