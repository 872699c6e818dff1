package com.jalvara.inreverse2.sharegame

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.jalvara.inreverse2.R

/**
 * Shows the game opened by ImportGameActivity: its title, host and length. It plays the host's
 * recording reversed with its progress, saves the game as a received one, and shows why a file
 * could not be opened. Everything goes through the activity's FileImportGameViewModel.
 */
class ImportGameFragment : Fragment() {

    companion object {
        private const val STATE_ERROR_MESSAGE = "errorMessage"
        private const val PROGRESS_STEPS = 1000
        private const val GAME_EXISTS_WARNING = "This game is already in your saved games"

        fun newInstance(): ImportGameFragment {
            return ImportGameFragment()
        }
    }

    /**
     * The activity's instance, which parses the file and keeps the game across recreation.
     */
    private val viewModel: FileImportGameViewModel by activityViewModels()

    /**
     * Set by ImportGameActivity before the fragment is added: true when the file arrived by
     * ACTION_SEND (shared from another app), false when it was opened with ACTION_VIEW.
     */
    var activityIntentSend = false

    // The error from displayError, or the one reported by the view model. Kept until the view
    // exists, since the activity may report it before.
    private var errorMessage: String? = null
    // Shown in errorText when there is no error: the game's id is saved already, or saving failed.
    private var warningMessage: String? = null
    private var gameAlreadyExists = false
    private var gameSaved = false

    private lateinit var gameTitle: TextView
    private lateinit var hostName: TextView
    private lateinit var duration: TextView
    private lateinit var playButton: ImageView
    private lateinit var progress: ProgressBar
    private lateinit var saveButton: Button
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (errorMessage == null) {
            errorMessage = savedInstanceState?.getString(STATE_ERROR_MESSAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.import_game_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gameTitle = ViewCompat.requireViewById(view, R.id.gameTitle)
        hostName = ViewCompat.requireViewById(view, R.id.hostName)
        duration = ViewCompat.requireViewById(view, R.id.duration)
        playButton = ViewCompat.requireViewById(view, R.id.playButton)
        progress = ViewCompat.requireViewById(view, R.id.progress)
        saveButton = ViewCompat.requireViewById(view, R.id.saveButton)
        errorText = ViewCompat.requireViewById(view, R.id.errorText)

        progress.max = PROGRESS_STEPS
        // Both stay disabled until a game is shown.
        playButton.isEnabled = false
        saveButton.isEnabled = false
        showPlayback(false, 0f)
        updateErrorText()

        playButton.setOnClickListener {
            // playStop needs a loaded game.
            if (viewModel.gameSession != null) {
                viewModel.playStop(false)
            }
        }

        saveButton.setOnClickListener {
            saveGame()
        }

        viewModel.sharedGameStatus.observe(viewLifecycleOwner) { status ->
            showSharedGame(status)
        }

        viewModel.playbackData.observe(viewLifecycleOwner) { event ->
            // The latest state is shown again after the view is recreated.
            val data = event.content
            showPlayback(data.playing, data.progress)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_ERROR_MESSAGE, errorMessage)
    }

    /**
     * Shows message in errorText, and the game can be neither played nor saved. It may be called
     * before the view exists; the message is shown once it does.
     */
    fun displayError(message: String) {
        errorMessage = message
        if (view != null) {
            playButton.isEnabled = false
            saveButton.isEnabled = false
            updateErrorText()
        }
    }

    private fun showSharedGame(status: OpeningSharedGame) {
        val session = status.gameSession

        if (session == null) {
            // An error from displayError, which tells more, is kept.
            displayError(errorMessage ?: status.errorMessage ?: "Cannot open the game")
            return
        }

        gameTitle.text = session.displayName()
        hostName.text = session.receivedFrom.orEmpty()
        duration.text = session.hostRecordDuration()

        gameAlreadyExists = status.gameAlreadyExists
        warningMessage = if (gameAlreadyExists) GAME_EXISTS_WARNING else null

        val usable = errorMessage == null
        playButton.isEnabled = usable
        saveButton.isEnabled = usable && !gameSaved
        updateErrorText()
    }

    private fun showPlayback(playing: Boolean, playedFraction: Float) {
        playButton.setImageResource(
            if (playing) R.drawable.button_big_secondreversedstop else R.drawable.button_big_secondreversedplay)
        progress.progress = (playedFraction.coerceIn(0f, 1f) * PROGRESS_STEPS).toInt()
    }

    private fun saveGame() {
        if (viewModel.gameSession == null) {
            return
        }
        saveButton.isEnabled = false

        viewModel.saveGame { error ->
            // The store may answer on another thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                gameSaveFinished(error)
            } else {
                Handler(Looper.getMainLooper()).post { gameSaveFinished(error) }
            }
        }
    }

    private fun gameSaveFinished(error: String?) {
        if (error == null) {
            gameSaved = true
        }

        val context = context ?: return

        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        } else if (gameAlreadyExists) {
            // The saved game with this id is kept as it is.
            Toast.makeText(context, GAME_EXISTS_WARNING, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, R.string.game_saved, Toast.LENGTH_LONG).show()
        }

        if (view != null) {
            saveButton.isEnabled = !gameSaved && errorMessage == null
            warningMessage = error ?: if (gameAlreadyExists) GAME_EXISTS_WARNING else null
            updateErrorText()
        }
    }

    private fun updateErrorText() {
        val message = errorMessage ?: warningMessage
        errorText.text = message.orEmpty()
        errorText.visibility = if (message == null) View.GONE else View.VISIBLE
    }
}
