/*
 * Implements ApplicationGraph by hand-wiring every dependency. ApplicationGraphImpl wraps the two
 * scoped bindings in DoubleCheck providers that delegate to a SwitchingProvider, which picks what
 * to build by integer id. After the first get(), each call returns the cached billing manager or
 * GameManager. The audio feedback manager, import service and export service are instead fetched
 * from their static module methods on every injection, and this graph does not cache them. Each
 * public inject method forwards to a private helper that calls the static setters of the type's
 * MembersInjector.
 */
package com.jalvara.inreverse2.ui.main;

import com.jalvara.inreverse2.GameActivity;
import com.jalvara.inreverse2.GameActivity_MembersInjector;
import com.jalvara.inreverse2.HowToActivity;
import com.jalvara.inreverse2.HowToActivity_MembersInjector;
import com.jalvara.inreverse2.InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory;
import com.jalvara.inreverse2.InreverseDependenciesModule_ProvideBillingManagerFactory;
import com.jalvara.inreverse2.InreverseDependenciesModule_ProvideGameExportServiceFactory;
import com.jalvara.inreverse2.InreverseDependenciesModule_ProvideGameImportServiceFactory;
import com.jalvara.inreverse2.InreverseDependenciesModule_ProvideIOFactory;
import com.jalvara.inreverse2.Main;
import com.jalvara.inreverse2.Main_MembersInjector;
import com.jalvara.inreverse2.SavedGamesActivity;
import com.jalvara.inreverse2.SavedGamesActivity_MembersInjector;
import com.jalvara.inreverse2.billing.IBillingManager;
import com.jalvara.inreverse2.sharegame.FileImportGameViewModel;
import com.jalvara.inreverse2.sharegame.FileImportGameViewModel_MembersInjector;
import com.jalvara.inreverse2.sharegame.UploadGameViewModel;
import com.jalvara.inreverse2.sharegame.UploadGameViewModel_MembersInjector;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesViewModel;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesViewModel_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationGraph {
  private DaggerApplicationGraph() {
  }

  // The Builder has no module setters, so builder().build() and create() produce identical graphs.
  public static Builder builder() {
    return new Builder();
  }

  // Each call builds a separate graph with its own cached singletons, so the app must keep one
  // graph to share a GameManager.
  public static ApplicationGraph create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public ApplicationGraph build() {
      return new ApplicationGraphImpl();
    }
  }

  // All state lives here. The two provider fields are assigned once in initialize() and read by
  // every injection helper afterward.
  private static final class ApplicationGraphImpl implements ApplicationGraph {
    /**
     * A self-reference is passed to each SwitchingProvider so that its get() can call back into
     * gameStore().
     */
    private final ApplicationGraphImpl applicationGraphImpl = this;

    Provider<IBillingManager> provideBillingManagerProvider;

    Provider<GameManager> gameManagerProvider;

    /**
     * initialize() must run in the constructor, before any provision or inject method is called,
     * or the provider fields would still be null.
     */
    ApplicationGraphImpl() {
      initialize();
    }

    /**
     * Left unscoped: every call builds a new GameStore over the module's IO object. It is called
     * only when the GameManager is first created, so in practice one GameStore backs the cached
     * GameManager.
     */
    GameStore gameStore() {
      return new GameStore(InreverseDependenciesModule_ProvideIOFactory.provideIO());
    }

    private void initialize() {
      // The ids 0 and 1 must match the case labels in SwitchingProvider.get(). DoubleCheck ensures
      // the switch runs at most once per binding, so later gets return the cached object.
      this.provideBillingManagerProvider = DoubleCheck.provider(new SwitchingProvider<IBillingManager>(applicationGraphImpl, 0));
      this.gameManagerProvider = DoubleCheck.provider(new SwitchingProvider<GameManager>(applicationGraphImpl, 1));
    }

    @Override
    public IBillingManager billingManager() {
      return provideBillingManagerProvider.get();
    }

    @Override
    public GameManager gameManager() {
      // Every caller of gameManager() and every view model injection shares this one instance for
      // the graph's lifetime.
      return gameManagerProvider.get();
    }

    @Override
    public void inject(GameActivity gameActivity) {
      injectGameActivity(gameActivity);
    }

    @Override
    public void injectMain(Main main) {
      injectMain2(main);
    }

    @Override
    public void injectGameViewModel(GameViewModel gameViewModel) {
      injectGameViewModel2(gameViewModel);
    }

    @Override
    public void injectSavedGamesViewModel(SavedGamesViewModel savedGamesViewModel) {
      injectSavedGamesViewModel2(savedGamesViewModel);
    }

    @Override
    public void injectSavedGamesActivity(SavedGamesActivity savedGamesActivity) {
      injectSavedGamesActivity2(savedGamesActivity);
    }

    @Override
    public void injectHowToActivity(HowToActivity howToActivity) {
      injectHowToActivity2(howToActivity);
    }

    @Override
    public void injectImportGameViewModel(FileImportGameViewModel importGameViewModel) {
      injectFileImportGameViewModel(importGameViewModel);
    }

    @Override
    public void injectUploadGameViewModel(UploadGameViewModel uploadGameViewModel) {
      injectUploadGameViewModel2(uploadGameViewModel);
    }

    /**
     * The billing manager comes from the cached provider, while the audio feedback service is
     * requested from the module anew for this injection.
     */
    private GameActivity injectGameActivity(GameActivity instance) {
      GameActivity_MembersInjector.injectBillingManager(instance, provideBillingManagerProvider.get());
      GameActivity_MembersInjector.injectAudioFeedbackService(instance, InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory.provideAudioFeedbackManager());
      return instance;
    }

    private Main injectMain2(Main instance) {
      Main_MembersInjector.injectBillingManager(instance, provideBillingManagerProvider.get());
      Main_MembersInjector.injectAudioFeedbackService(instance, InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory.provideAudioFeedbackManager());
      return instance;
    }

    private GameViewModel injectGameViewModel2(GameViewModel instance) {
      GameViewModel_MembersInjector.injectGameManager(instance, gameManagerProvider.get());
      return instance;
    }

    private SavedGamesViewModel injectSavedGamesViewModel2(SavedGamesViewModel instance) {
      SavedGamesViewModel_MembersInjector.injectGameManager(instance, gameManagerProvider.get());
      return instance;
    }

    private SavedGamesActivity injectSavedGamesActivity2(SavedGamesActivity instance) {
      SavedGamesActivity_MembersInjector.injectAudioFeedbackService(instance, InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory.provideAudioFeedbackManager());
      SavedGamesActivity_MembersInjector.injectBillingManager(instance, provideBillingManagerProvider.get());
      return instance;
    }

    private HowToActivity injectHowToActivity2(HowToActivity instance) {
      HowToActivity_MembersInjector.injectAudioFeedbackService(instance, InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory.provideAudioFeedbackManager());
      return instance;
    }

    /**
     * GameManager is shared, while the import service is obtained from the module each time a view
     * model is injected.
     */
    private FileImportGameViewModel injectFileImportGameViewModel(FileImportGameViewModel instance) {
      FileImportGameViewModel_MembersInjector.injectGameManager(instance, gameManagerProvider.get());
      FileImportGameViewModel_MembersInjector.injectImportService(instance, InreverseDependenciesModule_ProvideGameImportServiceFactory.provideGameImportService());
      return instance;
    }

    private UploadGameViewModel injectUploadGameViewModel2(UploadGameViewModel instance) {
      UploadGameViewModel_MembersInjector.injectGameManager(instance, gameManagerProvider.get());
      UploadGameViewModel_MembersInjector.injectGameExportService(instance, InreverseDependenciesModule_ProvideGameExportServiceFactory.provideGameExportService());
      return instance;
    }

    /**
     * Defers construction of a binding until get() is called, and chooses it by id, so one class
     * can serve several scoped bindings.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ApplicationGraphImpl applicationGraphImpl;

      private final int id;

      SwitchingProvider(ApplicationGraphImpl applicationGraphImpl, int id) {
        this.applicationGraphImpl = applicationGraphImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // An id that no case handles throws AssertionError carrying that id, so a mismatch with
        // initialize() shows up on the first get().
        switch (id) {
          case 0: // com.jalvara.inreverse2.billing.IBillingManager
          return (T) InreverseDependenciesModule_ProvideBillingManagerFactory.provideBillingManager();

          case 1: // com.jalvara.inreverse2.ui.main.GameManager
          // Building GameManager pulls a fresh GameStore from the graph. The outer DoubleCheck
          // keeps this from happening more than once.
          return (T) new GameManager(applicationGraphImpl.gameStore());

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
