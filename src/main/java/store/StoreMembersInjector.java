/*
 * Static setters, one per dependency, that assign the given object straight to a field of a
 * StoreActivity; no call checks its value, the calls may run in any order, and a second call to
 * the same setter leaves only the later value.
 */
package store;

import ads.AdManager;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import analytics.AnalyticsWrapper;
import app.billing.BillingManager;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.store.StoreActivity;

/**
 * Sets the injected fields of StoreActivity.
 */
public final class StoreMembersInjector {

    /**
     * Private so the class is used only through its static setters.
     */
    private StoreMembersInjector() {
    }

    public static void setPrefs(StoreActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    /**
     * The BillingManager lands in storeHelper, and setRemoteConfig writes remoteConfigManager,
     * setAdManager adHelper and setSoundPlayer soundHelper; setter names follow the types while
     * the fields keep their own names.
     */
    public static void setBillingManager(StoreActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }

    public static void setAnalytics(StoreActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(StoreActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setAdManager(StoreActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setSoundPlayer(StoreActivity instance, SoundPlayer value) {
        instance.soundHelper = value;
    }
}
