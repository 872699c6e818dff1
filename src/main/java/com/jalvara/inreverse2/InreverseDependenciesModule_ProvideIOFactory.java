/*
 * Supplies IInreverseIO backed by a new GameDao on each get(), through the module's static
 * provideIO. A null from the module is rejected by checkNotNullFromProvides.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.ui.main.IInreverseIO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InreverseDependenciesModule_ProvideIOFactory implements Factory<IInreverseIO> {
  @Override
  public IInreverseIO get() {
    return provideIO();
  }

  /**
   * Returns the shared instance that InstanceHolder creates lazily; the factory keeps no state
   * between calls.
   */
  public static InreverseDependenciesModule_ProvideIOFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IInreverseIO provideIO() {
    return Preconditions.checkNotNullFromProvides(InreverseDependenciesModule.provideIO());
  }

  private static final class InstanceHolder {
    private static final InreverseDependenciesModule_ProvideIOFactory INSTANCE = new InreverseDependenciesModule_ProvideIOFactory();
  }
}
