/*
 * Backs a grid of colour swatches. Positions 0 to colors.size - 1 show the preset colours, and
 * position colors.size shows the grey "+" item. setSelectedColor rebinds every item so the outline
 * moves. Every tap goes to the listener with the tapped view, and the listener has to work out
 * which item it was.
 */
package adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listeners.ColorListItemClickListener

/**
 * The preset swatches, square items of the given size, and one last item that opens the custom
 * picker. The swatch of the selected colour is outlined.
 */
class ColorAdapter(
    private val listener: ColorListItemClickListener,
    private val colors: List<Int>,
    private val size: Int
) : RecyclerView.Adapter<ColorAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var selectedColor: Int? = null

    fun setSelectedColor(color: Int?) {
        selectedColor = color
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = colors.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(size, size)
        view.gravity = Gravity.CENTER
        view.setOnClickListener { listener.onListOfColorsItemClick(it) }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // With 10 presets, position 10 is the custom item. It keeps a 1 px border even when its
        // grey equals the selected colour.
        val custom = position == colors.size
        val color = if (custom) Color.LTGRAY else colors[position]
        holder.view.text = if (custom) "+" else ""
        holder.view.background = GradientDrawable().apply {
            setColor(color)
            // With a size of 96, a selected swatch gets an 8 px border. A null selection outlines
            // nothing.
            setStroke(if (!custom && color == selectedColor) size / 12 else 1, Color.DKGRAY)
        }
    }
}
