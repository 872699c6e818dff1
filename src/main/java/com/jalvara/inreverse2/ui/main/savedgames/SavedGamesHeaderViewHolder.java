/*
 * Bare holder for the static saved-games header view; it keeps no references to child views.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SavedGamesHeaderViewHolder extends RecyclerView.ViewHolder  {
    public SavedGamesHeaderViewHolder(View view) {
        super(view);
    }
}
