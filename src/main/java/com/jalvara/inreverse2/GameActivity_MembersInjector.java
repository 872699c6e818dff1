/*
 * Fills GameActivity's two injected public fields. injectMembers takes one value from each
 * Provider held since construction and assigns them through the static helpers, the billing
 * manager first and then the audio feedback service.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.billing.IBillingManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GameActivity_MembersInjector implements MembersInjector<GameActivity> {
  private final Provider<IBillingManager> billingManagerProvider;

  private final Provider<AudioFeedbackService> audioFeedbackServiceProvider;

  public GameActivity_MembersInjector(Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.audioFeedbackServiceProvider = audioFeedbackServiceProvider;
  }

  public static MembersInjector<GameActivity> create(
      Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    return new GameActivity_MembersInjector(billingManagerProvider, audioFeedbackServiceProvider);
  }

  @Override
  public void injectMembers(GameActivity instance) {
    injectBillingManager(instance, billingManagerProvider.get());
    injectAudioFeedbackService(instance, audioFeedbackServiceProvider.get());
  }

  /**
   * Static so a single field can be set without an injector instance; it writes the public field
   * directly.
   */
  public static void injectBillingManager(GameActivity instance,
      IBillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  public static void injectAudioFeedbackService(GameActivity instance,
      AudioFeedbackService audioFeedbackService) {
    instance.audioFeedbackService = audioFeedbackService;
  }
}
