/*
 * Each static setter assigns one dependency straight to the matching field of a BaseFragment, with
 * no checks, so a null value is stored as is. The setters are independent and may be called in any
 * order; the private constructor means the class is used only through them.
 */
package attrs;

import ads.AdManager;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import ads.SoundPlayer;
import app.billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import ui.BaseFragment;

/**
 * Sets the injected fields of BaseFragment.
 */
public final class BaseFragmentMembersInjector {

    private BaseFragmentMembersInjector() {
    }

    public static void setSoundPlayer(BaseFragment instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setPrefs(BaseFragment instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setGpgPrefs(BaseFragment instance, GpgPrefs value) {
        instance.gpgPrefs = value;
    }

    public static void setRemoteConfig(BaseFragment instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setDatabase(BaseFragment instance, CrossDatabase value) {
        instance.database = value;
    }

    public static void setAdManager(BaseFragment instance, AdManager value) {
        instance.adManager = value;
    }
}
