package ads

import java.util.Calendar
import java.util.Date

/** Детект ежедневной серии: нужен ли сброс и как последний день соотносится с текущим. */
object DailyStreak {

    /** Нужен ли новый старт дневной серии/сброс: если прошлый день не был забран или день сменился. */
    @JvmStatic
    fun needsDailyReset(prefs: ProgressPrefs): Boolean {
        val counter = prefs.dailyRewardCounter
        // This is also true when the last open was yesterday (compareDays returns 1), not only for
        // -1.
        return (!prefs.isDailyRewardCollected && counter > 0) ||
            (compareDays(prefs.lastOpenTime, Date()) != 0)
    }

    /** 1 — time приходится на вчерашний день, 0 — на тот же день, -1 — иначе. */
    @JvmStatic
    fun compareDays(time: Long, date: Date): Int {
        // Посчитаем вчерашний день
        val last24Hours = Calendar.getInstance()
        // Зафиксируем текущий день
        last24Hours.time = date
        // Days are calendar days in the default time zone, not 24-hour spans. On the first day of
        // a year the add also moves YEAR back, so the year check still matches.
        last24Hours.add(Calendar.DAY_OF_YEAR, -1)
        // День переданного времени
        val last = Calendar.getInstance()
        last.time = Date(time)
        val now = Calendar.getInstance()
        now.time = date

        if (last24Hours[Calendar.DAY_OF_YEAR] == last[Calendar.DAY_OF_YEAR] && last24Hours[Calendar.YEAR] == last[Calendar.YEAR]) {
            return 1
        } else if (now[Calendar.YEAR] == last[Calendar.YEAR] && now[Calendar.DAY_OF_YEAR] == last[Calendar.DAY_OF_YEAR]
        ) {
            return 0
        }
        return -1
    }

}
