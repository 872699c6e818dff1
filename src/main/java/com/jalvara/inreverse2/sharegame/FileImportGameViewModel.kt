/*
 * Backs the import screen. It parses a shared game from a Reader through the injected import
 * service, turns it into a GameSession and posts an OpeningSharedGame status that says whether a
 * game with that id already exists. It previews the host track by playing it reversed through a
 * BackgroundAudioPlayer, and turns the player's callbacks into PlaybackData events. saveGame gives
 * the session to GameManager and reports the result to analytics and to the caller. Injection in
 * init must finish before importSharedGame or saveGame use the injected fields.
 */
package com.jalvara.inreverse2.sharegame

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalvara.inreverse2.AudioUtils
import com.jalvara.inreverse2.analytics.InreverseAnalytics
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents
import com.jalvara.inreverse2.audio.BackgroundAudioPlayer
import com.jalvara.inreverse2.audio.InreversePlaybackListener
import com.jalvara.inreverse2.model.InreverseWriteCallback
import com.jalvara.inreverse2.ui.main.GameManager
import com.jalvara.inreverse2.ui.main.GameSession
import com.jalvara.inreverse2.ui.main.InreverseApplication
import com.jalvara.inreverse2.ui.main.LiveDataHandledEvent

import java.io.Reader

import javax.inject.Inject

class FileImportGameViewModel : ViewModel(), InreverseWriteCallback, InreversePlaybackListener
{
    // Both injected fields are filled from applicationGraph in init.
    @Inject lateinit var gameManager: GameManager
    @Inject lateinit var importService: IGameImportService

    private lateinit var audioPlayer: BackgroundAudioPlayer

    var playing = false
    var gameSession : GameSession? = null

    // Updates use postValue, so the player's callbacks can publish from any thread.
    private val _playbackData = MutableLiveData<LiveDataHandledEvent<PlaybackData>>()

    val playbackData: LiveData<LiveDataHandledEvent<PlaybackData>>
        get() = _playbackData

    private val _sharedGameStatus = MutableLiveData<OpeningSharedGame>()

    private var sharedGame : SharedGame? = null

    // Injection runs before the player is built, and the view model registers itself as the
    // player's listener.
    init
    {
        (InreverseApplication.context as InreverseApplication).applicationGraph.injectImportGameViewModel(this)

        audioPlayer = BackgroundAudioPlayer()
        audioPlayer.setPlaybackListener(this)
    }

    // importGame returns null when parsing fails or a required field is missing, and
    // loadSharedGame turns that null into an error status.
    fun importSharedGame(reader: Reader)
    {
        val sharedGame = importService.importGame(reader)
        loadSharedGame(sharedGame)
    }

    // On success it keeps both the shared game and its converted session. On null it posts an
    // error status and then throws Error, which ImportGameActivity.onCreate catches and shows.
    private fun loadSharedGame(sharedGame: SharedGame?)
    {
        sharedGame?.let {
            val gameExists = gameManager.gameExistsWithId(it.id)

            this.sharedGame = sharedGame
            gameSession = ShareGameHelper.toGameSession(it)

            val openingGame = OpeningSharedGame()
            openingGame.gameSession = gameSession
            openingGame.gameAlreadyExists = gameExists
            _sharedGameStatus.postValue(openingGame)


        } ?: kotlin.run {

            // handle errors
            val openingGame = OpeningSharedGame()
            openingGame.errorMessage = "Cannot parse the game"
            _sharedGameStatus.postValue(openingGame)
            throw Error("Cannot parse the game")


        }
    }

    val sharedGameStatus: LiveData<OpeningSharedGame>
        get() = _sharedGameStatus


    // Resets progress to 0 so that both completion and an error leave the playback UI at the
    // start.
    private fun playbackStopped()
    {
        playing = false
        val updatePlaybackData = PlaybackData()
        updatePlaybackData.playing = false
        updatePlaybackData.progress = 0f
        _playbackData.postValue(LiveDataHandledEvent(updatePlaybackData))
    }

    // With force set, it always stops and returns. Otherwise it toggles: a first call plays the
    // reversed host audio, and a call made while it is playing stops it.
    fun playStop(force : Boolean)
    {
        if (force)
        {
            audioPlayer.stop()
            return
        }

        if (audioPlayer.playing())
        {
            audioPlayer.stop()
            return
        }

        val hostAudio = gameSession?.hostRecord!!.hostAudio
        val reversedHostAudio = AudioUtils.reverseTrack(hostAudio)
        audioPlayer.play(reversedHostAudio!!, "tag")
    }

    // Logs at error level whether or not error is null.
    override fun gameSaved(error: String?) {
        Log.e("Download", "Error: $error")
    }

    override fun onPlaybackStarted(tag: String) {
        val updatePlaybackData = PlaybackData()
        updatePlaybackData.playing = true
        _playbackData.postValue(LiveDataHandledEvent(updatePlaybackData))
    }

    override fun onPlaybackCompleted(tag: String?) {
        playbackStopped()
    }

    override fun onPlaybackError(e: Exception, tag: String) {
        playbackStopped()
    }

    override fun onPlaybackTick(progress: Float, tag: String) {
        val updatePlaybackData = PlaybackData()
        updatePlaybackData.playing = true
        updatePlaybackData.progress = progress
        _playbackData.postValue(LiveDataHandledEvent(updatePlaybackData))
    }

    // The GameManager callback logs an exception event when error is non-null and an import event
    // when it is null. In both cases it passes the same error value on to callBack.
    fun saveGame(callBack: (error: String?) -> Unit)
    {
        gameManager.importGameSession(gameSession)
        { error ->
            Log.d("saving game", "saveGame: $error")

            error?.let {
                InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_IMPORT_EXCEPTION, null)
            }
                ?: kotlin.run {
                    InreverseAnalytics.logEvent(InreverseAnalyticsEvents.GAME_IMPORT_GAME, null)
                }

            callBack(error)
        }
    }


}
