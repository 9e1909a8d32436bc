/*
 * Static setters that store each given dependency directly into a field of a LevelCompleteDialog;
 * they check nothing, a null is stored as given, and calling a setter again replaces the earlier
 * value.
 */
package tour;

import ads.AdManager;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.play.LevelCompleteDialog;

/**
 * Sets the injected fields of LevelCompleteDialog.
 */
public final class LevelCompleteDialogMembersInjector {

    private LevelCompleteDialogMembersInjector() {
    }

    public static void setPrefs(LevelCompleteDialog instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    /**
     * Fills adHelper, and setRemoteConfig fills remoteConfigManager; in this class only these two
     * fields are named apart from their setters.
     */
    public static void setAdManager(LevelCompleteDialog instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setRemoteConfig(LevelCompleteDialog instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setAnalytics(LevelCompleteDialog instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setSoundPlayer(LevelCompleteDialog instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }
}
