/*
 * Static setters that write each dependency directly into a SpecialOfferDialog field, without
 * checks; several field names differ from the setter names.
 */
package dialogs;

import ads.ColorOptions;
import ads.PreferenceSettings;
import analytics.AnalyticsWrapper;
import app.billing.BillingManager;
import app.billing.RemoteConfig;
import app.dialogs.SpecialOfferDialog;

/**
 * Sets the injected fields of SpecialOfferDialog.
 */
public final class SpecialOfferDialogMembersInjector {

    private SpecialOfferDialogMembersInjector() {
    }

    public static void setPrefs(SpecialOfferDialog instance, PreferenceSettings value) {
        // Stored as preferences.
        instance.preferences = value;
    }

    public static void setColorOptions(SpecialOfferDialog instance, ColorOptions value) {
        instance.colorOptions = value;
    }

    public static void setRemoteConfig(SpecialOfferDialog instance, RemoteConfig value) {
        // The RemoteConfig is stored as remoteConfigManager.
        instance.remoteConfigManager = value;
    }

    public static void setAnalytics(SpecialOfferDialog instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setBillingManager(SpecialOfferDialog instance, BillingManager value) {
        // The BillingManager goes into the field storeHelper.
        instance.storeHelper = value;
    }
}
