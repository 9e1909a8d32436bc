/*
 * A RecyclerView whose init runs after the superclass has read the layout attributes, so its focus
 * settings override any set in XML.
 */
package com.belmelor.android.crossword.play

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The clue list of the play screen. It takes focus, so the keys typed while it is shown reach its
 * key listener (which hands them to the grid).
 */
class CluesRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
