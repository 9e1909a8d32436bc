/*
 * Static setters that store the database and the analytics wrapper directly in WordInfoDialog's
 * fields, unchecked; each call replaces the previous value.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import app.dialogs.WordInfoDialog;
import com.belmelor.android.crossword.db.CrossDatabase;

/**
 * Sets the injected fields of WordInfoDialog.
 */
public final class WordInfoDialogMembersInjector {

    private WordInfoDialogMembersInjector() {
    }

    public static void setDatabase(WordInfoDialog instance, CrossDatabase value) {
        instance.database = value;
    }

    public static void setAnalytics(WordInfoDialog instance, AnalyticsWrapper value) {
        instance.analytics = value;
    }
}
