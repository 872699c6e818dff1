/*
 * Offers Dagger a factory that builds a GameManager from a provided GameStore. get() asks the
 * store provider on each call and builds a new GameManager. This factory does not apply the
 * class's singleton scope itself, because scoping comes from a wrapping provider such as
 * DoubleCheck.
 */
package com.jalvara.inreverse2.ui.main;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GameManager_Factory implements Factory<GameManager> {
  private final Provider<GameStore> storeProvider;

  public GameManager_Factory(Provider<GameStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public GameManager get() {
    return newInstance(storeProvider.get());
  }

  public static GameManager_Factory create(Provider<GameStore> storeProvider) {
    return new GameManager_Factory(storeProvider);
  }

  // Static construction path that needs no factory instance.
  public static GameManager newInstance(GameStore store) {
    return new GameManager(store);
  }
}
