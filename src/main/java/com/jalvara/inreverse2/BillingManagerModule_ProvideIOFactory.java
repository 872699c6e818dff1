/*
 * Dagger factory for IInreverseIO. Each call goes through the module's provideIO, so every get()
 * returns a fresh GameDao. create() shares one factory instance.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.ui.main.IInreverseIO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingManagerModule_ProvideIOFactory implements Factory<IInreverseIO> {
    @Override
    public IInreverseIO get() {
        return provideIO();
    }

    public static BillingManagerModule_ProvideIOFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static IInreverseIO provideIO() {
        // A null from the module method throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(BillingManagerModule.provideIO());
    }

    private static final class InstanceHolder {
        static final BillingManagerModule_ProvideIOFactory INSTANCE = new BillingManagerModule_ProvideIOFactory();
    }
}
