/*
 * Each static setter writes one dependency directly into a public field of DailyLevelsActivity,
 * independent of the others and in any order.
 */
package calendar;

import ads.GamesSync;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.ui.daily.DailyLevelsActivity;

/**
 * Sets the injected fields of DailyLevelsActivity.
 */
public final class DailyLevelsMembersInjector {

    private DailyLevelsMembersInjector() {
    }

    public static void setDatabase(DailyLevelsActivity instance, CrossDatabase value) {
        instance.database = value;
    }

    public static void setPrefs(DailyLevelsActivity instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setGpgPrefs(DailyLevelsActivity instance, GpgPrefs value) {
        instance.gpgPrefs = value;
    }

    /**
     * The GamesSync value is stored in the gamesHelper field, not in a field named after the
     * setter.
     */
    public static void setGamesSync(DailyLevelsActivity instance, GamesSync value) {
        instance.gamesHelper = value;
    }
}
