/*
 * Static setters that assign each given dependency directly to the matching field of a
 * SelectColorsActivity, one field per call, with no null check and in no required order, so the
 * last call for a field wins.
 */
package theme;

import ads.ColorOptions;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.theme.SelectColorsActivity;

/**
 * Sets the injected fields of SelectColorsActivity.
 */
public final class SelectColorsMembersInjector {

    private SelectColorsMembersInjector() {
    }

    public static void setColorOptions(SelectColorsActivity instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    /**
     * Writes remoteConfigManager, the one field here whose name differs from its setter.
     */
    public static void setRemoteConfig(SelectColorsActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setPrefs(SelectColorsActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setAnalytics(SelectColorsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }
}
