/*
 * Asks the module for a NavigationCallback with the given analytics and gpgPrefs, then passes the
 * result through Checks.requireNonNull with a message naming a null @Provides result.
 */
package app.di;

import ads.GpgPrefs;

import analytics.AnalyticsWrapper;

import inject.Checks;

import main.NavigationCallback;

/**
 * Builds the drawer's NavigationCallback from ToolsModule; not cached, one per call.
 */
public final class NavigationCallbackFactory {

    private NavigationCallbackFactory() {
    }

    public static NavigationCallback create(ToolsModule module, AnalyticsWrapper analytics, GpgPrefs gpgPrefs) {
        return Checks.requireNonNull(module.createNavigationCallback(analytics, gpgPrefs), "Cannot return null from a non-@Nullable @Provides method");
    }
}
