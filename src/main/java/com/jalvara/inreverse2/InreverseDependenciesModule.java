/*
 * Declares how the app's service interfaces are built for injection, with each @Provides method
 * returning a new concrete instance. Only provideBillingManager is @Singleton, so one
 * BillingManager is shared per component. The other bindings build a fresh object for every
 * request, for example separate AudioFeedbackService objects for GameActivity and HowToActivity.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.billing.BillingManager;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.model.GameDao;
import com.jalvara.inreverse2.sharegame.GameExportService;
import com.jalvara.inreverse2.sharegame.GameImportService;
import com.jalvara.inreverse2.sharegame.IGameExportService;
import com.jalvara.inreverse2.sharegame.IGameImportService;
import com.jalvara.inreverse2.ui.main.IInreverseIO;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class InreverseDependenciesModule {

    @Provides
    @Singleton
    public static IBillingManager provideBillingManager() {
        return new BillingManager();
    }

    @Provides
    public static IInreverseIO provideIO() {
        return new GameDao();
    }

    @Provides
    public static AudioFeedbackService provideAudioFeedbackManager() {
        return new AudioFeedbackService();
    }

    @Provides
    public static IGameExportService provideGameExportService() {
        return new GameExportService();
    }

    @Provides
    public static IGameImportService provideGameImportService() {
        return new GameImportService();
    }
}
