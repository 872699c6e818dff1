package com.jalvara.inreverse2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvara.inreverse2.Utils.ViewStaticMethods;

import java.util.Map;

/**
 * One page of a StateManager. Its map pairs a view id with the string or drawable that view shows
 * on this page; -1 only shows the view. enter() runs once the views are set.
 */
public abstract class State {

    private final Activity activity;
    private final Map<Integer, Integer> resources;

    public State(Activity activity, Map<Integer, Integer> resources) {
        this.activity = activity;
        this.resources = resources;
    }

    public abstract void enter();

    void show() {
        for (Map.Entry<Integer, Integer> entry : resources.entrySet()) {
            View view = activity.findViewById(entry.getKey());
            int resource = entry.getValue();
            if (resource != -1) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(resource);
                } else {
                    view.setBackgroundResource(resource);
                }
            }
            ViewStaticMethods.fadeIn(view);
        }
        enter();
    }
}
