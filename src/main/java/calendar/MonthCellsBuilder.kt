package calendar

import ads.DateUtils as CalendarUtils
import java.util.Calendar

object MonthCellsBuilder {

    /**
     * monthStart — любой день месяца (или само 1-е число).
     * selectedDate — выбранная дата (может быть null).
     * progressProvider — функция, которая возвращает прогресс для даты (приводится к 0..100).
     */
    fun buildMonthCells(
        monthStart: Calendar,
        selectedDate: Calendar?,
        progressProvider: (Calendar) -> Int
    ): List<DayCell> {
        val result = mutableListOf<DayCell>()

        val month = monthStart.clone() as Calendar
        month.set(Calendar.DAY_OF_MONTH, 1)

        val daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH)

        // --- ВЫЧИСЛЯЕМ, СКОЛЬКО СПЕЙСЕРОВ НУЖНО В НАЧАЛЕ ---
        // Мы хотим, чтобы понедельник был в первой колонке.
        // Calendar.MONDAY = 2 ... Calendar.SUNDAY = 1
        val firstDow = month.get(Calendar.DAY_OF_WEEK) // 1..7 (Sun..Sat)
        // Turns the Sunday-first DAY_OF_WEEK into a Monday-first blank count. Monday gives 0, and
        // Sunday (1) gives (1 - 2 + 7) % 7 = 6.
        val mondayBasedOffset = (firstDow - Calendar.MONDAY + 7) % 7

        // Добавляем пустые ячейки в начале
        repeat(mondayBasedOffset) {
            result.add(DayCell.Empty)
        }

        val today = Calendar.getInstance()
        // Only the current month disables days after today. Every other month is fully enabled.
        val isCurrentMonth = CalendarUtils.isSameMonth(month, today)

        for (day in 1..daysInMonth) {
            val cellCalendar = month.clone() as Calendar
            cellCalendar.set(Calendar.DAY_OF_MONTH, day)

            // A null selectedDate leaves every cell unselected.
            val isSelected =
                selectedDate != null && CalendarUtils.isSameDay(selectedDate, cellCalendar)

            val enabled = if (isCurrentMonth) {
                day <= today.get(Calendar.DAY_OF_MONTH)
            } else {
                true
            }

            // Provider values are clamped here so the adapter only sees 0..100.
            val progress = progressProvider(cellCalendar)
                .coerceIn(0, 100)

            result.add(
                DayCell.Day(
                    date = cellCalendar,
                    isSelected = isSelected,
                    isEnabled = enabled,
                    progress = progress
                )
            )
        }

        // --- ДОБИВАЕМ СПЕЙСЕРАМИ ДО ПОЛНОГО РЯДА ---
        val totalWithout = result.size
        // Pads the tail so the list length is a multiple of 7. For example, 6 leading blanks plus
        // 31 days make 37, so 5 more give 42.
        val rem = totalWithout % 7
        if (rem != 0) {
            val add = 7 - rem
            repeat(add) {
                result.add(DayCell.Empty)
            }
        }

        return result
    }
}
