/*
 * Static setters that assign preferences and analytics directly to CrossSettingsActivity's
 * preferences and analyticsWrapper fields, with no null check.
 */
package settings;

import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import com.belmelor.android.crossword.settings.CrossSettingsActivity;

/**
 * Sets the injected fields of CrossSettingsActivity.
 */
public final class CrossSettingsMembersInjector {

    private CrossSettingsMembersInjector() {
    }

    public static void setPrefs(CrossSettingsActivity instance, PreferenceSettings value) {
        instance.preferences = value;
    }

    public static void setAnalytics(CrossSettingsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }
}
