/*
 * Dagger module that supplies the billing manager, game storage, audio feedback and game
 * import/export services. Each provider builds a new object on every call. Only
 * provideBillingManager is singleton-scoped, so the component keeps its one instance.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.model.GameDao;
import com.jalvara.inreverse2.sharegame.GameExportService;
import com.jalvara.inreverse2.sharegame.GameImportService;
import com.jalvara.inreverse2.sharegame.IGameExportService;
import com.jalvara.inreverse2.sharegame.IGameImportService;
import com.jalvara.inreverse2.ui.main.IInreverseIO;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class BillingManagerModule {

    @Provides
    @Singleton
    public static BillingManager provideBillingManager() {
        // Uses the no-argument constructor, which reads the application's static context.
        BillingManager p = new BillingManager();
        return p;
    }

    @Provides
    public static IInreverseIO provideIO() {
        // GameDao is handed out through the IInreverseIO interface.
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
