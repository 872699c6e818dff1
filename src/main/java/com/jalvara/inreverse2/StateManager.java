package com.jalvara.inreverse2;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Switches between registered pages. Leaving a page runs the transition first, and the next page
 * is shown once the transition's time has passed.
 */
public class StateManager {

    private final SparseArray<State> states = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable transition;
    private long transitionMillis;
    private State current;

    public void registerState(int id, State state) {
        states.put(id, state);
    }

    public void setTransition(Runnable transition, long millis) {
        this.transition = transition;
        this.transitionMillis = millis;
    }

    public void goTo(int id) {
        final State next = states.get(id);
        if (current == null || transition == null) {
            current = next;
            next.show();
            return;
        }
        current = next;
        transition.run();
        handler.postDelayed(next::show, transitionMillis);
    }
}
