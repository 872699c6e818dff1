/*
 * Follows GameViewState.successor() from INTRO until it returns null and checks the full order of
 * screens in one game. FINISH_TO_SAVED_GAMES ends the chain, and FAILURE leads back to itself.
 */
package com.jalvara.inreverse2.ui.main;

import static com.jalvara.inreverse2.ui.main.GameViewState.FAILURE;
import static com.jalvara.inreverse2.ui.main.GameViewState.FINISH_TO_SAVED_GAMES;
import static com.jalvara.inreverse2.ui.main.GameViewState.INTRO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameViewStateTest {

    @Test
    public void successorsRunFromTheIntroThroughTheGuestRoundToTheSavedGames() {
        List<GameViewState> order = new ArrayList<>();
        // The loop ends only because FINISH_TO_SAVED_GAMES has no successor. Starting it from
        // FAILURE, which is its own successor, would never end.
        for (GameViewState state = INTRO; state != null; state = state.successor()) {
            order.add(state);
        }

        assertEquals(Arrays.asList(INTRO, GameViewState.HOST_RECORD, GameViewState.HOST_RECORD_REVIEW, GameViewState.PASS_TO_GUEST,
                GameViewState.GUEST_LISTEN_HOST_FULL, GameViewState.GUEST_LISTEN_FRAGMENT, GameViewState.GUEST_REVIEW_RESULT,
                GameViewState.GUEST_FINISH, FINISH_TO_SAVED_GAMES), order);
        assertNull(FINISH_TO_SAVED_GAMES.successor());
        assertEquals(FAILURE, FAILURE.successor());
    }
}
