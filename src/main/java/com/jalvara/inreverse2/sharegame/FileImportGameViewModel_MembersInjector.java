/*
 * Fills the gameManager and importService fields of an already-constructed FileImportGameViewModel
 * with Dagger-provided objects. injectMembers pulls one value from each stored Provider and hands
 * it to the matching static setter. The static setters can also be called directly, and
 * DaggerApplicationGraph does so. Both fields must be visible from this package, because they are
 * assigned directly.
 */
package com.jalvara.inreverse2.sharegame;

import com.jalvara.inreverse2.ui.main.GameManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FileImportGameViewModel_MembersInjector implements MembersInjector<FileImportGameViewModel> {
  private final Provider<GameManager> gameManagerProvider;

  private final Provider<IGameImportService> importServiceProvider;

  public FileImportGameViewModel_MembersInjector(Provider<GameManager> gameManagerProvider,
      Provider<IGameImportService> importServiceProvider) {
    this.gameManagerProvider = gameManagerProvider;
    this.importServiceProvider = importServiceProvider;
  }

  public static MembersInjector<FileImportGameViewModel> create(
      Provider<GameManager> gameManagerProvider,
      Provider<IGameImportService> importServiceProvider) {
    return new FileImportGameViewModel_MembersInjector(gameManagerProvider, importServiceProvider);
  }

  @Override
  public void injectMembers(FileImportGameViewModel instance) {
    // Each Provider is asked once per injectMembers call, so whether the same instance is shared
    // depends on how that Provider was built.
    injectGameManager(instance, gameManagerProvider.get());
    injectImportService(instance, importServiceProvider.get());
  }

  public static void injectGameManager(FileImportGameViewModel instance,
      GameManager gameManager) {
    instance.gameManager = gameManager;
  }

  public static void injectImportService(FileImportGameViewModel instance,
      IGameImportService importService) {
    instance.importService = importService;
  }
}
