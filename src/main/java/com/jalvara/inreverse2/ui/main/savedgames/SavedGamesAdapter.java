/*
 * Feeds the saved-games list by flattening each host game and its guest rounds into one list of
 * rows, choosing a card or guest-row layout per row, and binding each row. A long-press or an
 * info/details tap records the tapped row in position, and the context menu later reads it through
 * selectedGameSession. Button taps from the row holders come back through the callback methods and
 * are passed on to the click listener. gameIndex maps a game or guest-round id back to its row so
 * that single rows can be refreshed.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.ui.main.savedgames.guestround.GuestRoundViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SavedGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ISavedGamesViewHolderCallback {

    /**
     * Rows in display order, each SavedGamePreview followed by its guest previews; null until the
     * first updateSavedGames.
     */
    private List<Object> flatSavedGamesAndGuest;
    private Context context;
    private ArrayList<SavedGamePreview> modelArrayList;
    /**
     * Row of the last long-press or info/details tap, read by selectedGameSession.
     */
    private int position;

    /**
     * Returns the row recorded by the last long-press or info/details tap; updateSavedGames does
     * not reset position.
     */
    public Object selectedGameSession() {
        return flatSavedGamesAndGuest.get(position);
    }
    public void setPosition(int position) {
        this.position = position;
    }

    public SavedGamesAdapter(Context context, ArrayList<SavedGamePreview> modelArrayList, OnSavedGameClickListener clickListener) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.clickListener = clickListener;
    }

    /**
     * Rebuilds the flat list from scratch, e.g. games A (guests a1, a2) and B (no guests) give
     * rows A, a1, a2, B.
     */
    public void updateSavedGames(ArrayList<SavedGamePreview> updatedGames) {
        this.modelArrayList = updatedGames;

        flatSavedGamesAndGuest = new ArrayList<>();
        for (SavedGamePreview value : updatedGames) {
            flatSavedGamesAndGuest.add(value);
            flatSavedGamesAndGuest.addAll(value.getGuestPreviews());
        }

        // Full refresh, since rows may shift when guest counts change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Exact class match gives type 1 for a host game and 2 for anything else, which
        // onCreateViewHolder maps to a guest row.
        if (flatSavedGamesAndGuest.get(position).getClass().equals(SavedGamePreview.class)) {
            return 1;
        } else {
            return 2;
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.saved_games_card_layout, parent , false);

            return new SavedGamesViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.saved_games_guest_round_list_item, parent , false);

            return new GuestRoundViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object gameObject = flatSavedGamesAndGuest.get(position);
        // Branches on the holder's class rather than the view type; both follow getItemViewType
        // for the same position.
        if (viewHolder.getClass().equals(SavedGamesViewHolder.class)) {
            bindSavedGamesViewHolder((SavedGamesViewHolder) viewHolder, (SavedGamePreview) gameObject);
        } else {
            boolean isLastGuest;
            // A guest is last unless the next row is also a guest: with rows A, a1, a2, B, a1
            // gives false and a2 gives true, and a guest at the end of the list is last too.
            if (flatSavedGamesAndGuest.size() > position + 1 && flatSavedGamesAndGuest.get(position + 1).getClass().equals(SavedGuestPreview.class)) {
                isLastGuest = false;
            } else {
                isLastGuest = true;
            }
            bindGuestRoundViewHolder((GuestRoundViewHolder) viewHolder, (SavedGuestPreview) gameObject, isLastGuest);
        }
    }

    private void bindGuestRoundViewHolder(GuestRoundViewHolder guestRoundViewHolder,
                                          SavedGuestPreview gameObject,
                                          boolean isLastGuest) {
        // Set on every bind so a recycled holder points at this adapter.
        guestRoundViewHolder.setAdapterCallback(this);
        guestRoundViewHolder.updateWithGameObject(gameObject, isLastGuest);
        guestRoundViewHolder.itemView.setOnLongClickListener(v -> {
            setPosition(guestRoundViewHolder.getBindingAdapterPosition());
            // A row that is being removed or rebound has no position and opens no menu.
            return position == RecyclerView.NO_POSITION;
        });
        // Records the row and opens its context menu at the button, but only while the holder
        // still has an adapter position, so onContextItemSelected reads this row.
        guestRoundViewHolder.getDetailsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(guestRoundViewHolder.getBindingAdapterPosition());
                if (position != RecyclerView.NO_POSITION) {
                    v.showContextMenu(0, 0);
                }
            }
        });
    }

    public void bindSavedGamesViewHolder(SavedGamesViewHolder holder, SavedGamePreview gameObject) {
        // The holder's play, share and start-new taps land in the callback methods below.
        holder.adapterCallback = this;
        holder.updateWithGameObject(gameObject);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setPosition(holder.getBindingAdapterPosition());
                // Returning false lets the long click go on and open the context menu; a row that
                // is being removed or rebound has no position and opens none.
                return position == RecyclerView.NO_POSITION;
            }
        });
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPosition(holder.getBindingAdapterPosition());
                if (position != RecyclerView.NO_POSITION) {
                    v.showContextMenu(0, 0);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the long-press handler on recycle; the next bind installs a fresh one.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Before the first updateSavedGames the list is null and no rows show.
        if (flatSavedGamesAndGuest == null) {
            return 0;
        }
        return flatSavedGamesAndGuest.size();
    }

    /**
     * Linear scan that matches host rows by game id and guest rows by guest game id; the first
     * match wins.
     */
    public int gameIndex(String sessionId) {
        for (int i = 0; i < flatSavedGamesAndGuest.size(); i++) {
            Object item = flatSavedGamesAndGuest.get(i);

            if (item.getClass().equals(SavedGamePreview.class)) {
                SavedGamePreview gameSession = (SavedGamePreview) item;
                if (Objects.equals(gameSession.getGameId(), sessionId)) {
                    return i;
                }
            } else {
                SavedGuestPreview guestPreview = (SavedGuestPreview) item;
                if (Objects.equals(guestPreview.getGuestGameId(), sessionId)) {
                    return i;
                }
            }
        }

        // No match yields 0, the first row.
        return 0;
    }

    /**
     * Redraws only that game's card, found by its id.
     */
    public void gameSessionItemChanged(SavedGamePreview gamePreview) {

        int positionOfChangedGame = this.gameIndex(gamePreview.getGameId());

        notifyItemChanged(positionOfChangedGame);

    }

    /// ISavedGamesViewHolderCallback

    @Override
    public void playHostRecord(SavedGamePreview gameObject) {
        Log.d(this.toString(), "playHostRecord: " + gameObject.getGameId());
        clickListener.onPlayHostRecordClick(gameObject);
    }

    @Override
    public void playGuestRecord(SavedGuestPreview guestRound) {
        clickListener.onGuestRecordClick(guestRound);
    }

    @Override
    public void onShareGameClicked(SavedGamePreview gameObject) {
        clickListener.onShareGameClick(gameObject);
    }

    @Override
    public void startNewGame(SavedGamePreview gameObject) {
        clickListener.onStartNewGameClick(gameObject);
    }


    /**
     * Receives every row action forwarded by the callback methods; set once in the constructor.
     */
    private OnSavedGameClickListener clickListener;

}
