/*
 * Static setters that store each dependency directly in a HintsDialogFragment field, unchecked,
 * replacing any earlier value.
 */
package dialogs;

import ads.AdManager;
import ads.GamesSync;
import ads.PreferenceSettings;
import app.billing.RemoteConfig;
import app.dialogs.HintsDialogFragment;

/**
 * Sets the injected fields of HintsDialogFragment.
 */
public final class HintsDialogMembersInjector {

    private HintsDialogMembersInjector() {
    }

    public static void setPrefs(HintsDialogFragment instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setAdManager(HintsDialogFragment instance, AdManager value) {
        // The AdManager is stored as adHelper.
        instance.adHelper = value;
    }

    public static void setRemoteConfig(HintsDialogFragment instance, RemoteConfig value) {
        // The RemoteConfig goes into remoteConfigManager, not a field named remoteConfig.
        instance.remoteConfigManager = value;
    }

    public static void setGamesSync(HintsDialogFragment instance, GamesSync value) {
        instance.gamesSync = value;
    }
}
