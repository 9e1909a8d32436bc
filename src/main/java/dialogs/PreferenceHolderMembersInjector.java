/*
 * Despite the class name, its only setter targets FeedbackDialogFragment and stores the
 * AnalyticsWrapper in its analytics field.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import app.dialogs.FeedbackDialogFragment;

/**
 * Sets the injected fields of FeedbackDialogFragment.
 */
public final class PreferenceHolderMembersInjector {

    private PreferenceHolderMembersInjector() {
    }

    public static void setAnalytics(FeedbackDialogFragment instance, AnalyticsWrapper value) {
        instance.analytics = value;
    }
}
