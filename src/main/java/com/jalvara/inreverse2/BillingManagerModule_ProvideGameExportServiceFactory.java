/*
 * Dagger factory for IGameExportService. get() and the static method both call the module's
 * provider, and a null return is rejected. The factory holds no state, so create() returns one
 * shared instance held in a nested class.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.sharegame.IGameExportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingManagerModule_ProvideGameExportServiceFactory implements Factory<IGameExportService> {
    @Override
    public IGameExportService get() {
        return provideGameExportService();
    }

    public static BillingManagerModule_ProvideGameExportServiceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static IGameExportService provideGameExportService() {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(BillingManagerModule.provideGameExportService());
    }

    private static final class InstanceHolder {
        static final BillingManagerModule_ProvideGameExportServiceFactory INSTANCE = new BillingManagerModule_ProvideGameExportServiceFactory();
    }
}
