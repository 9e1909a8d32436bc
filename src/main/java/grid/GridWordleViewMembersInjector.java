/*
 * Static setters that store the preferences and colour options directly in GridWordleView's
 * fields, with no checks; calling either again replaces the value.
 */
package grid;

import ads.ColorOptions;
import ads.PreferenceSettings;
import com.belmelor.android.crossword.view.GridWordleView;

/**
 * Sets the injected fields of GridWordleView.
 */
public final class GridWordleViewMembersInjector {

    private GridWordleViewMembersInjector() {
    }

    public static void setPrefs(GridWordleView instance, PreferenceSettings value) {
        instance.prefs = value;
    }

    public static void setColorOptions(GridWordleView instance, ColorOptions value) {
        instance.colorOptions = value;
    }
}
