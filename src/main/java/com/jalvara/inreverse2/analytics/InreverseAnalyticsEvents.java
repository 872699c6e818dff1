/*
 * Names the analytics events the app can report, grouped into game progress, saved-game edits,
 * main screen state changes, audio and migration problems, and export or import; each constant
 * stores the event key that toString hands out.
 */
package com.jalvara.inreverse2.analytics;

public enum InreverseAnalyticsEvents {
    /**
     * Several keys differ from their constant names, as here with host_recording_done, so search
     * by the string when matching reported data.
     */
    HOST_RECORDING_COMPLETED("host_recording_done"),

    GAME_CANCELLED("game_cancelled"),

    GAME_STAGE_BEGIN("game_stage_begin"),

    GUEST_FRAGMENT_RECORDING_DONE("guest_fragment_recording_done"),

    GAME_FAILURE_TO_START_RECORDING("game_failure_to_start_recording"),

    GAME_RESTART_FROM_FINISH("game_restart_from_finish"), // New game round from finish
    GAME_VIEW_FROM_FINISH("game_view_from_finish"), // Saved from finish
    GAME_DELETED("game_deleted"),

    GAME_GUEST_ROUND_DELETED("game_guest_deleted"),
    GAME_GUEST_ROUND_RENAMED("game_guest_renamed"),
    GAME_RENAMED("game_renamed"),
    GAME_STARTED_FROM_SAVED("game_started_from_saved"),

    // Main Game Screen State changes
    GAME_STATE_INTRO("game_state_intro"),
    /**
     * The host state keys leave out the word host, giving game_state_record and
     * game_state_record_review.
     */
    GAME_STATE_HOST_RECORD("game_state_record"),
    GAME_STATE_HOST_RECORD_REVIEW("game_state_record_review"),
    GAME_STATE_PASS_TO_GUEST("game_state_pass_to_guest"),
    GAME_STATE_GUEST_LISTEN_HOST_FULL("game_state_guest_listen_host_full"),
    GAME_STATE_GUEST_LISTEN_FRAGMENT("game_state_guest_fragment"),
    GAME_STATE_GUEST_REVIEW_RESULT("game_state_guest_review_result"),
    GAME_STATE_GUEST_FINISH("game_state_finish"),
    GAME_STATE_FINISH_TO_SAVED_GAMES("game_state_opening_saved_games"),
    GAME_STATE_ERROR("game_state_error"),

    // App issue proxies
    GAME_AUDIO_INIT_EXCEPTION("game_audio_uninitialized_exception"),

    GAME_MIGRATION_SUCCESS("game_migration_success"),
    GAME_MIGRATION_EXCEPTION("game_migration_exception"),

    // Export and import of games
    GAME_EXPORT_AUDIO("game_export_audio"),
    GAME_EXPORT_GAME("game_export_game"),
    GAME_EXPORT_EXCEPTION("game_export_exception"),
    GAME_IMPORT_GAME("game_import_game"),
    GAME_IMPORT_EXCEPTION("game_import_exception");
    private final String stringValue;
    InreverseAnalyticsEvents(final String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns the stored key, not the enum name, so these values work wherever a string event name
     * is needed.
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
