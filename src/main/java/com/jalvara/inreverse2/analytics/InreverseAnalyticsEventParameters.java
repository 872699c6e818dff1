/*
 * Supplies the parameter keys attached to analytics events, each constant holding one fixed
 * snake_case key.
 */
package com.jalvara.inreverse2.analytics;

public enum InreverseAnalyticsEventParameters {
    HOST_RECORDING_LEN("host_recording_len"),
    HOST_RECORDING_FRAGMENT_COUNT("host_recording_fragment_count"),
    GAME_CANCELLED_SCREEN("game_cancelled_screen"),
    GAME_STAGE("game_stage"),
    GAME_STAGE_TIME("game_stage_time"),
    GUEST_FRAGMENT_TIME_ELAPSED("guest_fragment_time_elapsed"),
    GAME_EXCEPTION_THROWN("game_exception_thrown");

    private final String stringValue;

    InreverseAnalyticsEventParameters(final String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the stored key rather than the constant name, so concatenation or logging yields
     * text such as game_stage_time.
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
