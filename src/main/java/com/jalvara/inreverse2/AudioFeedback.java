/*
 * Names each kind of sound cue the app can ask to play.
 */
package com.jalvara.inreverse2;

public enum AudioFeedback {
    NONE, CLICK_SMALL, CLICK_BIG, BEEP, FINAL, SWOOSH, ERROR, RECORD_BUTTON;


}
