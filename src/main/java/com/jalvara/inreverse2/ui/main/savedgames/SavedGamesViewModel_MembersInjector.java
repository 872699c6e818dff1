/*
 * Fills the gameManager field of a SavedGamesViewModel, either from its Provider through
 * injectMembers or directly through the static injectGameManager.
 */
package com.jalvara.inreverse2.ui.main.savedgames;

import com.jalvara.inreverse2.ui.main.GameManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SavedGamesViewModel_MembersInjector implements MembersInjector<SavedGamesViewModel>
{
    private final Provider<GameManager> gameManagerProvider;

    public SavedGamesViewModel_MembersInjector(Provider<GameManager> gameManagerProvider)
    {
        this.gameManagerProvider = gameManagerProvider;
    }

    public static MembersInjector<SavedGamesViewModel> create(Provider<GameManager> gameManagerProvider)
    {
        return new SavedGamesViewModel_MembersInjector(gameManagerProvider);
    }

    @Override
    public void injectMembers(SavedGamesViewModel instance)
    {
        // Each call asks the provider again. Whether that returns the same GameManager each time
        // depends on the provider's binding.
        injectGameManager(instance, gameManagerProvider.get());
    }

    public static void injectGameManager(SavedGamesViewModel instance, GameManager gameManager)
    {
        // The field is written directly, so it has to stay non-private in the view model.
        instance.gameManager = gameManager;
    }
}
