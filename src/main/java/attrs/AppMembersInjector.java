/*
 * setPrefs writes the value straight into App's prefs field; the private constructor leaves only
 * the static setter.
 */
package attrs;

import ads.PreferenceSettings;
import com.belmelor.android.crossword.App;

/**
 * Sets the injected fields of App.
 */
public final class AppMembersInjector {

    private AppMembersInjector() {
    }

    public static void setPrefs(App instance, PreferenceSettings value) {
        instance.prefs = value;
    }
}
