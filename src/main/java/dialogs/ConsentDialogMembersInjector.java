/*
 * Writes the PreferenceSettings value straight into ConsentDialog's prefs field, with no checks.
 */
package dialogs;

import ads.PreferenceSettings;
import app.dialogs.ConsentDialog;

/**
 * Sets the injected fields of ConsentDialog.
 */
public final class ConsentDialogMembersInjector {

    private ConsentDialogMembersInjector() {
    }

    public static void setPrefs(ConsentDialog instance, PreferenceSettings value) {
        instance.prefs = value;
    }
}
