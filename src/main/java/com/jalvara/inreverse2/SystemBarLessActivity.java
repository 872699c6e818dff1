/*
 * Keeps the activity in immersive full screen by setting the system UI flags again on every resume
 * and whenever the window regains focus.
 */
package com.jalvara.inreverse2;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An AppCompat activity that hides the status and navigation bars whenever it has focus.
 */
public abstract class SystemBarLessActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemBars();
        }
    }

    @SuppressWarnings("deprecation")
    private void hideSystemBars() {
        // With sticky immersion a swipe shows the bars only briefly over the content, and the
        // layout flags keep content laid out full screen so it does not shift when they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
