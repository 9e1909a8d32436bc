/*
 * Builds AdManager instances for dependency injection. The providers are stored untyped, and each
 * get() pulls one value from each and casts it to the constructor's parameter type. No instance is
 * cached, so every get() calls createEngine again through a new AdManager. A provider of the wrong
 * type fails with ClassCastException when get() runs, not at construction.
 */
package ads;

import android.content.Context;

import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;

import javax.inject.Provider;

/**
 * Each get() creates a new AdManager from its four providers.
 */
public final class AdManagerFactory implements Provider {
    private final Provider contextProvider;
    private final Provider analyticsProvider;
    private final Provider prefsProvider;
    private final Provider remoteConfigProvider;

    public AdManagerFactory(Provider contextProvider, Provider analyticsProvider, Provider prefsProvider,
                            Provider remoteConfigProvider) {
        this.contextProvider = contextProvider;
        this.analyticsProvider = analyticsProvider;
        this.prefsProvider = prefsProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    /**
     * Equivalent to the constructor.
     */
    public static AdManagerFactory create(Provider contextProvider, Provider analyticsProvider, Provider prefsProvider,
                                          Provider remoteConfigProvider) {
        return new AdManagerFactory(contextProvider, analyticsProvider, prefsProvider, remoteConfigProvider);
    }

    @Override
    public AdManager get() {
        return new AdManager((Context) contextProvider.get(), (AnalyticsWrapper) analyticsProvider.get(),
                (PreferenceSettings) prefsProvider.get(), (RemoteConfig) remoteConfigProvider.get());
    }
}
