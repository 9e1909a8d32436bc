/*
 * Static setters that write each dependency straight into a GameSettingsDialog field, so those
 * fields must be reachable from this package. Values, null included, are stored unchecked, and
 * each call overwrites the last.
 */
package dialogs;

import ads.AdManager;
import ads.ColorOptions;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import app.dialogs.GameSettingsDialog;

/**
 * Sets the injected fields of GameSettingsDialog.
 */
public final class GameSettingsDialogMembersInjector {

    private GameSettingsDialogMembersInjector() {
    }

    public static void setAdManager(GameSettingsDialog instance, AdManager value) {
        // The AdManager goes into the field named adHelper.
        instance.adHelper = value;
    }

    public static void setPrefs(GameSettingsDialog instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setColorOptions(GameSettingsDialog instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    public static void setRemoteConfig(GameSettingsDialog instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setAnalytics(GameSettingsDialog instance, AnalyticsWrapper value) {
        instance.analytics = value;
    }
}
