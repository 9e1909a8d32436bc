/*
 * Static setters that write one dependency per call into a field of a PlayActivity; the calls are
 * independent, order-free and unchecked, so a null is stored as given and a repeated call
 * overwrites the field.
 */
package tour;

import ads.AdManager;
import ads.ColorOptions;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.BillingManager;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.play.PlayActivity;

/**
 * Sets the injected fields of PlayActivity.
 */
public final class PlayActivityMembersInjector {

    private PlayActivityMembersInjector() {
    }

    public static void setAnalytics(PlayActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setPrefs(PlayActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    /**
     * The GpgPrefs goes into gamePrefs, matching the field name used by StartActivity and
     * WordleActivity.
     */
    public static void setGpgPrefs(PlayActivity instance, GpgPrefs value) {
        instance.gamePrefs = value;
    }

    /**
     * Fills adHelper, as the Start, Store and Wordle setters do.
     */
    public static void setAdManager(PlayActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setColorOptions(PlayActivity instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    public static void setDatabase(PlayActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    /**
     * Here the field is remoteConfig, while StoreActivity, SelectColorsActivity and
     * LevelCompleteDialog keep theirs in remoteConfigManager.
     */
    public static void setRemoteConfig(PlayActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    /**
     * The BillingManager goes into storeHelper.
     */
    public static void setBillingManager(PlayActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }
}
