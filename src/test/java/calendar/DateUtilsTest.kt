/*
 * Checks two DateUtils functions: the daily level number derived from a date, and the search
 * through LevelStorage for the next daily level that is not fully solved.
 */
package calendar

import ads.LevelStorage
import com.belmelor.android.crossword.core.LevelData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {

    @Before
    fun storage() {
        // Initialised before each test so levels can be saved and read.
        LevelStorage.init(RuntimeEnvironment.getApplication())
    }

    private fun date(year: Int, month: Int, day: Int, hour: Int = 12) = Calendar.getInstance().apply {
        clear()
        set(year, month, day, hour, 0)
    }

    @Test
    fun levelNumberCyclesEvery120DaysFromApril2025() {
        // Hours 0 and 23 show that only the day counts. The 120th day gives 120, the next day
        // wraps to 1, and the day before the cycle starts also gives 120.
        assertEquals(1, DateUtils.getLevelForDate(date(2025, Calendar.APRIL, 1, 0)))
        assertEquals(2, DateUtils.getLevelForDate(date(2025, Calendar.APRIL, 2, 23)))
        assertEquals(120, DateUtils.getLevelForDate(date(2025, Calendar.JULY, 29)))
        assertEquals(1, DateUtils.getLevelForDate(date(2025, Calendar.JULY, 30)))
        assertEquals(120, DateUtils.getLevelForDate(date(2025, Calendar.MARCH, 31)))
    }

    @Test
    fun nextUnsolvedDateSkipsSolvedDaysUpToToday() {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fun daysAgo(n: Int) = fmt.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)
        for ((n, percent) in listOf(3 to 100, 2 to 100, 1 to 40)) {
            // Three and two days ago are saved at 100 percent, yesterday at 40, and today has no
            // data.
            LevelStorage.saveLevelData(LevelData().apply { name = daysAgo(n); percentage = percent }, "daily", daysAgo(n))
        }
        // The search starts after the given day. From four days ago it skips two solved days and
        // stops at yesterday, from yesterday it reaches today, and past today it returns null.
        assertEquals(daysAgo(1), DateUtils.findNextUnsolvedDate(daysAgo(4)))
        assertEquals(daysAgo(0), DateUtils.findNextUnsolvedDate(daysAgo(1)))
        assertNull(DateUtils.findNextUnsolvedDate(daysAgo(0)))
    }
}
