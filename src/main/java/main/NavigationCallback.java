/*
 * Lets code outside the home screen add menu items in onCreateMenu and claim drawer or toolbar
 * taps in onNavigationItem.
 */
package main;

import android.app.Activity;
import android.view.Menu;

import app.billing.RemoteConfig;

/**
 * Extra drawer and toolbar items of the home screen that live outside it (see
 * ToolsModule.createNavigationCallback).
 */
public interface NavigationCallback {
    /** Returns true when the item was handled here. */
    boolean onNavigationItem(Activity activity, int menuItemId);

    void onCreateMenu(Activity activity, Menu menu, RemoteConfig remoteConfig);
}
