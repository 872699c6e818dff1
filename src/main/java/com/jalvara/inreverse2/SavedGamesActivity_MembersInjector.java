/*
 * Fills the two @Inject fields of SavedGamesActivity by direct assignment, which is why those
 * fields are public. injectMembers takes one value from each provider, first the billing manager
 * and then the audio feedback service.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.billing.IBillingManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SavedGamesActivity_MembersInjector implements MembersInjector<SavedGamesActivity> {
  private final Provider<IBillingManager> billingManagerProvider;

  private final Provider<AudioFeedbackService> audioFeedbackServiceProvider;

  public SavedGamesActivity_MembersInjector(Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.audioFeedbackServiceProvider = audioFeedbackServiceProvider;
  }

  /**
   * Only stores the providers; none is read until injectMembers runs.
   */
  public static MembersInjector<SavedGamesActivity> create(
      Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    return new SavedGamesActivity_MembersInjector(billingManagerProvider, audioFeedbackServiceProvider);
  }

  @Override
  public void injectMembers(SavedGamesActivity instance) {
    injectBillingManager(instance, billingManagerProvider.get());
    injectAudioFeedbackService(instance, audioFeedbackServiceProvider.get());
  }

  /**
   * Static, so a component can assign the field without building an injector; the value is stored
   * as given.
   */
  public static void injectBillingManager(SavedGamesActivity instance,
      IBillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  public static void injectAudioFeedbackService(SavedGamesActivity instance,
      AudioFeedbackService audioFeedbackService) {
    instance.audioFeedbackService = audioFeedbackService;
  }
}
