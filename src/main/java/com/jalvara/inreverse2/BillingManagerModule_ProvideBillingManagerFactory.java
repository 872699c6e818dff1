/*
 * Dagger factory that delegates to the module's singleton-scoped provideBillingManager. Each get()
 * builds a new manager; the component's scoping keeps one. create() returns one shared instance of
 * this factory.
 */
package com.jalvara.inreverse2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingManagerModule_ProvideBillingManagerFactory implements Factory<BillingManager> {
    @Override
    public BillingManager get() {
        return provideBillingManager();
    }

    public static BillingManagerModule_ProvideBillingManagerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static BillingManager provideBillingManager() {
        // A null return from the module method throws here instead of being injected.
        return Preconditions.checkNotNullFromProvides(BillingManagerModule.provideBillingManager());
    }

    private static final class InstanceHolder {
        static final BillingManagerModule_ProvideBillingManagerFactory INSTANCE = new BillingManagerModule_ProvideBillingManagerFactory();
    }
}
