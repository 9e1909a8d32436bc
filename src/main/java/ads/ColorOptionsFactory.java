/*
 * Builds ColorOptions for injection. Each get() casts the values of the three untyped providers to
 * Context, RemoteConfig and ProgressPrefs and makes a new instance. Since the constructor calls
 * load, every instance starts from the saved state. Edits in one instance are not seen by another
 * until they are committed and the other reloads.
 */
package ads;

import android.content.Context;

import app.billing.RemoteConfig;

import javax.inject.Provider;

/**
 * Each get() creates a new ColorOptions from the Context, RemoteConfig and settings providers.
 */
public final class ColorOptionsFactory implements Provider {
    private final Provider contextProvider;
    private final Provider remoteConfigProvider;
    private final Provider prefsProvider;

    public ColorOptionsFactory(Provider contextProvider, Provider remoteConfigProvider, Provider prefsProvider) {
        this.contextProvider = contextProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.prefsProvider = prefsProvider;
    }

    public static ColorOptionsFactory create(Provider contextProvider, Provider remoteConfigProvider, Provider prefsProvider) {
        return new ColorOptionsFactory(contextProvider, remoteConfigProvider, prefsProvider);
    }

    @Override
    public ColorOptions get() {
        return new ColorOptions((Context) contextProvider.get(), (RemoteConfig) remoteConfigProvider.get(),
                (ProgressPrefs) prefsProvider.get());
    }
}
