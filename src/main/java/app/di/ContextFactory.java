/*
 * A Provider that returns AppModule.getContext on each get. That method returns the Application
 * object, so this provider and ApplicationFactory hand out the same instance, typed as Context.
 */
package app.di;

import android.content.Context;

import javax.inject.Provider;

import inject.Checks;

public final class ContextFactory implements Provider {

    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }


    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextFactory create(AppModule module) {
        return new ContextFactory(module);
    }

    public static Context provideContext(AppModule instance) {
        return Checks.requireNonNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
