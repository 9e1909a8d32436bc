/*
 * Builds GamesSync for injection. Each get() takes one value from each of the five untyped
 * providers and casts them, in constructor order, to Context, GpgPrefs, CrossDatabase,
 * PreferenceSettings and PromoPrefs. Nothing is cached, so each call gets a new sync object over
 * whatever database and preferences the providers return. A provider of the wrong type fails with
 * ClassCastException only when get() runs.
 */
package ads;

import android.content.Context;

import com.belmelor.android.crossword.db.CrossDatabase;

import javax.inject.Provider;

import promo.PromoPrefs;

/**
 * Each get() creates a new GamesSync from its five providers.
 */
public final class GamesSyncFactory implements Provider {
    private final Provider contextProvider;
    private final Provider gpgPrefsProvider;
    private final Provider databaseProvider;
    private final Provider prefsProvider;
    private final Provider promoPrefsProvider;

    public GamesSyncFactory(Provider contextProvider, Provider gpgPrefsProvider, Provider databaseProvider,
                            Provider prefsProvider, Provider promoPrefsProvider) {
        this.contextProvider = contextProvider;
        this.gpgPrefsProvider = gpgPrefsProvider;
        this.databaseProvider = databaseProvider;
        this.prefsProvider = prefsProvider;
        this.promoPrefsProvider = promoPrefsProvider;
    }

    public static GamesSyncFactory create(Provider contextProvider, Provider gpgPrefsProvider, Provider databaseProvider,
                                          Provider prefsProvider, Provider promoPrefsProvider) {
        return new GamesSyncFactory(contextProvider, gpgPrefsProvider, databaseProvider, prefsProvider, promoPrefsProvider);
    }

    @Override
    public GamesSync get() {
        return new GamesSync((Context) contextProvider.get(), (GpgPrefs) gpgPrefsProvider.get(),
                (CrossDatabase) databaseProvider.get(), (PreferenceSettings) prefsProvider.get(),
                (PromoPrefs) promoPrefsProvider.get());
    }
}
