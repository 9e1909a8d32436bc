/*
 * Searches a view tree for an id by testing the root first and then each child subtree in child
 * order, so the first match in that order wins and null means nothing has the id.
 */
package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookup for the binding classes: the root itself or a descendant with the id.
 */
public final class ViewLookup {
    private ViewLookup() {
    }

    /**
     * The cast is unchecked: a match of another type fails with ClassCastException where the
     * caller assigns it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (rootView.getId() == id) return (T) rootView;
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById on a child covers that child and all its descendants.
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return (T) found;
        }
        return null;
    }
}
