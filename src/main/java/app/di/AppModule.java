/*
 * Holds the Application and builds the objects the factories expose: the application itself, the
 * same object typed as a Context, a Room database with migrations added by LevelCategories, and a
 * PreferenceSettings built from the application and a RemoteConfig.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.billing.RemoteConfig;

import ads.LevelCategories;
import ads.PreferenceSettings;

import com.belmelor.android.crossword.db.CrossDatabase;

public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Builds a new database object on every call. The file name app_data.db decides which stored
     * file is opened, so changing it points the app at a different, empty database.
     */
    public CrossDatabase provideDatabase() {
        RoomDatabase.Builder<CrossDatabase> builder = Room.databaseBuilder(application, CrossDatabase.class, "app_data.db");

        // Migrations must be added before build; the database returned by build is configured from
        // the builder at that point.
        LevelCategories.addMigrations(builder);

        return builder.build();
    }

    public PreferenceSettings createRepository(RemoteConfig remoteConfig) {
        return new PreferenceSettings(application, remoteConfig);
    }

}
