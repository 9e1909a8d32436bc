/*
 * Provider that builds a new SoundPlayer on every get() from a Context and a ProgressPrefs taken
 * from its two wrapped providers.
 */
package ads;

import android.content.Context;

import javax.inject.Provider;

final public class SettingsFactory implements Provider {
    private final Provider contextProvider;
    private final Provider settingsProvider;

    public SettingsFactory(Provider contextProvider, Provider settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static SettingsFactory create(Provider contextProvider, Provider settingsProvider) {
        return new SettingsFactory(contextProvider, settingsProvider);
    }

    @Override
    public SoundPlayer get() {
        // Each provider must yield the type it is cast to, or get() throws ClassCastException.
        // Nothing is cached, so each call gets its own player.
        return new SoundPlayer((Context) contextProvider.get(), (ProgressPrefs) settingsProvider.get());
    }
}
