package com.jalvara.inreverse2.ui.main.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the game screens. Saved view state is never restored, since each screen is rebuilt from
 * its view model.
 */
public abstract class NonRestoringGameFragmentBase extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(null);
    }

    /**
     * Starts the animation-list that the players' picture has as its background.
     */
    protected void animateDudes(View dudes) {
        ((AnimationDrawable) dudes.getBackground()).start();
    }
}
