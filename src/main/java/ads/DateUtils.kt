/*
 * Holds shared calendar helpers and a scheduler backed by a cached thread pool, which creates
 * threads on demand and reuses idle ones. The comparisons read each Calendar's own YEAR, MONTH and
 * DATE fields, so the same instant held in two time zones can count as different days.
 */
package ads

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.Executors

object DateUtils {
    val scheduler: Scheduler = Schedulers.from(Executors.newCachedThreadPool())

    /**
     * Mutates the given calendar in place and returns Unit, not a new calendar.
     */
    fun setToNoon(calendar: Calendar) = calendar.run {
        this[Calendar.HOUR_OF_DAY] = 12
        this[Calendar.MINUTE] = 0
        this[Calendar.SECOND] = 0
        this[Calendar.MILLISECOND] = 0
    }

    fun isSameDay(date1: Calendar, date2: Calendar): Boolean {
        return date1[Calendar.YEAR] == date2[Calendar.YEAR] &&
                date1[Calendar.MONTH] == date2[Calendar.MONTH] &&
                date1[Calendar.DATE] == date2[Calendar.DATE]
    }

    fun isSameMonth(date1: Calendar, date2: Calendar): Boolean {
        return date1[Calendar.YEAR] == date2[Calendar.YEAR] &&
                date1[Calendar.MONTH] == date2[Calendar.MONTH]
    }
}
