/*
 * Static setters that assign the ad manager and remote config to the adHelper and
 * remoteConfigManager fields of the older CategoryListActivity.
 */
package main;

import ads.AdManager;
import app.billing.RemoteConfig;
import com.elvevex.games.crosswords.spanish.CategoryListActivity;

/**
 * Sets the injected fields of the older category screen.
 */
public final class OlderCategoryListMembersInjector {

    private OlderCategoryListMembersInjector() {
    }

    public static void setAdManager(CategoryListActivity instance, AdManager value) {
        instance.adHelper = value;
    }

    public static void setRemoteConfig(CategoryListActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }
}
