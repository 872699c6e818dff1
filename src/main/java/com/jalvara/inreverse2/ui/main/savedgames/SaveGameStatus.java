/*
 * Save result, success or failure, with an optional message.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

public enum SaveGameStatus {

    FAILED(0), SUCCESS(1);

    private Integer stateValue;
    public String errorString;

    SaveGameStatus(Integer states){
        stateValue = states;
    }

    /**
     * Stores the message on the shared enum constant, so it stays there until set again.
     */
    public SaveGameStatus errorString(String errorString) {
        this.errorString = errorString;
        return this;
    }

}
