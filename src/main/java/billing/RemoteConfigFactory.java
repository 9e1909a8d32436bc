/*
 * get() never caches, so each call yields a distinct RemoteConfig, and create() likewise returns a
 * new factory every time.
 */
package billing;

import app.billing.RemoteConfig;

import javax.inject.Provider;

/**
 * Each get() creates a new RemoteConfig.
 */
public final class RemoteConfigFactory implements Provider {

    public static RemoteConfigFactory create() {
        return new RemoteConfigFactory();
    }

    @Override
    public RemoteConfig get() {
        return new RemoteConfig();
    }
}
