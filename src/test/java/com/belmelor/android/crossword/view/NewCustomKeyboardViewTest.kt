/*
 * Robolectric checks of the custom crossword keyboard view. A helper builds it under the app
 * theme, records every char sent to the listener, and lays it out at 1000 by 300 so keys get
 * rectangles. A tap is a down event and an up event at the centre of a key's rectangle. The checks
 * cover the default set with its extra keys, level and word sets replacing the letters until
 * refresh, the solved-level layout, and hiding extra keys.
 */
package com.belmelor.android.crossword.view

import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import org.robolectric.RuntimeEnvironment
import com.elvevex.games.crosswords.spanish.R
import input.KeyboardListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewCustomKeyboardViewTest {

    private val typed = StringBuilder()

    private fun keyboard(): NewCustomKeyboardView {
        // The theme wrapper supplies the style attributes the view reads while it is constructed.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val kb = NewCustomKeyboardView(context, null)
        kb.setListener(object : KeyboardListener {
            override fun onKey(c: Char) {
                typed.append(c)
            }
        })
        // Laying out gives the keys real sizes; the rectangles that getKeyRect returns depend on
        // it.
        kb.layout(0, 0, 1000, 300)
        return kb
    }

    private fun tap(kb: NewCustomKeyboardView, key: String) {
        val r = kb.getKeyRect(key)!!
        // The tap lands at the key's centre, e.g. a key spanning 100 to 200 across gives x = 150.
        val x = (r.left() + r.right()) / 2f
        val y = (r.top() + r.bottom()) / 2f
        val t = SystemClock.uptimeMillis()
        kb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        kb.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun spanishKeysErasingAndHintReachTheListener() {
        val kb = keyboard()
        // null selects the default key set, the one holding Ñ.
        kb.setKeyboard(null)
        for (key in listOf("Ñ", "A", "Z", "_", "\u03e7", "\u03e0")) tap(kb, key)
        assertEquals("ÑAZ_\u03e7\u03e0", typed.toString())
    }

    @Test
    fun levelAndWordKeyboardsReplaceTheLettersUntilRefresh() {
        val kb = keyboard()
        // The set is given in lower case, yet its keys are looked up and typed in upper case, as
        // the Y tap shows.
        kb.setKeyboard("xyz")
        assertNull(kb.getKeyRect("A"))
        tap(kb, "Y")
        kb.setCustomKeyboard("AB")
        assertNull(kb.getKeyRect("X"))
        tap(kb, "B")
        // refresh drops the word set and brings back the level set, so X returns and B is gone.
        kb.refresh()
        assertNotNull(kb.getKeyRect("X"))
        assertNull(kb.getKeyRect("B"))
        assertEquals("YB", typed.toString())
    }

    @Test
    fun solvedLevelShowsNextOnlyWhenThereIsOne() {
        val kb = keyboard()
        kb.showLevelSolved(true)
        assertNull(kb.getKeyRect("A"))
        tap(kb, "\u03df")
        tap(kb, "\u03e7")
        assertEquals("\u03df\u03e7", typed.toString())
        // With false, the first key tapped above is absent and the other key is present again.
        kb.showLevelSolved(false)
        assertNull(kb.getKeyRect("\u03df"))
        assertNotNull(kb.getKeyRect("\u03e0"))
    }

    @Test
    fun tutorHidesTheLevelListKey() {
        val kb = keyboard()
        kb.hideExtraKeys()
        assertNull(kb.getKeyRect("\u03e0"))
        assertNull(kb.getAbsoluteMenuCoordinates())
        assertNotNull(kb.getKeyRect("\u03e7"))
    }
}
