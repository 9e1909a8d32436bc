package com.belmelor.android.crossword.theme

import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectColorsActivityTest {

    @Test
    fun customCellColourIsSavedIntoTheGridOptions() {
        val activity = Robolectric.buildActivity(SelectColorsActivity::class.java).setup().visible().get()
        activity.findViewById<CompoundButton>(R.id.switch_custom_pane).isChecked = true
        // Picker mode 1 is the normal cell colour; the fourth swatch is a preset colour.
        activity.onItemSelected(null, null, 1, 0)
        val list = activity.findViewById<RecyclerView>(R.id.color_list)
        list.measure(0, 0)
        list.layout(0, 0, 2000, 2000)
        activity.onListOfColorsItemClick(list.findViewHolderForAdapterPosition(3)!!.itemView)
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        assertTrue(activity.prefs.isCustomTheme)
        activity.colorOptions.refresh()
        assertEquals(ContextCompat.getColor(activity, R.color.draw_cell_solved_day), activity.colorOptions.normalCellColor)
    }
}
