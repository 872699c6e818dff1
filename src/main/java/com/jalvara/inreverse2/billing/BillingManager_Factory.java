/*
 * Dagger factory that builds BillingManager through its no-argument constructor, handing out one
 * shared factory and a new manager on every get call.
 */
package com.jalvara.inreverse2.billing;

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
    return new BillingManager();
  }

  private static final class InstanceHolder {
    static final BillingManager_Factory INSTANCE = new BillingManager_Factory();
  }
}
