/*
 * Adapter for a fixed header that always reports one row, inflates the saved-games header layout,
 * and binds nothing because the header carries no data.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.R;

public class SavedGamesHeaderAdapter extends RecyclerView.Adapter<SavedGamesHeaderViewHolder> {



    @NonNull
    @Override
    public SavedGamesHeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_games_header_layout, parent, false);
        return new SavedGamesHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SavedGamesHeaderViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Exactly one header row, independent of any game data.
        return 1;
    }
}
