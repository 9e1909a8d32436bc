/*
 * Holds four raw javax.inject providers. On each get() it pulls one value from each and passes
 * them to a new BillingManager, so no instance is shared between calls. create is equivalent to
 * the constructor.
 */
package billing;

import android.content.Context;

import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.BillingManager;
import app.billing.RemoteConfig;

import javax.inject.Provider;

/**
 * Each get() creates a new BillingManager from its four providers.
 */
public final class BillingManagerFactory implements Provider {
    private final Provider contextProvider;
    private final Provider remoteConfigProvider;
    private final Provider analyticsProvider;
    private final Provider prefsProvider;

    public BillingManagerFactory(Provider contextProvider, Provider remoteConfigProvider, Provider analyticsProvider,
                                 Provider prefsProvider) {
        this.contextProvider = contextProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.analyticsProvider = analyticsProvider;
        this.prefsProvider = prefsProvider;
    }

    public static BillingManagerFactory create(Provider contextProvider, Provider remoteConfigProvider,
                                               Provider analyticsProvider, Provider prefsProvider) {
        return new BillingManagerFactory(contextProvider, remoteConfigProvider, analyticsProvider, prefsProvider);
    }

    @Override
    public BillingManager get() {
        // Arguments are evaluated left to right, so the providers are asked in the order context,
        // remote config, analytics, prefs; a provider yielding another type fails its cast with
        // ClassCastException.
        return new BillingManager((Context) contextProvider.get(), (RemoteConfig) remoteConfigProvider.get(),
                (AnalyticsWrapper) analyticsProvider.get(), (PreferenceSettings) prefsProvider.get());
    }
}
