/*
 * Static setters, each assigning one dependency to a field of a PlayPresenter with no check and no
 * required order; a null is stored as given and a later call for the same field replaces the
 * earlier value.
 */
package tour;

import ads.GamesSync;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.play.PlayPresenter;

/**
 * Sets the injected fields of PlayPresenter.
 */
public final class PlayPresenterMembersInjector {

    /**
     * Private so the class is used only through its static methods.
     */
    private PlayPresenterMembersInjector() {
    }

    public static void setAnalytics(PlayPresenter instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setSoundPlayer(PlayPresenter instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setPrefs(PlayPresenter instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setGpgPrefs(PlayPresenter instance, GpgPrefs value) {
        instance.gamePrefs = value;
    }

    /**
     * The GamesSync is kept in gamesHelper, and setGpgPrefs writes gamePrefs, so field names
     * differ from the setters.
     */
    public static void setGamesSync(PlayPresenter instance, GamesSync value) {
        instance.gamesHelper = value;
    }

    public static void setRemoteConfig(PlayPresenter instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }
}
