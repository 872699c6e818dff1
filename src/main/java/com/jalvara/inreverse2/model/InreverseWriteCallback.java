package com.jalvara.inreverse2.model;

/**
 * Save outcome: error is null on success, otherwise its text.
 */
public interface InreverseWriteCallback {
    void gameSaved(String error);
}
