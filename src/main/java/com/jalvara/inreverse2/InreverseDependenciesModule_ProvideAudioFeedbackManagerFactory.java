/*
 * Supplies AudioFeedbackService objects by calling
 * InreverseDependenciesModule.provideAudioFeedbackManager on every get(). Nothing is cached, and a
 * null from the module fails in checkNotNullFromProvides instead of being injected.
 */
package com.jalvara.inreverse2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory implements Factory<AudioFeedbackService> {
  @Override
  public AudioFeedbackService get() {
    return provideAudioFeedbackManager();
  }

  /**
   * Returns one shared factory, created on first use by the holder class; sharing works because
   * the factory holds no state.
   */
  public static InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioFeedbackService provideAudioFeedbackManager() {
    return Preconditions.checkNotNullFromProvides(InreverseDependenciesModule.provideAudioFeedbackManager());
  }

  private static final class InstanceHolder {
    private static final InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory INSTANCE = new InreverseDependenciesModule_ProvideAudioFeedbackManagerFactory();
  }
}
