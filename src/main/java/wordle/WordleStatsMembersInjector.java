/*
 * Two static setters that assign the database and the ColorOptions directly to fields of a
 * WordleStatsFragment, with no null check, so a later call for a field replaces the earlier value.
 */
package wordle;

import ads.ColorOptions;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.wordle.WordleStatsFragment;

/**
 * Sets the injected fields of WordleStatsFragment.
 */
public final class WordleStatsMembersInjector {

    private WordleStatsMembersInjector() {
    }

    public static void setDatabase(WordleStatsFragment instance, CrossDatabase value) {
        instance.database = value;
    }

    public static void setColorOptions(WordleStatsFragment instance, ColorOptions value) {
        instance.colorOptions = value;
    }
}
