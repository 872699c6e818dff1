/*
 * Abstract activity holding a StateManager, a Handler and a generateStates hook.
 */
package com.jalvara.inreverse2;

import android.os.Handler;

public abstract class BaseStateActivity extends SystemBarLessActivity {

    protected StateManager stateManager;
    protected abstract void generateStates();
    Handler h = new Handler();
}
