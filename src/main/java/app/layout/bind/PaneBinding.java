/*
 * Wraps an already inflated clue-pane root and returns it from getRoot(); bind looks up no
 * children, so it cannot fail on a missing view.
 */
package app.layout.bind;

import android.view.View;

/**
 * The clue pane included in activity_play (clue bar with the previous/next buttons).
 */
public final class PaneBinding {
    private final View rootView;

    private PaneBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static PaneBinding bind(View rootView) {
        return new PaneBinding(rootView);
    }
}
