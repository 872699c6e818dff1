/*
 * Shows saved-game previews, selection events and playback progress to a screen through LiveData,
 * and plays the stored round recordings. The constructor fills gameManager from the application
 * graph first, then creates a BackgroundAudioPlayer that reports back to this instance. Loading,
 * deleting and renaming all go through gameManager and then reload the preview list. Every update
 * uses postValue, so it can be made from any thread. Playback starts when a play method stops
 * whatever is running and hands off to playRecord, which loads the samples on a new thread, posts
 * a SavedGamesPlaybackData and plays it. The player's tick and completion callbacks then update
 * that same object and post it again.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalvara.inreverse2.AudioUtils;
import com.jalvara.inreverse2.audio.BackgroundAudioPlayer;
import com.jalvara.inreverse2.audio.InreversePlaybackListener;
import com.jalvara.inreverse2.ui.main.GameManager;
import com.jalvara.inreverse2.ui.main.InreverseApplication;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SavedGamesViewModel extends ViewModel implements InreversePlaybackListener
{

    private final MutableLiveData<ArrayList<SavedGamePreview>> savedGames = new MutableLiveData<>();

    private final MutableLiveData<String> selectedGame = new MutableLiveData<>();

    private final MutableLiveData<String> startNewSelectedGame = new MutableLiveData<>();

    private final MutableLiveData<SavedGamesPlaybackData> playbackData = new MutableLiveData<>();

    @Inject
    public GameManager gameManager;

    private final BackgroundAudioPlayer audioPlayer;


    /**
     * Injection runs before the player is built, so gameManager is set before any load or playback
     * can use it. The cast requires InreverseApplication.context to hold the InreverseApplication
     * instance.
     */
    public SavedGamesViewModel()
    {
        ((InreverseApplication) InreverseApplication.context).applicationGraph.injectSavedGamesViewModel(this);
        audioPlayer = new BackgroundAudioPlayer();
        audioPlayer.setPlaybackListener(this);
    }

    public LiveData<ArrayList<SavedGamePreview>> getSavedGames()
    {
        return savedGames;
    }

    public LiveData<String> getSelectedGame()
    {
        return selectedGame;
    }

    public LiveData<String> getStartSelectedGame()
    {
        return startNewSelectedGame;
    }

    public LiveData<SavedGamesPlaybackData> getPlaybackData()
    {
        return playbackData;
    }

    /**
     * The id goes to exactly one of two streams, so observers of getStartSelectedGame and
     * getSelectedGame can react differently to the same game.
     */
    public void selectGame(String id, boolean startAgain)
    {
        if(startAgain)
        {
            startNewSelectedGame.postValue(id);
        }
        else
        {
            selectedGame.postValue(id);
        }
    }

    public void loadSavedGames()
    {
        // The method reference hands the previews to postValue, so the callback may deliver them
        // on any thread, and each delivery replaces the previous list.
        gameManager.getSavedGamePreviews(savedGames::postValue);
    }

    public void playSessionRecording(SavedGamePreview savedGamePreview)
    {
        // Selecting the recording that is already playing only stops it
        String playingId = audioPlayer != null ? audioPlayer.getPlayingAudioId() : null;
        boolean playedAgain = (playingId != null && playingId.equals(savedGamePreview.getGameId()));

        // Playback stops in both cases, so tapping a different item switches to it rather than
        // overlapping two recordings.
        stopPlayback();

        if (playedAgain)
        {
            return;
        }

        playRecord(savedGamePreview, null);
    }

    public void playGuestRoundRecording(SavedGuestPreview savedGuestPreview)
    {
        String playingId = audioPlayer != null ? audioPlayer.getPlayingAudioId() : null;
        // The same toggle rule as for sessions, here matched on the guest game id.
        boolean playedAgain = (playingId != null && playingId.equals(savedGuestPreview.getGuestGameId()));

        stopPlayback();

        if (playedAgain)
        {
            return;
        }

        playRecord(null, savedGuestPreview);
    }

    /**
     * Callers pass exactly one non-null argument. If savedGamePreview is non-null, that branch is
     * the one taken.
     */
    private void playRecord(SavedGamePreview savedGamePreview, SavedGuestPreview savedGuestPreview)
    {
        Log.d("BackgroundAudioPlayer", "playSessionRecording: before loading" + Thread.currentThread().getName());

        // Loading and playing run on a fresh thread so the caller is not held up, which is why
        // every update below uses postValue.
        new Thread(() -> {

            short[] trackMemory;

            String gameid;

            if (savedGamePreview != null)
            {
                gameid = savedGamePreview.getGameId();
                trackMemory = gameManager.loadAudioTrack(savedGamePreview);
                // Only session recordings can be reversed; guest recordings play as loaded.
                if (savedGamePreview.shouldPlayInReverse())
                {
                    trackMemory = AudioUtils.reverseTrack(trackMemory);
                }
            }
            else
            {
                trackMemory = gameManager.loadAudioTrack(savedGuestPreview);
                gameid = savedGuestPreview.getGuestGameId();
            }

            // The flag records whether the recording came from a session preview or a guest
            // preview.
            SavedGamesPlaybackData data = new SavedGamesPlaybackData(gameid, savedGamePreview != null);

            // The tick and completion callbacks read this object back with getValue and change it
            // in place.
            playbackData.postValue(data);

            try
            {
                audioPlayer.play(trackMemory, gameid);
            }
            catch (Exception e)
            {
                // A failure is logged and ends the playing state posted above.
                Log.d("BackgroundAudioPlayer", "failed during play");
                data.playing = false;
                playbackData.postValue(data);
            }
        }).start();
    }

    public void stopPlayback()
    {
        if (audioPlayer != null)
        {
            audioPlayer.stop();
        }
    }

    /**
     * The screen is gone: playback ends and the player reports to this instance no more.
     */
    @Override
    protected void onCleared()
    {
        stopPlayback();
        audioPlayer.setPlaybackListener(null);
        super.onCleared();
    }


    @Override
    public void onPlaybackCompleted(String audioId)
    {
        // On completion the progress resets to 0 and playing to false, and the same object is
        // posted again so observers redraw it.
        SavedGamesPlaybackData data = playbackData.getValue();
        if (data != null)
        {
            data.progress = 0f;
            data.playing = false;
            playbackData.postValue(data);
        }
    }

    @Override
    public void onPlaybackTick(float progressValue, String audioId)
    {
        // Each tick overwrites progress with the player's value and marks the recording as
        // playing.
        SavedGamesPlaybackData data = playbackData.getValue();
        data.progress = progressValue;
        data.playing = true;
        playbackData.postValue(data);
    }

    public void deleteGame(SavedGamePreview game)
    {
        // After the delete, the previews are reloaded so the list matches storage.
        gameManager.delete(game, null);
        loadSavedGames();
    }

    public void deleteGame(SavedGuestPreview game)
    {
        gameManager.delete(game, null);
        loadSavedGames();
    }

    public File shareGame(SavedGamePreview preview)
    {
        return null;
    }

    public void updateGameSessionTitle(SavedGamePreview selected, String title)
    {
        // The new title is stored first, then the previews are reloaded so the list shows it.
        gameManager.updateTitle(selected, title);
        loadSavedGames();
    }


    public void updateGameSessionTitle(SavedGuestPreview selected, String title)
    {
        gameManager.updateTitle(selected, title);
        loadSavedGames();
    }

    @Override
    public void onPlaybackStarted(String audioId)
    {

    }

    @Override
    public void onPlaybackError(Exception e, String audioId)
    {

    }


}
