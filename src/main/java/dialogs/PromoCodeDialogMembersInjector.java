/*
 * Static setters that write six dependencies straight into PromoCodeDialog fields, without checks;
 * several field names differ from their setters.
 */
package dialogs;

import ads.GamesSync;
import ads.GpgPrefs;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.RemoteConfig;
import app.dialogs.PromoCodeDialog;
import promo.PromoPrefs;

/**
 * Sets the injected fields of PromoCodeDialog.
 */
public final class PromoCodeDialogMembersInjector {

    private PromoCodeDialogMembersInjector() {
    }

    public static void setPrefs(PromoCodeDialog instance, PreferenceSettings value) {
        // PreferenceSettings is stored as preferences.
        instance.preferences = value;
    }

    public static void setGpgPrefs(PromoCodeDialog instance, GpgPrefs value) {
        instance.gpgPrefs = value;
    }

    public static void setRemoteConfig(PromoCodeDialog instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setAnalytics(PromoCodeDialog instance, AnalyticsWrapper value) {
        // The AnalyticsWrapper is stored as analyticsWrapper.
        instance.analyticsWrapper = value;
    }

    public static void setPromoPrefs(PromoCodeDialog instance, PromoPrefs value) {
        instance.promoPrefs = value;
    }

    public static void setGamesSync(PromoCodeDialog instance, GamesSync value) {
        // The GamesSync value goes into gamesHelper.
        instance.gamesHelper = value;
    }
}
