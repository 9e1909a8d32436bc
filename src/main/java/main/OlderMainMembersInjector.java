/*
 * Static setters for the older MainActivity's fields; unlike MainMembersInjector, setGpgPrefs here
 * writes gameSessionHelper. Each setter assigns directly, so the activity sees the value as soon
 * as the call returns.
 */
package main;

import ads.AdManager;
import ads.GamesSync;
import ads.GpgPrefs;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.elvevex.games.crosswords.spanish.MainActivity;

/**
 * Sets the injected fields of the older home screen.
 */
public final class OlderMainMembersInjector {

    private OlderMainMembersInjector() {
    }

    public static void setAdManager(MainActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setGpgPrefs(MainActivity instance, GpgPrefs value) {
        instance.gameSessionHelper = value;
    }

    public static void setGamesSync(MainActivity instance, GamesSync value) {
        instance.googleGamesHelper = value;
    }

    public static void setDatabase(MainActivity instance, CrossDatabase value) {
        instance.db = value;
    }
}
