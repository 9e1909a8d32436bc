/*
 * Static setters that assign each dependency field of a SelectLevelFragment directly, as a way to
 * fill them besides the app component's injectSelectLevelFragment. They compile only because those
 * fields are package-private and both classes share this package.
 */
package com.belmelor.android.crossword.fragments;

import com.belmelor.android.crossword.db.CrossDatabase;

import ads.AdManager;
import ads.GpgPrefs;
import ads.PreferenceSettings;

import analytics.AnalyticsWrapper;

import app.billing.RemoteConfig;

public abstract class FragmentInjector {

    /**
     * Each setter only assigns the field. None checks for null or triggers a reload, so a value
     * set after onCreate takes effect at the fragment's next use of that field.
     */
    public static void setDatabase(SelectLevelFragment fragment, CrossDatabase database) {
        fragment.database = database;
    }

    public static void setPrefs(SelectLevelFragment fragment, PreferenceSettings prefs) {
        fragment.prefs = prefs;
    }

    public static void setGpgPrefs(SelectLevelFragment fragment, GpgPrefs gpgPrefs) {
        fragment.gpgPrefs = gpgPrefs;
    }

    public static void setAnalytics(SelectLevelFragment fragment, AnalyticsWrapper analytics) {
        fragment.analytics = analytics;
    }

    public static void setFeatureFlags(SelectLevelFragment fragment, RemoteConfig featureFlags) {
        fragment.featureFlags = featureFlags;
    }

    public static void setAdManager(SelectLevelFragment fragment, AdManager adManager) {
        fragment.adManager = adManager;
    }
}
