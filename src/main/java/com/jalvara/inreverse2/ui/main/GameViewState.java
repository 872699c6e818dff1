/*
 * Lists the screens of a game in play order, and successor defines the single forward step out of
 * each one. GameViewModel.endState posts successor() of the stage just finished, so the declared
 * states and the switch below have to stay in agreement.
 */
package com.jalvara.inreverse2.ui.main;

import androidx.annotation.NonNull;

public enum GameViewState {
    INTRO(0),
    HOST_RECORD(1),
    HOST_RECORD_REVIEW(2),
    PASS_TO_GUEST(3),
    GUEST_LISTEN_HOST_FULL(4),
    GUEST_LISTEN_FRAGMENT(5),
    GUEST_REVIEW_RESULT(6),
    GUEST_FINISH(7),
    FINISH_TO_SAVED_GAMES(10),
    FAILURE(99);

    /**
     * Numeric code for each state. successor does not read it; the values skip 8 and 9 and use 99
     * for FAILURE.
     */
    public Integer stateValue;

    GameViewState(Integer stateValue){
        this.stateValue = stateValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "GameViewState{" +
                "stateValue=" + stateValue +
                '}';
    }

    /**
     * FAILURE maps to itself, so a failed game stays failed. FINISH_TO_SAVED_GAMES has no case and
     * falls to default, which returns null.
     */
    public GameViewState successor() {
        switch (this) {
            case INTRO:
                return HOST_RECORD;
            case HOST_RECORD:
                return HOST_RECORD_REVIEW;
            case HOST_RECORD_REVIEW:
                return PASS_TO_GUEST;
            case PASS_TO_GUEST:
                return GUEST_LISTEN_HOST_FULL;
            case GUEST_LISTEN_HOST_FULL:
                return GUEST_LISTEN_FRAGMENT;
            case GUEST_LISTEN_FRAGMENT:
                return GUEST_REVIEW_RESULT;
            case GUEST_REVIEW_RESULT:
                return GUEST_FINISH;
            case GUEST_FINISH:
                return FINISH_TO_SAVED_GAMES;
            case FAILURE:
                return FAILURE;
            default:
                return null;
        }
    }
}
