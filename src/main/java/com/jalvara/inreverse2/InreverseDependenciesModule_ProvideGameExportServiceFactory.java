/*
 * Supplies IGameExportService objects by delegating each get() to the module's static method,
 * which returns a new GameExportService. A null result throws in checkNotNullFromProvides rather
 * than reaching a consumer.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.sharegame.IGameExportService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InreverseDependenciesModule_ProvideGameExportServiceFactory implements Factory<IGameExportService> {
  @Override
  public IGameExportService get() {
    return provideGameExportService();
  }

  /**
   * Returns one instance shared by all callers, created lazily through InstanceHolder; this is
   * fine because the factory has no fields.
   */
  public static InreverseDependenciesModule_ProvideGameExportServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IGameExportService provideGameExportService() {
    return Preconditions.checkNotNullFromProvides(InreverseDependenciesModule.provideGameExportService());
  }

  private static final class InstanceHolder {
    private static final InreverseDependenciesModule_ProvideGameExportServiceFactory INSTANCE = new InreverseDependenciesModule_ProvideGameExportServiceFactory();
  }
}
