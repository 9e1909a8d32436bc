/*
 * Static setters, each writing one dependency into a field of a StartActivity; nothing is checked,
 * so null is stored as given and a later call overwrites an earlier one.
 */
package start;

import ads.AdManager;
import ads.GpgPrefs;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.ui.start.StartActivity;
import main.NavigationCallback;

/**
 * Sets the injected fields of StartActivity.
 */
public final class StartMembersInjector {

    private StartMembersInjector() {
    }

    /**
     * Setter names follow the dependency type, not the field: this one fills adHelper, setGpgPrefs
     * fills gamePrefs, and setNavigationCallback fills menuHandler.
     */
    public static void setAdManager(StartActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setGpgPrefs(StartActivity instance, GpgPrefs value) {
        instance.gamePrefs = value;
    }

    public static void setNavigationCallback(StartActivity instance, NavigationCallback value) {
        instance.menuHandler = value;
    }

    public static void setDatabase(StartActivity instance, CrossDatabase value) {
        instance.db = value;
    }
}
