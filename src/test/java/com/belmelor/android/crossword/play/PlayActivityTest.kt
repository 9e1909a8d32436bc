/*
 * Plays a level end to end through real touch events on the grid and custom keyboard, the clue
 * lists and the next button, on phone and tablet layouts. setUp turns on the custom keyboard and
 * side panels so the keyboard view and pane buttons exist. It also marks first play done and runs
 * io Rx work inline. Helpers turn a cell or letter into tap coordinates and read the private
 * presenter by reflection. Other tests cover the clue list toggle, saving progress on pause and
 * reopening, and a screen started without a level.
 */
package com.belmelor.android.crossword.play

import com.belmelor.android.crossword.FreshApp
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.tour.DrawerController
import app.tour.SidePaneController
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.ClueCell
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.view.GridWordView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.ExecutorService
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class PlayActivityTest {

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val prefs = (RuntimeEnvironment.getApplication() as App).prefs
        prefs.setCustomKeyboard(true)
        prefs.setSidePanels(true)
        prefs.markNotFirstPlay()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(file: String): ActivityController<PlayActivity> {
        val intent = PlayActivity.createIntent(RuntimeEnvironment.getApplication(), "easy", file, false)
        val controller = Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
        idle()
        return controller
    }

    private fun presenter(a: PlayActivity): PlayPresenter =
        PlayActivity::class.java.getDeclaredField("presenter").let { it.isAccessible = true; it.get(a) } as PlayPresenter

    private fun touch(v: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point, 10 ms apart, make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun tapCell(a: PlayActivity, level: Level, cell: Cell) {
        val grid = a.findViewById<GridWordView>(R.id.grid)
        // The cell size is the smaller of width/cols and height/rows, and the grid is centred. For
        // a 1000x600 view with 10x10 cells, size is 60, x offset 200 and y offset 0, so cell (2,3)
        // is tapped at (350, 210).
        val size = min(grid.width.toFloat() / level.cols, grid.height.toFloat() / level.rows)
        touch(grid, (grid.width - size * level.cols) / 2 + (cell.x + 0.5f) * size,
            (grid.height - size * level.rows) / 2 + (cell.y + 0.5f) * size)
    }

    private fun type(a: PlayActivity, letters: String) {
        val kb = a.findViewById<NewCustomKeyboardView>(R.id.keyboardview)
        for (c in letters) {
            // The !! fails the test if the keyboard has no key for the letter.
            val r = kb.getKeyRect(c.toString())!!
            touch(kb, (r.left() + r.right()) / 2f, (r.top() + r.bottom()) / 2f)
        }
    }

    // A row of a clue list, laid out if the list has not been yet.
    private fun clickRow(list: RecyclerView, word: Word) {
        val adapter = list.adapter as adapters.WordsAdapter
        val position = adapter.words.indexOf(word)
        // A fixed 600x4000 layout makes the RecyclerView bind the rows; an unbound row has no view
        // holder and the !! would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Null grid entries and clue cells are dropped, leaving the letter cells.
     */
    private fun cells(level: Level) = level.grid.flatMap { it.filterNotNull() }.filter { it !is ClueCell }

    /**
     * Runs one play-through and checks that the presenter is of the type the layout selects.
     */
    private fun playThrough(presenterType: Class<*>) {
        val a = open("2").get()
        val p = presenter(a)
        assertTrue(presenterType.isInstance(p))
        val level = a.getLevel()!!
        val game = p.game!!

        // grid tap selects the word of the cell, the clue bar shows its clue
        val first = level.wordsAcross[0]
        // Tapping the last cell must select the whole word it belongs to, not only the cell's
        // start.
        tapCell(a, level, first.cells.last())
        assertEquals(first, p.getSelectedWord())
        assertEquals(first.getClue(null), a.findViewById<TextView>(R.id.wordInfo).text.toString())

        // custom keyboard fills the word from its first cell; a wrong letter stays wrong
        tapCell(a, level, first.cells[0])
        // If the tap left another word through this cell selected, the cell is tapped once more.
        if (p.getSelectedWord() != first) tapCell(a, level, first.cells[0])
        type(a, "X")
        // The wrong letter stays entered in the cell.
        assertEquals('X', first.cells[0].letter)
        tapCell(a, level, first.cells[0])
        if (p.getSelectedWord() != first) tapCell(a, level, first.cells[0])
        // Typing the full answer from the first cell overwrites the X.
        type(a, first.answer)
        assertTrue(first.isSolved())
        assertEquals(first.answer, first.enteredValue)

        // clue list (menu button) selects a down word
        a.findViewById<View>(R.id.menu_id_clues)?.performClick() ?: a.getCluesButton()!!.performClick()
        // 400 ms of looper time let the list open before its rows are laid out.
        idle(400)
        val down = level.wordsDown[0]
        clickRow(a.findViewById(R.id.list_clues), down)
        assertEquals(down, p.getSelectedWord())
        assertEquals(down, game.selectedWord)

        // side list (left pane: across words)
        a.findViewById<View>(R.id.btnPaneLeft).performClick()
        idle(400)
        val across = level.wordsAcross[1]
        clickRow(a.findViewById(R.id.list_left), across)
        assertEquals(across, p.getSelectedWord())

        // next word button moves on
        a.findViewById<View>(R.id.btn_next).performClick()
        assertTrue(p.getSelectedWord() != across)

        // solve the rest: the level-complete dialog is called
        for (cell in cells(level)) {
            // Cells already correct are skipped, so only missing letters are typed.
            if (!cell.isCorrect) {
                tapCell(a, level, cell)
                type(a, cell.answer.toString())
            }
        }
        assertTrue(level.isSolved)
        idle(1000)
        assertNotNull(a.supportFragmentManager.findFragmentByTag("solvedDialog"))
    }

    @Test
    fun phoneLayoutPlaysWithDrawers() = playThrough(DrawerController::class.java)

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletLayoutPlaysWithSidePanes() = playThrough(SidePaneController::class.java)

    @Test
    fun clueListOpenedAndClosedLeavesTheGridShown() {
        val a = open("2").get()
        // Opening and then closing the clue list must leave the grid visible.
        val clues = a.findViewById<View>(R.id.menu_id_clues) ?: a.getCluesButton()!!
        clues.performClick()
        idle(400)
        clues.performClick()
        idle(400)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.grid).visibility)
    }

    @Test
    fun progressIsSavedOnPauseAndRestored() {
        val controller = open("3")
        val a = controller.get()
        val level = a.getLevel()!!
        val word = level.wordsAcross[0]
        tapCell(a, level, word.cells[0])
        if (presenter(a).getSelectedWord() != word) tapCell(a, level, word.cells[0])
        type(a, word.answer.substring(0, 1))
        // the second letter comes from a hardware/system keyboard through the grid
        val code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + word.answer[1])
        a.findViewById<GridWordView>(R.id.grid).dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code))
        controller.pause().stop().destroy()
        (App.executor as ExecutorService).submit {}.get()

        val reopened = open("3").get()
        val again = reopened.getLevel()!!.wordsAcross[0]
        // Only the first two letters are compared: one typed on the custom keyboard, one sent as a
        // key event.
        assertEquals(word.answer.substring(0, 2), again.enteredValue.substring(0, 2))
    }

    @Test
    fun withoutALevelFileTheScreenClosesAndIsDestroyedCleanly() {
        // As on a device: a screen that finishes in onCreate is destroyed without being shown.
        val controller = Robolectric.buildActivity(PlayActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
