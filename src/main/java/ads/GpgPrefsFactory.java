/*
 * Provider that builds a new GpgPrefs on every get() call, using the Context taken from the
 * wrapped provider.
 */
package ads;

import android.content.Context;

import javax.inject.Provider;

final public class GpgPrefsFactory implements Provider {
    private final Provider provider;

    public GpgPrefsFactory(Provider provider) {
        this.provider = provider;
    }

    public static GpgPrefsFactory create(Provider provider) {
        return new GpgPrefsFactory(provider);
    }

    @Override
    public GpgPrefs get() {
        // The wrapped provider must yield a Context, or the cast throws.
        return new GpgPrefs((Context) provider.get());
    }
}
