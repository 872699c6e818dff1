/*
 * Dagger factory for IGameImportService. get() and the static method both call the module's
 * provider, and a null return is rejected. The factory holds no state, so create() returns one
 * shared instance held in a nested class.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.sharegame.IGameImportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingManagerModule_ProvideGameImportServiceFactory implements Factory<IGameImportService> {
    @Override
    public IGameImportService get() {
        return provideGameImportService();
    }

    public static BillingManagerModule_ProvideGameImportServiceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static IGameImportService provideGameImportService() {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(BillingManagerModule.provideGameImportService());
    }

    private static final class InstanceHolder {
        static final BillingManagerModule_ProvideGameImportServiceFactory INSTANCE = new BillingManagerModule_ProvideGameImportServiceFactory();
    }
}
