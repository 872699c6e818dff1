/*
 * Builds every GameViewModel with the two game IDs taken from GameActivity's intent; either ID may
 * be null.
 */
package com.jalvara.inreverse2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvara.inreverse2.ui.main.GameViewModel;

class GameViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private String mGameId;
    private String mGameIdToStart;

    public GameViewModelFactory(String gameId, String gameIdToStart) {
        this.mGameId = gameId;
        this.mGameIdToStart = gameIdToStart;
    }

    /**
     * modelClass is ignored and every request returns a GameViewModel, so the unchecked cast holds
     * only when GameViewModel is the class asked for.
     */
    @Override
    public @NonNull
    <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new GameViewModel(mGameId, mGameIdToStart);
    }
}
