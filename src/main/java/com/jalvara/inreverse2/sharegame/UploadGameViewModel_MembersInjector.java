/*
 * Assigns the gameManager and gameExportService fields of an existing UploadGameViewModel.
 * injectMembers takes one value from each stored Provider and passes it to the matching static
 * setter. The static setters also work without an injector instance, and the generated graph calls
 * them directly. The fields must be reachable from this package, because they are written with
 * plain assignment.
 */
package com.jalvara.inreverse2.sharegame;

import com.jalvara.inreverse2.ui.main.GameManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class UploadGameViewModel_MembersInjector implements MembersInjector<UploadGameViewModel> {
  private final Provider<GameManager> gameManagerProvider;

  private final Provider<IGameExportService> gameExportServiceProvider;

  public UploadGameViewModel_MembersInjector(Provider<GameManager> gameManagerProvider,
      Provider<IGameExportService> gameExportServiceProvider) {
    this.gameManagerProvider = gameManagerProvider;
    this.gameExportServiceProvider = gameExportServiceProvider;
  }

  public static MembersInjector<UploadGameViewModel> create(Provider<GameManager> gameManagerProvider,
      Provider<IGameExportService> gameExportServiceProvider) {
    return new UploadGameViewModel_MembersInjector(gameManagerProvider, gameExportServiceProvider);
  }

  @Override
  public void injectMembers(UploadGameViewModel instance) {
    // Dependencies are fetched at injection time, not at construction, so a scoped Provider here
    // yields the same shared GameManager across every view model it injects.
    injectGameManager(instance, gameManagerProvider.get());
    injectGameExportService(instance, gameExportServiceProvider.get());
  }

  public static void injectGameManager(UploadGameViewModel instance, GameManager gameManager) {
    instance.gameManager = gameManager;
  }

  public static void injectGameExportService(UploadGameViewModel instance,
      IGameExportService gameExportService) {
    instance.gameExportService = gameExportService;
  }
}
