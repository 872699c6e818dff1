/*
 * Supplies IBillingManager objects through the module's static provideBillingManager. get() itself
 * does not cache, so each call builds a new BillingManager, and a null result is rejected by
 * checkNotNullFromProvides.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.billing.IBillingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InreverseDependenciesModule_ProvideBillingManagerFactory implements Factory<IBillingManager> {
  @Override
  public IBillingManager get() {
    return provideBillingManager();
  }

  /**
   * Shared stateless instance, created the first time the holder class is touched.
   */
  public static InreverseDependenciesModule_ProvideBillingManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IBillingManager provideBillingManager() {
    return Preconditions.checkNotNullFromProvides(InreverseDependenciesModule.provideBillingManager());
  }

  private static final class InstanceHolder {
    private static final InreverseDependenciesModule_ProvideBillingManagerFactory INSTANCE = new InreverseDependenciesModule_ProvideBillingManagerFactory();
  }
}
