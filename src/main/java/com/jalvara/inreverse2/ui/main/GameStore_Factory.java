/*
 * Provides a Dagger factory for GameStore. get() pulls an IInreverseIO from the stored provider
 * and builds a new GameStore on every call. newInstance offers the same construction without a
 * factory instance, and the component's own gameStore() builds the store directly.
 */
package com.jalvara.inreverse2.ui.main;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GameStore_Factory implements Factory<GameStore> {
  private final Provider<IInreverseIO> ioProvider;

  public GameStore_Factory(Provider<IInreverseIO> ioProvider) {
    this.ioProvider = ioProvider;
  }

  @Override
  public GameStore get() {
    // No caching here, so each get() yields a distinct GameStore.
    return newInstance(ioProvider.get());
  }

  public static GameStore_Factory create(Provider<IInreverseIO> ioProvider) {
    return new GameStore_Factory(ioProvider);
  }

  public static GameStore newInstance(IInreverseIO io) {
    return new GameStore(io);
  }
}
