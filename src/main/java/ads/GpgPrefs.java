/*
 * Keeps a few sync, generator and tutorial flags plus a daily-word counter in a private
 * SharedPreferences file named "gpg". Each getter falls back to a fixed default when its key is
 * absent. Setters use apply(), so the in-memory value changes at once and the disk write happens
 * in the background.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

public final class GpgPrefs {
    private final SharedPreferences prefs;

    public GpgPrefs(Context context) {
        prefs = context.getSharedPreferences("gpg", Context.MODE_PRIVATE);
    }

    public void setAutoSync(boolean b) {
        prefs.edit().putBoolean("auto_sync", b).apply();
    }

    public boolean isAutoSync() {
        // Auto sync counts as on until setAutoSync(false) has been stored.
        return prefs.getBoolean("auto_sync", true);
    }

    public void enableGenerator() {
        // Only ever stores true, so once enabled the generator flag stays on.
        prefs.edit().putBoolean("generator", true).apply();
    }

    public boolean isGenerator() {
        return prefs.getBoolean("generator", false);
    }

    public void dismissTutorialWordList() {
        prefs.edit().putBoolean("tutwrdl", false).apply();
    }

    public boolean isTutorialWordListEnabled() {
        return prefs.getBoolean("tutwrdl", true);
    }

    public int getSolvedDailyWords() {
        return prefs.getInt("solved_cc", 0);
    }

    public void setSolvedDailyWords(int count) {
        prefs.edit().putInt("solved_cc", count).apply();
    }

    public boolean isOnline() {
        return prefs.getBoolean("online", false);
    }
}
