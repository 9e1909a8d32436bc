/*
 * A Provider whose get calls AppModule.provideDatabase every time, so each call builds a new Room
 * database object. AppComponentImpl wraps it in CachingProvider.wrap before use.
 */
package app.di;

import com.belmelor.android.crossword.db.CrossDatabase;

import javax.inject.Provider;

import inject.Checks;

public final class DatabaseFactory implements Provider {

    private final AppModule module;

    public DatabaseFactory(AppModule module) {
        this.module = module;
    }


    @Override
    public CrossDatabase get() {
        return provideDatabase(module);
    }

    public static DatabaseFactory create(AppModule module) {
        return new DatabaseFactory(module);
    }

    public static CrossDatabase provideDatabase(AppModule instance) {
        return Checks.requireNonNull(instance.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
