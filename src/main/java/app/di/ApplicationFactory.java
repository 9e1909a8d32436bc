/*
 * A Provider that returns the AppModule's Application on each get. It passes the value through
 * Checks.requireNonNull with a message about null results. create wraps a module in a new factory,
 * and provideApplication does the same lookup without one.
 */
package app.di;

import android.app.Application;

import javax.inject.Provider;

import inject.Checks;

public final class ApplicationFactory implements Provider {

    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }


    @Override
    public Application get() {
        return provideApplication(module);
    }

    public static ApplicationFactory create(AppModule module) {
        return new ApplicationFactory(module);
    }

    public static Application provideApplication(AppModule instance) {
        return Checks.requireNonNull(instance.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
