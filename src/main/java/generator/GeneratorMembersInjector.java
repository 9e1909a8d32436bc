/*
 * Static setters that write five dependencies straight into GeneratorActivity fields, unchecked,
 * each call replacing the last value.
 */
package generator;

import ads.GpgPrefs;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.generator.GeneratorActivity;

/**
 * Sets the injected fields of GeneratorActivity.
 */
public final class GeneratorMembersInjector {

    private GeneratorMembersInjector() {
    }

    public static void setDatabase(GeneratorActivity instance, CrossDatabase value) {
        // The CrossDatabase is stored as db.
        instance.db = value;
    }

    public static void setPrefs(GeneratorActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setGpgPrefs(GeneratorActivity instance, GpgPrefs value) {
        // GpgPrefs goes into gamePrefs.
        instance.gamePrefs = value;
    }

    public static void setAnalytics(GeneratorActivity instance, AnalyticsWrapper value) {
        // The AnalyticsWrapper is stored as analyticsWrapper.
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(GeneratorActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
