/*
 * Renders a list of month pages. Each position takes a Calendar from months, and its
 * MonthViewHolder fills the title, a done/total count, a nested 7-column grid of DayCell items
 * from MonthCellsBuilder, and the prev/next arrows. The adapter holds selectedDate and
 * monthProgress and feeds both into every bind. setSelectedDate redraws all pages, but
 * setMonthProgress only stores the map, so new progress appears at the next bind. Day taps and
 * arrow presses leave through the onDayClick and onNavigateDelta callbacks, and per-day progress
 * is pulled through progressProvider while the grid is built.
 */
package calendar

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvevex.games.crosswords.spanish.R
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * MonthAdapter — рендерит страницы-месяцы.
 */
class MonthAdapter(
    private val months: List<Calendar>,
    private val onDayClick: (Calendar) -> Unit,
    private val onNavigateDelta: (Int) -> Unit,
    private val progressProvider: (Calendar) -> Int
) : RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {

    /**
     * Null means no day is highlighted. The value is handed to every page on bind.
     */
    private var selectedDate: Calendar? = null
    /**
     * The map is looked up with the Calendar taken from months, so an entry is found only when its
     * key equals that object. A month with no entry shows 0 done.
     */
    private var monthProgress: Map<Calendar, Int> = mapOf()

    override fun getItemCount(): Int = months.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val context = parent.context
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_month_page, parent, false)

        // В ландшафтной ориентации
        if (context.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            val dm = context.resources.displayMetrics
            // The longer screen side is used so the result does not depend on which side the
            // metrics report as width. For example, 2340 px / 2.3 gives 1017 px.
            var w = Math.max(dm.widthPixels, dm.heightPixels)

            val daysWidth = (w / 2.3).toInt()
            var daysLp = v.findViewById<View>(R.id.rvDays).layoutParams
            daysLp.width = daysWidth
            v.findViewById<View>(R.id.rvDays).layoutParams = daysLp

            // The weekday header gets the same width as the day grid so its seven labels stay over
            // the seven columns.
            var weekdaysLp = v.findViewById<View>(R.id.weekdays).layoutParams
            weekdaysLp.width = daysWidth
            v.findViewById<View>(R.id.weekdays).layoutParams = weekdaysLp
        }

        return MonthViewHolder(v, onDayClick, onNavigateDelta)
    }

    fun bindMonth(holder: MonthViewHolder, position: Int) {
        val month = months[position]
        holder.bind(
            monthStart = month,
            selectedDate = selectedDate,
            position = position,
            lastIndex = months.lastIndex,
            progressProvider = progressProvider,
            progress  = monthProgress[month] ?: 0
        )
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        bindMonth(holder, position)
    }

    /**
     * This does not call notify, so it should be called before setSelectedDate or before any other
     * redraw.
     */
    fun setMonthProgress(map: Map<Calendar, Int>) {
        this.monthProgress = map
    }

    /**
     * Every page is rebound, since the old and the new selection may sit on different months.
     */
    fun setSelectedDate(date: Calendar?) {
        selectedDate = date
        notifyDataSetChanged()
    }

    /**
     * ViewHolder для одной страницы-месяца.
     */
    class MonthViewHolder(
        itemView: View,
        private val onDayClick: (Calendar) -> Unit,
        private val onNavigateDelta: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val monthTitle: TextView = itemView.findViewById(R.id.txtMonth)
        private val progressText: TextView = itemView.findViewById(R.id.txtProgress)
        private val daysRecycler: RecyclerView = itemView.findViewById(R.id.rvDays)
        private val prevButton: ImageButton = itemView.findViewById(R.id.btnPrevMonth)
        private val nextButton: ImageButton = itemView.findViewById(R.id.btnNextMonth)

        // используем DayAdapter со спейсерами
        private val dayAdapter = DayAdapter(object : DayAdapter.OnDayClickListener {
            // Wraps the holder's lambda into the interface DayAdapter expects.
            override fun onDayClick(date: Calendar) {
                this@MonthViewHolder.onDayClick.invoke(date)
            }
        })

        init {
            // Seven columns match the Monday-first rows from MonthCellsBuilder, whose list is
            // padded to a multiple of 7.
            daysRecycler.layoutManager = GridLayoutManager(itemView.context, 7)
            daysRecycler.adapter = dayAdapter
            daysRecycler.setHasFixedSize(true)
        }

        /**
         * Bind — заполняем заголовок, кнопки, дни месяца.
         * progressProvider — function (Calendar date) → progress
         */
        fun bind(
            monthStart: Calendar,
            selectedDate: Calendar?,
            position: Int,
            lastIndex: Int,
            progressProvider: (Calendar) -> Int,
            progress: Int
        ) {

            // LLLL gives the standalone month name, which some locales write in lower case. Only
            // the first character is title-cased, for example "abril 2025" becomes "Abril 2025".
            var display = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
                .format(monthStart.time)

            Timber.d("MonthVH bind %s", display)
            if (display.isNotEmpty()) {
                val c = display[0]
                val capitalizedFirst = if (c.isLowerCase()) {
                    c.titlecase(Locale.getDefault())
                } else {
                    c.toString()
                }
                display = capitalizedFirst + display.substring(1)
            }
            monthTitle.text = display

            // The count reads, for example, "12/30". The done number comes from monthProgress and
            // is not recounted from the day cells.
            val daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)

            // Прогресс текст
            progressText.text = "$progress/$daysInMonth"

            // Кубок, если весь месяц пройден
            if (daysInMonth == progress) {
                // The emoji is appended after the capitalised title, so it follows the year.
                monthTitle.append(" \uD83C\uDFC6")
            }

            // Формируем список ячеек:
            //  - пустые ячейки в начале, чтобы месяц начинался с понедельника
            //  - дальше дни месяца
            //  - пустые ячейки в конце до полных 7 дней
            val cells = MonthCellsBuilder.buildMonthCells(
                monthStart = monthStart,
                selectedDate = selectedDate,
                progressProvider = progressProvider
            )
            dayAdapter.setItems(cells)

            // Стрелки месяца
            prevButton.isEnabled = position > 0
            // On the first and last page the arrows are disabled, and alpha 0 hides them while
            // keeping their space in the layout.
            nextButton.isEnabled = position < lastIndex
            prevButton.alpha = if (prevButton.isEnabled) 1f else 0f
            nextButton.alpha = if (nextButton.isEnabled) 1f else 0f

            // The position is captured at bind time. The delta is relative to it, and the check
            // repeats the bounds test used for isEnabled.
            prevButton.setOnClickListener {
                if (position > 0) onNavigateDelta.invoke(-1)
            }
            nextButton.setOnClickListener {
                if (position < lastIndex) onNavigateDelta.invoke(1)
            }
        }
    }
}
