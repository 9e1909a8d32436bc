/*
 * Static setters that write preferences, analytics and remote config into FeedbackActivity's
 * fields. Each call is a plain assignment, so the field holds whatever value is passed, null
 * included.
 */
package main;

import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.main.FeedbackActivity;

/**
 * Sets the injected fields of FeedbackActivity.
 */
public final class FeedbackMembersInjector {

    private FeedbackMembersInjector() {
    }

    public static void setPrefs(FeedbackActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setAnalytics(FeedbackActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(FeedbackActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }
}
