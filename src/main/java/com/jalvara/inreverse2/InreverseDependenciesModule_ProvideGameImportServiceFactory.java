/*
 * Supplies IGameImportService objects, one new GameImportService per get(), through the module's
 * static provider. checkNotNullFromProvides turns a null from the module into an immediate
 * failure.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.sharegame.IGameImportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InreverseDependenciesModule_ProvideGameImportServiceFactory implements Factory<IGameImportService> {
  @Override
  public IGameImportService get() {
    return provideGameImportService();
  }

  /**
   * Returns the single stateless instance, which the holder class creates when create() is first
   * called.
   */
  public static InreverseDependenciesModule_ProvideGameImportServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IGameImportService provideGameImportService() {
    return Preconditions.checkNotNullFromProvides(InreverseDependenciesModule.provideGameImportService());
  }

  private static final class InstanceHolder {
    private static final InreverseDependenciesModule_ProvideGameImportServiceFactory INSTANCE = new InreverseDependenciesModule_ProvideGameImportServiceFactory();
  }
}
