/*
 * Models one grid slot: either a blank placeholder or a dated day with its flags and progress.
 */
package calendar

import java.util.Calendar

sealed class DayCell {
    object Empty : DayCell()
    data class Day(
        val date: Calendar,
        val isSelected: Boolean,
        val isEnabled: Boolean,
        val progress: Int
    ) : DayCell()
}
