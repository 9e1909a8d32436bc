/*
 * Holds only the root view it is given; bind performs no lookups and no checks, so any view, even
 * one without children, is accepted.
 */
package app.layout.bind;

import android.view.View;

/**
 * The optional top pane of activity_play (absent from the shipped variants).
 */
public final class PaneTopBinding {
    private final View rootView;

    private PaneTopBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static PaneTopBinding bind(View rootView) {
        return new PaneTopBinding(rootView);
    }
}
