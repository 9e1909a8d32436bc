/*
 * Holds attribute arrays for obtainStyledAttributes; an attribute's position in its array is the
 * index its TypedArray value is read at.
 */
package app.attrs;

import com.elvevex.games.crosswords.spanish.R;

/**
 * Attribute sets of the custom views (aapt here makes no R.styleable for them).
 */
public final class StyleableIds {
    /** RoundProgressBar: index 0 is the starting progress. */
    public static final int[] progressStyleable = {R.attr.roundProgress};

    private StyleableIds() {
    }
}
