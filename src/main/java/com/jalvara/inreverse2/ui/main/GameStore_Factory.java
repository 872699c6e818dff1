package com.jalvara.inreverse2.ui.main;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GameStore_Factory implements Factory<GameStore> {
  private final Provider<IInreverseIO> inioProvider;

  public GameStore_Factory(Provider<IInreverseIO> inioProvider) {
    this.inioProvider = inioProvider;
  }

  @Override
  public GameStore get() {
    return newInstance(inioProvider.get());
  }

  public static GameStore_Factory create(Provider<IInreverseIO> inioProvider) {
    return new GameStore_Factory(inioProvider);
  }

  public static GameStore newInstance(IInreverseIO io) {
    return new GameStore(io);
  }
}
