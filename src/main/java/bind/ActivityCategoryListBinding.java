/*
 * Inflates the category-list layout with no parent and reads the toolbar and background views
 * once, in the private constructor.
 */
package bind;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of the activity_category_list layout.
 */
public final class ActivityCategoryListBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final View background;

    /**
     * The lookups run against the tree just inflated, searching the root and every descendant, and
     * are never repeated.
     */
    private ActivityCategoryListBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.background = rootView.findViewById(R.id.background);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityCategoryListBinding inflate(LayoutInflater inflater) {
        return new ActivityCategoryListBinding(inflater.inflate(R.layout.activity_category_list, null, false));
    }
}
