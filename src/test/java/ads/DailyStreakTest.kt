/*
 * Checks that DailyStreak.compareDays judges by calendar date, not by elapsed hours: 0 for the
 * same day, 1 for the day before, -1 for anything older.
 */
package ads

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DailyStreakTest {

    /**
     * clear() zeroes every field first, so seconds and milliseconds of the current time do not
     * leak into the built instant; months are zero-based Calendar constants.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int) = Calendar.getInstance().apply {
        clear()
        set(year, month, day, hour, 0)
    }.time

    @Test
    fun comparesCalendarDaysNotHours() {
        val now = at(2026, Calendar.MARCH, 10, 8)
        assertEquals(0, DailyStreak.compareDays(at(2026, Calendar.MARCH, 10, 0).time, now))
        // Only 9 hours before now, but on the previous date, so 1.
        assertEquals(1, DailyStreak.compareDays(at(2026, Calendar.MARCH, 9, 23).time, now))
        // 31 hours before now, still the previous date, so 1.
        assertEquals(1, DailyStreak.compareDays(at(2026, Calendar.MARCH, 9, 1).time, now))
        // 33 hours before, two dates back, so -1.
        assertEquals(-1, DailyStreak.compareDays(at(2026, Calendar.MARCH, 8, 23).time, now))
        // The same date and hour a year earlier also gives -1, so the year takes part in the
        // comparison.
        assertEquals(-1, DailyStreak.compareDays(at(2025, Calendar.MARCH, 10, 8).time, now))
        // Across New Year the day before is still "yesterday".
        assertEquals(1, DailyStreak.compareDays(at(2025, Calendar.DECEMBER, 31, 22).time, at(2026, Calendar.JANUARY, 1, 9)))
    }
}
