/*
 * Inflates the daily-levels layout with no parent and reads the ViewPager2 and the open button
 * once, in the private constructor, where the only lookups happen.
 */
package bind;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Typed references to the views of the activity_daily_levels layout.
 */
public final class DailyLevelsBinding {
    private final View rootView;
    public final ViewPager2 pager;
    public final View openButton;

    private DailyLevelsBinding(View rootView) {
        this.rootView = rootView;
        // The pager field takes findViewById's generic result as ViewPager2, so the view under
        // pager must be one.
        this.pager = rootView.findViewById(R.id.pager);
        this.openButton = rootView.findViewById(R.id.open_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static DailyLevelsBinding inflate(LayoutInflater inflater) {
        return new DailyLevelsBinding(inflater.inflate(R.layout.activity_daily_levels, null, false));
    }
}
