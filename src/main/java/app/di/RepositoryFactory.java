/*
 * A Provider for PreferenceSettings. Each get reads a RemoteConfig from the stored provider, then
 * asks AppModule.createRepository to build a new PreferenceSettings from the application and that
 * config, and checks the result for null.
 */
package app.di;

import ads.PreferenceSettings;

import app.billing.RemoteConfig;

import javax.inject.Provider;

import inject.Checks;

public final class RepositoryFactory implements Provider {

    private final AppModule module;
    private final Provider remoteConfigProvider;

    public RepositoryFactory(AppModule module, Provider remoteConfigProvider) {
        this.module = module;
        this.remoteConfigProvider = remoteConfigProvider;
    }


    @Override
    public PreferenceSettings get() {
        // The remote config is fetched at every get, not at construction. The provider passed to
        // create may therefore be read more than once.
        return provideRepository(module, (RemoteConfig) remoteConfigProvider.get());
    }

    public static RepositoryFactory create(AppModule module, Provider remoteConfigProvider) {
        return new RepositoryFactory(module, remoteConfigProvider);
    }

    public static PreferenceSettings provideRepository(AppModule instance, RemoteConfig remoteConfig) {
        return Checks.requireNonNull(instance.createRepository(remoteConfig), "Cannot return null from a non-@Nullable @Provides method");
    }
}
