/*
 * Checks MonthCellsBuilder's grid: blanks up to the Monday column, blanks to fill whole weeks,
 * enabled and selected days, and progress from the callback clamped to 0..100.
 */
package calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class MonthCellsBuilderTest {

    private fun date(year: Int, month: Int, day: Int) = Calendar.getInstance().apply {
        clear()
        set(year, month, day, 12, 0)
    }

    @Test
    fun pastMonthStartsOnMondayColumnAndPadsToWholeWeeks() {
        // February 2026 starts on a Sunday: six blanks, 28 days, one more blank.
        val cells = MonthCellsBuilder.buildMonthCells(date(2026, Calendar.FEBRUARY, 10), date(2026, Calendar.FEBRUARY, 3)) {
            if (it.get(Calendar.DAY_OF_MONTH) == 5) 250 else -4
        }
        // Worked numbers: 6 + 28 + 1 = 35 cells, which is five rows of seven.
        assertEquals(35, cells.size)
        assertTrue(cells.take(6).all { it == DayCell.Empty })
        assertEquals(DayCell.Empty, cells.last())
        val days = cells.filterIsInstance<DayCell.Day>()
        assertEquals(28, days.size)
        assertEquals(1, days.first().date.get(Calendar.DAY_OF_MONTH))
        assertTrue(days.all { it.isEnabled })
        assertEquals(listOf(3), days.filter { it.isSelected }.map { it.date.get(Calendar.DAY_OF_MONTH) })
        // days[4] is the 5th, given 250 and clamped to 100, and the 1st was given -4 and reads 0.
        assertEquals(100, days[4].progress)
        assertEquals(0, days[0].progress)
    }

    @Test
    fun currentMonthDisablesDaysAfterToday() {
        val today = Calendar.getInstance()
        val days = MonthCellsBuilder.buildMonthCells(today, null) { 0 }.filterIsInstance<DayCell.Day>()
        val dayOfMonth = today.get(Calendar.DAY_OF_MONTH)
        // Days up to and including today are enabled and later ones are not, while a null
        // selection selects nothing.
        assertTrue(days.take(dayOfMonth).all { it.isEnabled })
        assertFalse(days.drop(dayOfMonth).any { it.isEnabled })
        assertFalse(days.any { it.isSelected })
    }
}
