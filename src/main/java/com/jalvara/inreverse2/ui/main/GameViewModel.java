/*
 * Drives one play-through of the game for the UI. The two-argument constructor injects
 * GameManager, then opens a saved session, copies one, or starts a new one, and posts the starting
 * GameViewState. Screens report a finished stage through endState, which times the stage for
 * analytics and posts that stage's successor, while restartGame swaps in a fresh session. State,
 * save outcome and sound requests are exposed as LiveData and changed only through postValue, so
 * these methods may be called from any thread and observers receive the values on the main thread.
 * Every method shares the gameSession field.
 */
package com.jalvara.inreverse2.ui.main;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalvara.inreverse2.AudioFeedback;
import com.jalvara.inreverse2.analytics.InreverseAnalytics;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEventParameters;
import com.jalvara.inreverse2.analytics.InreverseAnalyticsEvents;
import com.jalvara.inreverse2.ui.main.savedgames.SaveGameStatus;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import javax.inject.Inject;

public class GameViewModel extends ViewModel {
    private static final String TAG = "GameViewModel";
    private final MutableLiveData<GameViewState> stateMutableLiveData = new MutableLiveData<>();
    /**
     * Save outcomes are wrapped in LiveDataHandledEvent so that an observer which re-subscribes
     * and is handed the last value again does not show the same success or failure twice.
     */
    private final MutableLiveData<LiveDataHandledEvent<SaveGameStatus>> gameSaved = new MutableLiveData<>();
    /**
     * Starts at NONE, which is what a new observer receives before any playSound call.
     */
    private final MutableLiveData<AudioFeedback> audioFeedback = new MutableLiveData<>(AudioFeedback.NONE);

    public GameSession gameSession;

    public LiveData<GameViewState> getSelectedState() {
        return stateMutableLiveData;
    }
    public LiveData<LiveDataHandledEvent<SaveGameStatus>> getSavedGameState() {
        return gameSaved;
    }
    /**
     * Start time of the current stage. It is set at construction and reset by each endState, so
     * each logged duration covers one stage.
     */
    private LocalDateTime analyticsDate;

    @Inject
    public GameManager gameManager;

    /**
     * Injects nothing, so gameManager and gameSession stay null; restartGame relies on gameManager
     * and so needs the other constructor.
     */
    public  GameViewModel(){ }

    public GameViewModel(String sessionId, String copySessionId){
        ((InreverseApplication)InreverseApplication.context).applicationGraph.injectGameViewModel(this);

        analyticsDate = LocalDateTime.now();

        // sessionId wins when both ids are given. A loaded session with a host record and guest
        // audio opens at GUEST_FINISH, one with a host record but no guest audio opens at
        // PASS_TO_GUEST, and a missing session or host record gives FAILURE.
        if (sessionId != null) {
            gameSession = gameManager.loadGameSessionWithId(sessionId);
            if ((gameSession != null) && (gameSession.hostRecord != null)) {

                if (gameSession.guestAudio != null) {
                    setSelectedState(GameViewState.GUEST_FINISH);
                } else {
                    setSelectedState(GameViewState.PASS_TO_GUEST);
                }
            } else {
                setSelectedState(GameViewState.FAILURE);
            }
        } else if (copySessionId != null) {
            // The loaded session is passed as the argument to newGameSession. A null result or a
            // missing host record ends in FAILURE.
            GameSession sessionToCopy = gameManager.loadGameSessionWithId(copySessionId);
            gameSession = gameManager.newGameSession(sessionToCopy);
            if ((gameSession != null) && (gameSession.hostRecord != null)) {
                // Marked saved, so isGameSaved reports true until the first endState clears the
                // flag.
                gameSession.saved = true;
                setSelectedState(GameViewState.PASS_TO_GUEST);
            } else {
                setSelectedState(GameViewState.FAILURE);
            }
        } else {
            // With no ids, a fresh session comes from newGameSession(null) and opens at INTRO.
            gameSession = gameManager.newGameSession(null);

            setSelectedState(GameViewState.INTRO);
        }
    }

    /**
     * Reports on gameSaved. The callback posts SUCCESS when its error is null and FAILED with the
     * error text otherwise, and an exception thrown by saveGameSession itself becomes FAILED
     * carrying ex.toString().
     */
    public void saveGame() {
        try {
            gameManager.saveGameSession(gameSession, error -> {
                if (error == null){
                    gameSaved.postValue(new LiveDataHandledEvent<>(SaveGameStatus.SUCCESS));
                } else {
                    gameSaved.postValue(new LiveDataHandledEvent<>(SaveGameStatus.FAILED.errorString(error)));
                }
            });
        }
            catch(Exception ex) {
                gameSaved.postValue(new LiveDataHandledEvent<>(SaveGameStatus.FAILED.errorString(ex.toString())));
            }
    }

    public void setSelectedState(GameViewState newState){
        stateMutableLiveData.postValue(newState);
    }

    /**
     * The argument, not the current LiveData value, decides the next stage, so callers pass the
     * stage they are leaving. Clearing saved makes isGameSaved false once play moves on.
     */
    public void endState(GameViewState state) {
        if (gameSession != null) {
            gameSession.saved = false;
        }

        // Whole seconds, truncated: a stage started at 0.8 s and ended at 2.3 s logs 1.
        int seconds = (int) ChronoUnit.SECONDS.between(analyticsDate, LocalDateTime.now());
        analyticsDate = LocalDateTime.now();

        InreverseAnalyticsEvents state2AnalyticsEvent = InreverseAnalytics.INSTANCE.gameViewStateToAnalyticsEvent(state);
        InreverseAnalytics.INSTANCE.logEvent(state2AnalyticsEvent, InreverseAnalyticsEventParameters.GAME_STAGE_TIME, seconds);

        // GUEST_FINISH posts FINISH_TO_SAVED_GAMES, while FINISH_TO_SAVED_GAMES has no successor
        // case, so null is posted.
        setSelectedState(state.successor());
    }

    /**
     * analyticsDate is not reset here, so the next logged INTRO time also counts everything since
     * the last endState.
     */
    public void restartGame() {
        InreverseAnalytics.INSTANCE.logEvent(InreverseAnalyticsEvents.GAME_RESTART_FROM_FINISH, null);
        gameSession = gameManager.newGameSession(null);
        setSelectedState(GameViewState.INTRO);
    }

    public boolean isGameSaved() {
        return gameSession.saved;
    }

    public LiveData<AudioFeedback> playAudioFeedback() {
        return audioFeedback;
    }
    /**
     * Two posts before the main thread runs collapse into one notification, because LiveData
     * dispatches only the latest posted value.
     */
    public void playSound(AudioFeedback soundToPlay) {
        audioFeedback.postValue(soundToPlay);
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "onCleared: clearing stuff in viewmodel");
        super.onCleared();
    }
}
