/*
 * Drives StateManager through two registered pages on a bare activity holding a text view and an
 * initially invisible view. goTo for the first state enters it at once and applies its string
 * resource. goTo for a later state runs the transition callback first and enters the new state
 * only once the transition delay has elapsed on the main looper. A shared log records the order of
 * entries and transitions, and the final checks show that the second page leaves the circles view
 * fully visible.
 */
package com.jalvara.inreverse2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

    @Test
    public void firstPageShowsAtOnceLaterPagesAfterTheTransition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The views get the ids that the pages' resource maps refer to, so State can find them in
        // the activity.
        LinearLayout layout = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(R.id.top_textview);
        View circles = new View(activity);
        circles.setId(R.id.circles);
        // Starts invisible, so the final assertions show that entering the second page made it
        // visible.
        circles.setVisibility(View.INVISIBLE);
        layout.addView(text);
        layout.addView(circles);
        activity.setContentView(layout);

        List<String> log = new ArrayList<>();
        Map<Integer, Integer> first = new HashMap<>();
        first.put(R.id.top_textview, R.string.howto_top_1);
        Map<Integer, Integer> second = new HashMap<>();
        second.put(R.id.top_textview, R.string.howto_top_2);
        // The circles view gets -1 instead of a string resource; the end of the test expects it
        // shown at full alpha.
        second.put(R.id.circles, -1);
        StateManager stateManager = new StateManager();
        stateManager.registerState(1, page(activity, first, "enter 1", log));
        stateManager.registerState(2, page(activity, second, "enter 2", log));
        // The callback only logs, so the log shows when the transition runs relative to each enter
        // call.
        stateManager.setTransition(() -> log.add("transition"), 500);

        stateManager.goTo(1);
        assertEquals(List.of("enter 1"), log);
        assertEquals(activity.getString(R.string.howto_top_1), text.getText().toString());
        // Let the page's fade-in finish: Robolectric runs an animation to its end in one go.
        shadowOf(getMainLooper()).idle();

        stateManager.goTo(2);
        // The transition callback ran inside goTo, but entering page two is deferred.
        assertEquals(List.of("enter 1", "transition"), log);
        // After 499 ms of the 500 ms delay nothing has been entered and the text still shows page
        // one, which proves the entry is not early.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(List.of("enter 1", "transition"), log);
        assertEquals(activity.getString(R.string.howto_top_1), text.getText().toString());
        // The last millisecond reaches the 500 ms delay, so the deferred entry runs and the second
        // page's text is applied.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("enter 1", "transition", "enter 2"), log);
        assertEquals(activity.getString(R.string.howto_top_2), text.getText().toString());
        // A further 600 ms lets the second page's fade-in finish before visibility and alpha are
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, circles.getVisibility());
        assertEquals(1f, circles.getAlpha(), 0f);
    }

    /**
     * Builds an anonymous State whose enter only appends its name to the log, so the log records
     * when StateManager enters each state.
     */
    private static State page(Activity activity, Map<Integer, Integer> resources, String name, List<String> log) {
        return new State(activity, resources) {
            @Override
            public void enter() {
                log.add(name);
            }
        };
    }
}
