/*
 * Renders a mutable list of words as clue rows, where a word with an empty answer acts as a bold
 * section header. The list is shared, so callers change words and then call markSolved or a notify
 * method to rebind. markSolved finds the row by indexOf, so it relies on Word equality. The click
 * listener is read at bind time, so setting it affects only rows bound afterwards.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import colors.ColorScheme
import com.belmelor.android.crossword.core.Word

/**
 * Clue rows of the play screen (clue list and side lists). Words with an empty answer are section
 * headers; the selected word is highlighted and solved words are struck through.
 */
class WordsAdapter(
    private val context: Context,
    val words: MutableList<Word>,
    private val language: String,
    private val colorScheme: ColorScheme? = null
) : RecyclerView.Adapter<WordsAdapter.Holder>() {

    private var clickListener: View.OnClickListener? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setOnWordClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** The word of a row; null for headers and positions out of range. */
    fun getWord(position: Int): Word? {
        val word = words.getOrNull(position) ?: return null
        return if (word.answer.isEmpty()) null else word
    }

    fun markSolved(word: Word) {
        val index = words.indexOf(word)
        // A word not in the list is ignored and nothing is rebound.
        if (index != -1) notifyItemChanged(index)
    }

    override fun getItemCount(): Int = words.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(context)
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad / 2, pad, pad / 2)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        text.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val word = words[position]
        val text = holder.text
        val header = word.answer.isEmpty()
        // Every property is set both ways on each bind, because recycled rows keep whatever a
        // previous word set.
        text.setOnClickListener(if (header) null else clickListener)
        text.setTypeface(null, if (header) Typeface.BOLD else Typeface.NORMAL)
        text.text = if (header) word.getClue(language)
            else "${word.id}. ${word.getClue(language)} (${word.answer.length})"
        val solved = !header && word.isSolved()
        // The strike flag alone is added or cleared, so the other paint flags stay as they are.
        text.paintFlags = if (solved) text.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            else text.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        text.alpha = if (solved) 0.5f else 1f
        text.setBackgroundColor(
            if (!header && word.isSelected()) colorScheme?.highlightColor ?: SELECTED else Color.TRANSPARENT)
        // Without a scheme, the text keeps the TextView's default colour.
        if (colorScheme != null) text.setTextColor(colorScheme.textColor)
    }

    private companion object {
        val SELECTED = Color.argb(60, 33, 150, 243)
    }
}
