/*
 * Backs the theme picker grid, where the adapter position is the theme id and ThemeUtils.styles
 * sets both the count and each item's style. Each bind wraps the activity in that theme only to
 * resolve its primary colour for the swatch. setSelectedTheme rebinds all items so the outline
 * moves. Taps go to SelectColorsActivity with the tapped view.
 */
package adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import ads.ConnectivityUtils
import ads.ThemeUtils
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.elvevex.games.crosswords.spanish.R

/**
 * The themes by id, each an item of the theme's primary colour with its name; the selected one is
 * outlined. A tap goes to the activity's onThemeItemClick.
 */
class ThemeAdapter(
    private val activity: SelectColorsActivity,
    private val size: Int
) : RecyclerView.Adapter<ThemeAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * Starts at 0, so the first theme is outlined until the activity sets the real one.
     */
    private var selectedTheme = 0

    fun setSelectedTheme(theme: Int) {
        selectedTheme = theme
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = ThemeUtils.styles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(size, size)
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.WHITE)
        view.setOnClickListener { activity.onThemeItemClick(it) }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The wrapper is used only to look up attributes; the activity's own theme is not changed.
        val themed = ContextThemeWrapper(activity, ThemeUtils.styles[position])
        holder.view.text = ThemeUtils.getThemeNameById(activity, position)
        holder.view.background = GradientDrawable().apply {
            setColor(ConnectivityUtils.getThemeColor(themed, R.attr.colorPrimary))
            // A width of 0 draws no outline. With a size of 120, the selected item gets a 10 px
            // border.
            setStroke(if (position == selectedTheme) size / 12 else 0, Color.BLACK)
        }
    }
}
