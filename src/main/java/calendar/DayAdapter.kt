/*
 * Shows one month's grid of day cells. setItems swaps in a complete list of DayCell items, and
 * each position becomes either a blank spacer of fixed height or an inflated day view. Day views
 * are bound from the cell's progress, selection and enabled flags. Tapping a day passes that
 * cell's Calendar to the OnDayClickListener given at construction, while spacers get no binding
 * and no click handling.
 */
package calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ads.setVisible
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.android.crossword.view.SquareProgressBar
import com.elvevex.games.crosswords.spanish.R
import timber.log.Timber
import java.util.Calendar

class DayAdapter(
    private val listener: OnDayClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDayClickListener {
        fun onDayClick(date: Calendar)
    }

    private val items = mutableListOf<DayCell>()

    /**
     * Replaces the whole list and redraws every cell, so callers must pass the full month. The
     * elements are copied into items, so later changes to the caller's list do not show here.
     */
    fun setItems(newItems: List<DayCell>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    companion object {
        private const val TYPE_DAY = 1
        private const val TYPE_SPACER = 0
    }

    /**
     * The type chosen here picks the holder in onCreateViewHolder, which is what lets
     * onBindViewHolder cast Day positions without a check.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is DayCell.Empty -> TYPE_SPACER
            is DayCell.Day -> TYPE_DAY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DAY) {
            val view = inflater.inflate(R.layout.item_level_daily, parent, false)
            DayViewHolder(view, listener)
        } else {
            // обычный "спейсер" для клетки, высоту берём из dimens
            val view = View(parent.context)
            // Spacers are plain Views with no layout file, so their height is set explicitly from
            // the calendar_cell_height dimension.
            val heightPx = parent.resources.getDimensionPixelSize(R.dimen.calendar_cell_height)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
            SpacerViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer holders are skipped. A DayViewHolder only ever sits at a Day position because of
        // getItemViewType, so the cast holds.
        if (holder is DayViewHolder) {
            val cell = items[position] as DayCell.Day
            holder.bind(cell)
        }
    }

    override fun getItemCount(): Int = items.size

    private class DayViewHolder(
        itemView: View,
        private val listener: OnDayClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        private val dayText: TextView = itemView.findViewById(R.id.txtDay)
        private val progressRing: SquareProgressBar = itemView.findViewById(R.id.progressRing)
        private val starIcon: ImageView = itemView.findViewById(R.id.centerStar)

        fun bind(model: DayCell.Day) {
            val progress = model.progress
            // Progress of 100 or more swaps the day number for the star, so a finished day shows
            // only the star.
            starIcon.visibility = if (progress >= 100) View.VISIBLE else View.GONE
            dayText.text = if (progress >= 100) "" else model.date.get(Calendar.DAY_OF_MONTH).toString()

            dayText.isEnabled = model.isEnabled
            itemView.isSelected = model.isSelected
            itemView.isEnabled = model.isEnabled
            itemView.isClickable = model.isEnabled
            itemView.alpha = if (model.isEnabled) 1f else 0.5f

            // The ring appears only for partial progress. For example, 45 draws the ring at 45,
            // while 0 and 100 hide it.
            if (progress in 1..99) {
                progressRing.setVisible(true)
                progressRing.setCircleMode(true)
                progressRing.setProgress(progress)
                Timber.d("setProgress %d", progress)
            } else {
                progressRing.setVisible(false)
            }

            // The listener is set on every bind because holders are reused, so a recycled view
            // reports the date of the cell it now shows.
            itemView.setOnClickListener { listener.onDayClick(model.date) }

        }
    }

    private class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
