/*
 * Static setters that assign a ColorOptions or PreferenceSettings instance straight onto the
 * matching field of the given GridWordView.
 */
package com.belmelor.android.crossword.view;

import ads.ColorOptions;
import ads.PreferenceSettings;

public abstract class GridWordViewBinder {


    public static void setColorOptions(GridWordView view, ColorOptions colorOptions) {
        view.colorOptions = colorOptions;
    }

    public static void setPreferenceSettings(GridWordView view, PreferenceSettings preferenceSettings) {
        view.preferenceSettings = preferenceSettings;
    }

}
