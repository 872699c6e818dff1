/*
 * Declares the app-wide, singleton-scoped Dagger component that is backed by
 * InreverseDependenciesModule. Two provision methods hand out the shared billing manager and
 * GameManager. The inject methods fill fields of activities and view models that are created
 * outside Dagger, so each caller must call its inject method before it reads those fields.
 */
package com.jalvara.inreverse2.ui.main;

import com.jalvara.inreverse2.GameActivity;
import com.jalvara.inreverse2.HowToActivity;
import com.jalvara.inreverse2.InreverseDependenciesModule;
import com.jalvara.inreverse2.Main;
import com.jalvara.inreverse2.SavedGamesActivity;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.sharegame.FileImportGameViewModel;
import com.jalvara.inreverse2.sharegame.UploadGameViewModel;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesViewModel;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = InreverseDependenciesModule.class)
public interface ApplicationGraph {
    /**
     * Returns the graph's scoped billing manager, which is the same instance that the activity
     * injections receive.
     */
    IBillingManager billingManager();

    GameManager gameManager();

    void inject(GameActivity gameActivity);

    void injectMain(Main main);

    void injectGameViewModel(GameViewModel gameViewModel);

    void injectSavedGamesViewModel(SavedGamesViewModel savedGamesViewModel);

    void injectSavedGamesActivity(SavedGamesActivity savedGamesActivity);

    void injectHowToActivity(HowToActivity howToActivity);

    /**
     * Sets both the GameManager and an import service on the view model.
     */
    void injectImportGameViewModel(FileImportGameViewModel importGameViewModel);

    void injectUploadGameViewModel(UploadGameViewModel uploadGameViewModel);
}
