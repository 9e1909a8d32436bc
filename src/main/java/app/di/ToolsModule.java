/*
 * Supplies small helper objects: an AdsController that is a NoOpAdsController, a LevelStats with
 * zero counters, and a NavigationCallback. createEngine and createDefaults are static.
 * createNavigationCallback is an instance method, so it needs the ToolsModule object that
 * AppComponentImpl stores.
 */
package app.di;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import ads.AdsController;
import ads.ConnectivityUtils;
import ads.GpgPrefs;
import ads.LevelStats;
import ads.NoOpAdsController;
import ads.PreferenceSettings;

import com.belmelor.android.crossword.db.CrossDatabase;
import com.elvevex.games.crosswords.spanish.R;

import java.util.Collections;

import main.NavigationCallback;

import app.billing.RemoteConfig;

import analytics.AnalyticsWrapper;

public class ToolsModule {

    public static AdsController createEngine(Context context, AnalyticsWrapper analytics) {
        return new NoOpAdsController();
    }

    public static LevelStats createDefaults(Context context, CrossDatabase database, PreferenceSettings prefs) {
        // All three numbers are zero, and the map is the shared immutable empty map, so code that
        // receives this LevelStats cannot add entries to it.
        return new LevelStats(0, 0, 0, Collections.EMPTY_MAP);
    }

    public NavigationCallback createNavigationCallback(AnalyticsWrapper analytics, GpgPrefs gpgPrefs) {
        // Returns a new anonymous callback on each call. It captures the analytics argument, so
        // logged events go to the wrapper passed here.
        return new NavigationCallback() {

            @Override
            public boolean onNavigationItem(Activity activity, int menuItemId) {
                // Only this one menu id is handled: it opens an app page for a fixed package name
                // through ConnectivityUtils, logs one event and returns true. Any other id returns
                // false.
                if (menuItemId == R.id.nav_cross_eng_rus) {
                    ConnectivityUtils.openAppPage(activity, "com.example.english.crosswords");
                    analytics.logEvent("engWords");
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(Activity activity, Menu menu, RemoteConfig remoteConfig) {}
        };
    }
}
