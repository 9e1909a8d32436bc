/*
 * Adapts four raw javax.inject Providers into a Provider of AnalyticsWrapper. Each get pulls one
 * value from every provider and builds a fresh wrapper, so nothing is cached between calls.
 */
package analytics;

import android.app.Application;

import ads.ColorOptions;
import ads.PreferenceSettings;
import app.billing.RemoteConfig;

import javax.inject.Provider;

/**
 * Each get() creates a new AnalyticsWrapper from its four providers.
 */
public final class AnalyticsWrapperFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider prefsProvider;
    private final Provider colorOptionsProvider;
    private final Provider remoteConfigProvider;

    public AnalyticsWrapperFactory(Provider applicationProvider, Provider prefsProvider, Provider colorOptionsProvider,
                                   Provider remoteConfigProvider) {
        this.applicationProvider = applicationProvider;
        this.prefsProvider = prefsProvider;
        this.colorOptionsProvider = colorOptionsProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static AnalyticsWrapperFactory create(Provider applicationProvider, Provider prefsProvider,
                                                 Provider colorOptionsProvider, Provider remoteConfigProvider) {
        // Equivalent to calling the constructor directly.
        return new AnalyticsWrapperFactory(applicationProvider, prefsProvider, colorOptionsProvider, remoteConfigProvider);
    }

    @Override
    public AnalyticsWrapper get() {
        // The providers are raw, so each value is cast, and a provider that yields the wrong type
        // makes get throw ClassCastException. The argument order must match AnalyticsWrapper's
        // four constructor parameters.
        return new AnalyticsWrapper((Application) applicationProvider.get(), (PreferenceSettings) prefsProvider.get(),
                (ColorOptions) colorOptionsProvider.get(), (RemoteConfig) remoteConfigProvider.get());
    }
}
