/*
 * Dagger factory for the audio feedback service. get() and the static provider both call the
 * module's provideAudioFeedbackManager and reject a null result. The factory holds no state, so
 * create() returns one shared instance.
 */
package com.jalvara.inreverse2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingManagerModule_ProvideAudioFeedbackManagerFactory implements Factory<AudioFeedbackService> {
    @Override
    public AudioFeedbackService get() {
        return provideAudioFeedbackManager();
    }

    public static BillingManagerModule_ProvideAudioFeedbackManagerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static AudioFeedbackService provideAudioFeedbackManager() {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(BillingManagerModule.provideAudioFeedbackManager());
    }

    private static final class InstanceHolder {
        static final BillingManagerModule_ProvideAudioFeedbackManagerFactory INSTANCE = new BillingManagerModule_ProvideAudioFeedbackManagerFactory();
    }
}
