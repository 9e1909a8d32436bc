/*
 * Static setters that write each dependency into a field of a GameActivity; every call is an
 * unchecked assignment, so null is stored as given, order does not matter and a repeated call
 * overwrites.
 */
package ui;

import ads.GamesSync;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import analytics.AnalyticsWrapper;
import app.billing.BillingManager;
import app.billing.RemoteConfig;
import app.ui.GameActivity;

/**
 * Sets the injected fields of GameActivity.
 */
public final class BaseActivityMembersInjector {

    private BaseActivityMembersInjector() {
    }

    /**
     * The preferences go into a field named preferences, not prefs as in the other activities.
     */
    public static void setPrefs(GameActivity instance, PreferenceSettings value) {
        instance.preferences = value;
    }

    /**
     * Fills gameHelper, while PlayPresenter and WordleActivity keep their GamesSync in
     * gamesHelper.
     */
    public static void setGamesSync(GameActivity instance, GamesSync value) {
        instance.gameHelper = value;
    }

    /**
     * The BillingManager is stored in storeHelper.
     */
    public static void setBillingManager(GameActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }

    public static void setSoundPlayer(GameActivity instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setAnalytics(GameActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(GameActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
