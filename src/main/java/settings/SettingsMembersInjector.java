/*
 * Static setters that assign each of SettingsActivity's seven injected dependencies straight to
 * its field. The names do not always match: setPrefs fills preferences, setGamesSync fills
 * gamesHelper and setAdManager fills adHelper. No setter checks for null, and nothing here orders
 * the calls, so each field stays unset until its setter has run.
 */
package settings;

import ads.AdManager;
import ads.ColorOptions;
import ads.GamesSync;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.settings.SettingsActivity;

/**
 * Sets the injected fields of SettingsActivity.
 */
public final class SettingsMembersInjector {

    private SettingsMembersInjector() {
    }

    public static void setPrefs(SettingsActivity instance, PreferenceSettings value) {
        instance.preferences = value;
    }

    public static void setColorOptions(SettingsActivity instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    public static void setAnalytics(SettingsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setGamesSync(SettingsActivity instance, GamesSync value) {
        instance.gamesHelper = value;
    }

    public static void setAdManager(SettingsActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setDatabase(SettingsActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setRemoteConfig(SettingsActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
