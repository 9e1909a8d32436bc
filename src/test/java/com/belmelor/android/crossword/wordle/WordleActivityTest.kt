/*
 * Robolectric checks play the word-guessing screen through its on-screen keyboard. Each run
 * restores the activity from a saved-state bundle that holds the answer ARROZ, six blank five-cell
 * rows joined by "|" and empty letter sets, so the game starts from a known word. Keys are tapped
 * with touch events at each key's centre; the text typed includes "$" and spaces as key labels.
 * RxJava work runs at once, so results are in the database before the assertions read it.
 */
package com.belmelor.android.crossword.wordle

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.belmelor.android.crossword.view.WordleKeyboardView
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WordleActivityTest {
    @Before
    fun setUp() {
        // Trampoline on both io and main thread makes saving and UI updates finish inside each
        // typed sequence.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** The activity resumes a fresh game of ARROZ, as after a restart. */
    private fun start(): WordleActivity {
        val state = Bundle()
        state.putString("word", "ARROZ")
        // Six rows of five spaces give a row text of five spaces, repeated six times with five
        // separators.
        state.putString("grid", List(6) { "     " }.joinToString("|"))
        for (key in listOf("goodLetters", "normalLetters", "badLetters")) state.putString(key, "")
        // setup(state) hands the bundle to the activity as saved state, as after a restart.
        val activity = Robolectric.buildActivity(WordleActivity::class.java).setup(state).get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun type(activity: WordleActivity, text: String) {
        val keyboard = activity.findViewById<WordleKeyboardView>(R.id.keyboard)
        for (c in text) {
            val r = keyboard.getKeyRect(c.toString())!!
            val x = (r.left() + r.right()) / 2f
            val y = (r.top() + r.bottom()) / 2f
            val t = SystemClock.uptimeMillis()
            // Sending events through dispatchTouchEvent takes the same path a real touch would,
            // down then up.
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun winIsSavedAndShown() {
        val activity = start()
        // XYZZY is not in the word list, so a toast appears and no row is used.
        type(activity, "XYZZY$")
        assertEquals(activity.getString(R.string.wordle_word_bad), ShadowToast.getTextOfLatestToast())
        type(activity, "     ARROZ$")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.wordle_solved), dialog.findViewById<TextView>(R.id.title).text.toString())
        // loadUsedWords(1) must hold exactly one record; tries is 1 because the refused word did
        // not count.
        val saved = activity.db.loadUsedWords(1).single()
        assertEquals("ARROZ", saved.word)
        assertEquals(1L, saved.win)
        assertEquals(1L, saved.tries)
    }

    @Test
    fun sixWrongGuessesLose() {
        val activity = start()
        // PERRO is a known word but not the answer, so six of them use up every row.
        repeat(6) { type(activity, "PERRO$") }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.wordle_lose), dialog.findViewById<TextView>(R.id.title).text.toString())
        // The lost game is still recorded, with win 0.
        assertEquals(0L, activity.db.loadUsedWords(1).single().win)
    }
}
