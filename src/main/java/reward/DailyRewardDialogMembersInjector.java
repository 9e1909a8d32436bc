/*
 * Static setters that assign preferences, analytics, games sync, ad manager and remote config to
 * DailyRewardDialog's fields. The names differ: setPrefs fills preferences, setGamesSync fills
 * gameHelper and setAdManager fills adHelper. Each is a direct assignment, so the setters must run
 * before the dialog reads those fields.
 */
package reward;

import ads.AdManager;
import ads.GamesSync;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import app.reward.DailyRewardDialog;

/**
 * Sets the injected fields of DailyRewardDialog.
 */
public final class DailyRewardDialogMembersInjector {

    private DailyRewardDialogMembersInjector() {
    }

    public static void setPrefs(DailyRewardDialog instance, PreferenceSettings value) {
        instance.preferences = value;
    }

    public static void setAnalytics(DailyRewardDialog instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setGamesSync(DailyRewardDialog instance, GamesSync value) {
        instance.gameHelper = value;
    }

    public static void setAdManager(DailyRewardDialog instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setRemoteConfig(DailyRewardDialog instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
