/*
 * Sets HowToActivity's single injected field, audioFeedbackService, from the Provider held since
 * construction; injectMembers asks the provider for a value on each call.
 */
package com.jalvara.inreverse2;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class HowToActivity_MembersInjector implements MembersInjector<HowToActivity> {
  private final Provider<AudioFeedbackService> audioFeedbackServiceProvider;

  public HowToActivity_MembersInjector(
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    this.audioFeedbackServiceProvider = audioFeedbackServiceProvider;
  }

  public static MembersInjector<HowToActivity> create(
      Provider<AudioFeedbackService> audioFeedbackServiceProvider) {
    return new HowToActivity_MembersInjector(audioFeedbackServiceProvider);
  }

  @Override
  public void injectMembers(HowToActivity instance) {
    injectAudioFeedbackService(instance, audioFeedbackServiceProvider.get());
  }

  /**
   * Static helper that writes the public field directly and can be used without an injector
   * instance.
   */
  public static void injectAudioFeedbackService(HowToActivity instance,
      AudioFeedbackService audioFeedbackService) {
    instance.audioFeedbackService = audioFeedbackService;
  }
}
