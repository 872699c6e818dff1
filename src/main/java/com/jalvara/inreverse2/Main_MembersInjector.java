/*
 * Fills Main's two @Inject fields for Dagger. It holds one provider per field, and injectMembers
 * takes a value from each and writes it straight into the matching field.
 */
package com.jalvara.inreverse2;

import com.jalvara.inreverse2.billing.IBillingManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class Main_MembersInjector implements MembersInjector<Main> {
  private final Provider<IBillingManager> billingManagerProvider;

  private final Provider<AudioFeedbackService> audioFeedbackServiceProvider;

  public Main_MembersInjector(
      Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.audioFeedbackServiceProvider = audioFeedbackServiceProvider;
  }

  public static MembersInjector<Main> create(
      Provider<IBillingManager> billingManagerProvider,
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    return new Main_MembersInjector(billingManagerProvider, audioFeedbackServiceProvider);
  }

  /**
   * Each call asks both providers again, so whether a Main gets a shared or a fresh instance
   * depends on how those providers are bound.
   */
  @Override
  public void injectMembers(Main instance) {
    injectBillingManager(instance, billingManagerProvider.get());
    injectAudioFeedbackService(instance, audioFeedbackServiceProvider.get());
  }

  /**
   * Writes the field directly, so the fields in Main must stay visible to this class and cannot be
   * private.
   */
  public static void injectBillingManager(Main instance, IBillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  public static void injectAudioFeedbackService(Main instance,
      AudioFeedbackService audioFeedbackService) {
    instance.audioFeedbackService = audioFeedbackService;
  }
}
