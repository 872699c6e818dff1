/*
 * Binds one guest round row in the saved-games list and switches its look between playing and
 * stopped. updateWithGameObject must run on each bind: it resets the play icon, sets the title and
 * date, wires the play button to adapterCallback and picks the card shape from the row's position.
 * The playback methods only restyle the button and title, and a long press on the row builds a
 * rename, delete and share menu.
 */
package com.jalvara.inreverse2.ui.main.savedgames.guestround

import android.graphics.Color
import android.util.Log
import android.view.ContextMenu
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalvara.inreverse2.R
import com.jalvara.inreverse2.ui.main.savedgames.ISavedGamesViewHolderCallback
import com.jalvara.inreverse2.ui.main.savedgames.SavedGuestPreview

class GuestRoundViewHolder(row: View) :
        RecyclerView.ViewHolder(row),
        SavedGamesViewHolderPlaybackInterface, View.OnCreateContextMenuListener {

    val playButton = row.findViewById<ImageButton>(R.id.playbutton)
    val roundTitleTextView = row.findViewById<TextView>(R.id.guestRoundTitle)
    val roundDateTextView = row.findViewById<TextView>(R.id.guestRoundDate)
    val detailsButton: ImageButton = row.findViewById<ImageButton>(R.id.detailsButton)
    val separatorLine = row.findViewById<ImageView>(R.id.line_separator)
    val cellBackground = row.findViewById<LinearLayout>(R.id.background_layout)

    /**
     * Must be set before a play tap has any effect; while it is null, the safe call drops the tap.
     */
    var adapterCallback: ISavedGamesViewHolderCallback? = null

    /**
     * The progress value is only logged; every call switches to the stop icon and the highlight
     * title colour, so repeated calls are harmless.
     */
    override fun updatePlaybackProgress(progress: Float) {
        Log.d(this.toString(), "updatePlaybackProgress: $progress")
        playButton.setImageResource(R.drawable.saved_games_guest_small_stop_button_normal)
        roundTitleTextView.setTextColor(itemView.context.getColor(R.color.first_player_label_color))
    }

    override fun playbackStopped() {
        playButton.setImageResource(R.drawable.saved_games_guest_small_play_button_normal)
        roundTitleTextView.setTextColor(Color.WHITE)
        Log.d(this.toString(), "playbackStopped: ")
    }

    fun updateWithGameObject(guestPreview: SavedGuestPreview, lastInList: Boolean) {
        // Resets to the play icon because a recycled holder may still show the stop icon from a
        // previous row.
        playButton.setImageResource(R.drawable.saved_games_guest_small_play_button_normal)

        roundTitleTextView.text = guestPreview.displayName()

        // With no name the title already shows the date, so the date line is hidden rather than
        // showing it twice.
        if (guestPreview.name == null) {
            roundDateTextView.visibility = View.GONE
        } else {
            roundDateTextView.visibility = View.VISIBLE
            roundDateTextView.text = guestPreview.formattedDate()
        }

        playButton.setOnClickListener {
            adapterCallback?.playGuestRecord(guestPreview)
        }

        itemView.setOnCreateContextMenuListener(this)

        // The last row closes the card with rounded bottom corners and hides its separator;
        // INVISIBLE keeps the row height unchanged.
        if (lastInList) {
            cellBackground.setBackgroundResource(R.drawable.saved_games_guest_card_round_bottom_corners)
            separatorLine.visibility = View.INVISIBLE
        } else {
            cellBackground.setBackgroundResource(R.drawable.saved_games_guest_card_straight_corners)
            separatorLine.visibility = View.VISIBLE
        }
    }

    /**
     * The item ids let the hosting screen tell rename, delete and share apart; the header repeats
     * the title shown in the row.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu?.setHeaderTitle(roundTitleTextView.text)

        menu?.add(0, R.id.savedGamesContextMenuItemRenameSavedGame, 0, R.string.rename)
        menu?.add(0, R.id.savedGamesContextMenuItemDeleteSavedGame, 0, R.string.delete)
        menu?.add(0, R.id.savedGamesContextMenuItemShareSavedGame, 0, R.string.share)
    }
}
