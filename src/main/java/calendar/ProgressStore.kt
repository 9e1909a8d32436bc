/*
 * Records which months are complete as a set of "yyyy-MM" strings in a private SharedPreferences
 * file. markMonthDone reads the whole set, adds one key and writes it back, while store replaces
 * the set wholesale.
 */
package calendar

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar
import java.util.Locale

/**
 * Keeps the daily-puzzle months that were fully solved, as "yyyy-MM" keys; GamesSync saves them
 * in the cloud save.
 */
class ProgressStore private constructor(private val prefs: SharedPreferences) {

    fun isMonthDone(month: Calendar): Boolean = load().contains(key(month))

    fun markMonthDone(month: Calendar) {
        store(load() + key(month))
    }

    /**
     * The set getStringSet returns must not be modified, so it is copied; a missing key gives an
     * empty set.
     */
    fun load(): Set<String> = prefs.getStringSet(KEY_MONTHS, null)?.toSet() ?: emptySet()

    fun store(months: Collection<String>) {
        prefs.edit().putStringSet(KEY_MONTHS, HashSet(months)).apply()
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1: MONTH 0 gives "-01". Locale.ROOT keeps the
     * digits ASCII whatever the device locale is.
     */
    private fun key(month: Calendar): String =
        String.format(Locale.ROOT, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)

    companion object {
        private const val KEY_MONTHS = "done_months"

        @JvmStatic
        fun getInstance(context: Context): ProgressStore =
            ProgressStore(context.getSharedPreferences("daily_progress", Context.MODE_PRIVATE))
    }
}
