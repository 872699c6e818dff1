/*
 * Holder for a host saved-game card that shows the title, date, sender, duration and a waveform,
 * and turns play, share and start-new taps into adapterCallback calls on the bound game.
 * updateWithGameObject must run before any tap or playback update, since those read the bound
 * game. Playback progress from the fragment drives the waveform progress and swaps the play button
 * for a stop button, and playbackStopped restores the play look. The long-press menu offers
 * rename, delete and share.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvara.inreverse2.FFTVisualizer;
import com.jalvara.inreverse2.R;
import com.jalvara.inreverse2.ui.main.savedgames.guestround.SavedGamesViewHolderPlaybackInterface;

public class SavedGamesViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, SavedGamesViewHolderPlaybackInterface {
    public TextView textView;
    public TextView dateTextView;
    /**
     * Set by the adapter on each bind; it receives every button tap.
     */
    public ISavedGamesViewHolderCallback adapterCallback;
    /**
     * Game last bound, read by the tap handlers and by playbackStopped.
     */
    private SavedGamePreview _gameObject;
    private TextView receivedFrom;
    private ConstraintLayout backgroundLayout;
    /// layout views
    private final FFTVisualizer hostVisualizer;
    private final Button shareGameButton;
    /**
     * Package-visible so the adapter can attach its menu-opening listener.
     */
    ImageButton infoButton;
    ImageButton playHostButton;
    private TextView recordDuration;

    public SavedGamesViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.cellTextView);
        infoButton = itemView.findViewById(R.id.infoButton);
        playHostButton = itemView.findViewById(R.id.playHostRecordButton);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        receivedFrom = itemView.findViewById(R.id.receivedFromText);
        backgroundLayout = itemView.findViewById(R.id.cell_background);
        shareGameButton = itemView.findViewById(R.id.shareGameButton);

        Button startNewGameButton = itemView.findViewById(R.id.startNewGame);
        hostVisualizer = itemView.findViewById(R.id.hostVisualizer);

        recordDuration = itemView.findViewById(R.id.record_duration);

        // Listeners are attached once per holder and read _gameObject at tap time, so they follow
        // whichever game is currently bound.
        shareGameButton.setOnClickListener(this::onShareGameClicked);
        startNewGameButton.setOnClickListener(this::onStartNewButton);
        playHostButton.setOnClickListener(this::onHostPlayClicked);
        // Builds this row's context menu when a long-press is not consumed.
        itemView.setOnCreateContextMenuListener(this);
    }

    public void updateWithGameObject(SavedGamePreview gameObject) {
        _gameObject = gameObject;
        shareGameButton.setVisibility(View.VISIBLE);
        recordDuration.setText(gameObject.recordDuration());

        if (gameObject.shouldPlayInReverse()) {
            playHostButton.setImageResource(R.drawable.saved_games_host_play_button_reverse_normal);
        } else {
            playHostButton.setImageResource(R.drawable.saved_games_host_play_button_normal);
        }
        short[] waveForm = gameObject.waveForm();
        hostVisualizer.updateWithFFT(waveForm);
        // layout
        if (gameObject.getName() != null && !gameObject.getName().isEmpty()) {
            // A named game shows its name with the date below; an unnamed one shows the date as
            // the title and hides the date line.
            textView.setText(gameObject.getName());
            dateTextView.setText(gameObject.formattedDate());
            dateTextView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(gameObject.formattedDate());
            dateTextView.setVisibility(View.GONE);
        }


        // The sender label shows only for games with a received-from value.
        if (gameObject.getReceivedFrom() != null) {
            receivedFrom.setVisibility(View.VISIBLE);
            receivedFrom.setText("RECEIVED FROM " + gameObject.getReceivedFrom());
        } else {
            receivedFrom.setVisibility(View.GONE);
        }

        /// if no guests show bottom round corners
        if (gameObject.getGuestPreviews().isEmpty()) {
            backgroundLayout.setBackgroundResource(R.drawable.saved_games_card_round_corners);
        } else {
            // With guests, only the top corners are rounded, since that game's guest rows follow
            // directly below in the adapter's flat list.
            backgroundLayout.setBackgroundResource(R.drawable.saved_games_card_round_top_corners);
        }

        // edge-case: set playbuttons to default state
        playbackStopped();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header uses the title shown on the card, whether name or date.
        menu.setHeaderTitle(textView.getText());
        menu.add(0, R.id.savedGamesContextMenuItemRenameSavedGame, 0, R.string.rename);
        menu.add(0, R.id.savedGamesContextMenuItemDeleteSavedGame, 0, R.string.delete);
        menu.add(0, R.id.savedGamesContextMenuItemShareSavedGame, 0, R.string.share);
    }

    public void onHostPlayClicked(View v) {
        adapterCallback.playHostRecord(_gameObject);
    }

    @Override
    public void updatePlaybackProgress(float progress) {
        // Each call moves the waveform marker and shows the stop image.
        hostVisualizer.setProgress(progress);
        playHostButton.setImageResource(R.drawable.saved_games_host_stop_button);
    }

    @Override
    public void playbackStopped() {

        Log.d(this.toString(), "playbackStopped: ");

        hostVisualizer.setProgress(0.0f);

        // Chooses the reverse or plain play image to match the game's playback direction.
        if (_gameObject.shouldPlayInReverse()) {
            playHostButton.setImageResource(R.drawable.saved_games_host_play_button_reverse);
        } else {
            playHostButton.setImageResource(R.drawable.saved_games_host_play_button);
        }
    }

    private void onStartNewButton(View v) {
        adapterCallback.startNewGame(_gameObject);
    }

    private void onShareGameClicked(View v) {
        adapterCallback.onShareGameClicked(_gameObject);
    }




}
