/*
 * Dagger factory built from BillingManager's @Inject constructor. It calls that constructor
 * directly, bypassing the module, and create() shares one factory instance.
 */
package com.jalvara.inreverse2;

import dagger.internal.Factory;

public final class BillingManager_Factory implements Factory<BillingManager> {
    @Override
    public BillingManager get() {
        return newInstance();
    }

    public static BillingManager_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static BillingManager newInstance() {
        // Each call yields a new manager; only component scoping makes it shared.
        return new BillingManager();
    }

    private static final class InstanceHolder {
        static final BillingManager_Factory INSTANCE = new BillingManager_Factory();
    }
}
