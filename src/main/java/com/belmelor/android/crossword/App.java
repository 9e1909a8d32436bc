/*
 * Starts the app. onCreate plants a debug log tree, builds the DI component from AppModule and
 * injects this instance, which fills prefs. It then starts the connectivity, level-storage and
 * locale helpers and runs the data migrations against a database taken straight from the module.
 * Static members give code outside injection a toast helper, the analytics wrapper and an error
 * stream. The single-thread executor runs queued file work in the order it was submitted.
 */
package com.belmelor.android.crossword;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.belmelor.android.crossword.db.CrossDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ads.ConnectivityUtils;
import ads.LevelStorage;
import ads.LocaleUtils;
import ads.MigrationRunner;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.di.AppComponentImpl;
import app.di.AppModule;
import app.di.ExtendedInjector;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import timber.log.Timber;

/**
 * The application: builds the DI component, runs the start-up work and holds the app-wide helpers.
 */
public class App extends Application {

    /** Single background thread for file work such as saving level progress. */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    /** Analytics for code outside injection. */
    public static AnalyticsWrapper eventLogger;

    /** The last error for the screens ("" = none); BaseActivity shows it. */
    private static final BehaviorSubject<String> errors = BehaviorSubject.createDefault("");

    private ExtendedInjector appComponent;

    public PreferenceSettings prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        AppModule module = new AppModule(this);
        appComponent = AppComponentImpl.builder().setModule(module).build();
        // Injection fills prefs, and LocaleUtils and MigrationRunner below read it, so this call
        // must come first.
        appComponent.injectApp(this);
        // eventLogger stays null until this line runs.
        eventLogger = appComponent.getAnalytics();
        ConnectivityUtils.init(this);
        LevelStorage.init(this);
        LocaleUtils.init(this, prefs);
        // The data upgrades run before any screen reads the levels (a fresh install has none).
        CrossDatabase database = module.provideDatabase();
        // A failing migration is only logged, so start-up continues; the database is closed in
        // either case.
        try {
            new MigrationRunner(this, prefs, database).runMigrations();
        } catch (RuntimeException e) {
            Timber.e(e, "migrations");
        } finally {
            database.close();
        }
    }

    public ExtendedInjector getAppComponent() {
        return appComponent;
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * hide() hands out a read-only view, so only setError can push values. A new subscriber gets
     * the last value at once, or "" if none was set.
     */
    public static Observable<String> errorObservable() {
        return errors.hide();
    }

    public static void setError(String error) {
        errors.onNext(error);
    }
}
