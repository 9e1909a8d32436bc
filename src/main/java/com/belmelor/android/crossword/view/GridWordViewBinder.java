package com.belmelor.android.crossword.view;

import ads.ColorOptions;
import ads.PreferenceSettings;

/**
 * Static helpers that assign GridWordView fields directly; neither one redraws the view.
 */
public abstract class GridWordViewBinder {


    public static void setViewModel(GridWordView view, ColorOptions colorOptions) {
        view.colorOptions = colorOptions;
    }

    public static void setViewLayout(GridWordView view, PreferenceSettings preferenceSettings) {
        view.preferenceSettings = preferenceSettings;
    }

}
