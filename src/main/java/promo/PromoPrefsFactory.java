/*
 * Provider that builds a fresh PromoPrefs on every get(), casting the context provider's value to
 * Context; wrapping it in CachingProvider shares one instance.
 */
package promo;

import android.content.Context;

import javax.inject.Provider;

/**
 * Each get() builds a new PromoPrefs from the provider's Context.
 */
public final class PromoPrefsFactory implements Provider {
    private final Provider contextProvider;

    public PromoPrefsFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PromoPrefsFactory create(Provider contextProvider) {
        return new PromoPrefsFactory(contextProvider);
    }

    @Override
    public PromoPrefs get() {
        return new PromoPrefs((Context) contextProvider.get());
    }
}
