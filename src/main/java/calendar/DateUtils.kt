package calendar

import ads.DateUtils as CalendarUtils
import ads.LevelStorage
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    // Стартовая дата ежедневных уровней
    private val startDate: Calendar = Calendar.getInstance().apply {
        set(Calendar.YEAR, 2025)
        set(Calendar.MONTH, Calendar.APRIL)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Both dates are set to noon on copies, so time of day does not affect the count and the
     * inputs stay untouched. The result is rounded, so a day made 23 or 25 hours long by a clock
     * change still counts as one, and is negative when a is before b.
     */
    private fun daysBetween(a: Calendar, b: Calendar): Long {
        val a0 = (a.clone() as Calendar).apply { CalendarUtils.setToNoon(this) }
        val b0 = (b.clone() as Calendar).apply { CalendarUtils.setToNoon(this) }
        val diffMillis = a0.timeInMillis - b0.timeInMillis
        return Math.round(diffMillis / (24.0 * 60.0 * 60.0 * 1000.0))
    }

    /**
     * Unlike plain %, the result is always in 0 until mod, so dates before startDate still fall
     * into the cycle. For example, -1 with mod 120 gives 119.
     */
    private fun positiveMod(value: Long, mod: Int): Int {
        val r = value % mod
        return if (r < 0) (r + mod).toInt() else r.toInt()
    }

    /**
     * Takes a yyyy-MM-dd date and steps forward one day at a time, up to and including today. It
     * returns the first daily level with no stored info or under 100 percent. It returns null if
     * the date is today or later, if every day is solved, or if parsing fails.
     */
    fun findNextUnsolvedDate(date: String): String? {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateParam = format.parse(date)
            val checkDate = Calendar.getInstance()
            checkDate.time = dateParam
            CalendarUtils.setToNoon(checkDate)
            val currentDate = Calendar.getInstance()
            CalendarUtils.setToNoon(currentDate)

            if (checkDate.before(currentDate)) {

                do {
                    checkDate.add(Calendar.DAY_OF_YEAR, 1)
                    val info = LevelStorage.readLevelInfo("daily", format.format(checkDate.time))
                    if (info == null || info.percentage < 100) {
                        return format.format(checkDate.time)
                    }
                } while (checkDate.before(currentDate))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * Номер уровня (1..120) для даты, по циклу 120 по дням от startDate.
     */
    fun getLevelForDate(calendar: Calendar): Int {
        val days = daysBetween(calendar, startDate)
        // Day offset 0 gives 1, 119 gives 120, 120 wraps back to 1, and -1 gives 120.
        val index = positiveMod(days, 120) + 1
        Timber.d("levelForDate # - %s", index)
        return index
    }

    /**
     * withOnlyPrevious trims only the current month, dropping days after today. Other months are
     * returned whole, with each day set to noon.
     */
    fun buildMonthDays(firstDay: Calendar, withOnlyPrevious:Boolean = true): List<Calendar> {
        val monthCopy = firstDay.clone() as Calendar
        monthCopy.set(Calendar.DAY_OF_MONTH, 1)
        val daysInMonth = monthCopy.getActualMaximum(Calendar.DAY_OF_MONTH)

        val today = Calendar.getInstance().apply { CalendarUtils.setToNoon(this) }
        val isCurrentMonth = CalendarUtils.isSameMonth(monthCopy, today)

        val result = ArrayList<Calendar>(daysInMonth)
        for (day in 1..daysInMonth) {
            val c = monthCopy.clone() as Calendar
            c.set(Calendar.DAY_OF_MONTH, day)
            CalendarUtils.setToNoon(c)

            if (withOnlyPrevious && isCurrentMonth) {
                // для текущего месяца берём только дни <= сегодня
                if (day <= today.get(Calendar.DAY_OF_MONTH)) {
                    result.add(c)
                }
            } else {
                // для прошлого/будущего месяца берём полные дни
                result.add(c)
            }
        }
        return result
    }
}
