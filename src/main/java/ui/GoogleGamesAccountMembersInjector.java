/*
 * One static setter that stores the GamesSync into a GoogleGamesAccountActivity's gamesSync field,
 * overwriting any earlier value without checks.
 */
package ui;

import ads.GamesSync;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;

/**
 * Sets the injected fields of GoogleGamesAccountActivity.
 */
public final class GoogleGamesAccountMembersInjector {

    private GoogleGamesAccountMembersInjector() {
    }

    public static void setGamesSync(GoogleGamesAccountActivity instance, GamesSync value) {
        instance.gamesSync = value;
    }
}
