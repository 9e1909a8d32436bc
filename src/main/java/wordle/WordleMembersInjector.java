/*
 * Static setters, one per dependency, that assign the given object straight to a field of a
 * WordleActivity; nothing is checked, so null is stored as given, the calls may run in any order
 * and a repeated call replaces the field's value.
 */
package wordle;

import ads.AdManager;
import ads.ColorOptions;
import ads.GamesSync;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.wordle.WordleActivity;

/**
 * Sets the injected fields of WordleActivity.
 */
public final class WordleMembersInjector {

    /**
     * Private so the class is used only through its static setters.
     */
    private WordleMembersInjector() {
    }

    public static void setAnalytics(WordleActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setPrefs(WordleActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    /**
     * The GpgPrefs goes into gamePrefs, as in PlayActivity and StartActivity.
     */
    public static void setGpgPrefs(WordleActivity instance, GpgPrefs value) {
        instance.gamePrefs = value;
    }

    /**
     * Fills adHelper, and setDatabase fills db; the field names differ from the setters.
     */
    public static void setAdManager(WordleActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setColorOptions(WordleActivity instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    public static void setDatabase(WordleActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setRemoteConfig(WordleActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setSoundPlayer(WordleActivity instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    /**
     * The GamesSync is stored in gamesHelper, the same field name PlayPresenter uses.
     */
    public static void setGamesSync(WordleActivity instance, GamesSync value) {
        instance.gamesHelper = value;
    }
}
