/*
 * Robolectric checks for the daily-levels screen, which pages through three months of a calendar.
 * Helpers save a level for a date under the daily category, keyed by that date's yyyy-MM-dd form.
 * They open the screen by polling the main looper until the shown month's progress text no longer
 * starts with "0/", because progress is loaded off the main thread. The checks cover paging and
 * progress counts and deleting saves outside the shown months. They also cover the month-done
 * mark, the open button's intent, the first-run info dialog, and a round trip that solves today's
 * level in the play screen and sees it counted.
 */
package com.belmelor.android.crossword.ui.daily

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ads.LevelCategories
import ads.LevelStorage
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.FreshApp
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import calendar.ProgressStore

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class DailyLevelsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * The pattern yields one zero-padded key per calendar day; the same key serves as the saved
     * level's name and its file name.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private fun key(cal: Calendar) = fmt.format(cal.time)

    private fun save(cal: Calendar, percent: Int) {
        // Only name and percentage are set; a percentage of 100 is what the progress count treats
        // as a solved day in these checks.
        LevelStorage.saveLevelData(LevelData().apply { name = key(cal); percentage = percent }, "daily", key(cal))
    }

    /**
     * Points at the file a save for that date lives in, so checks can see whether it was kept or
     * deleted.
     */
    private fun saveFile(cal: Calendar) = File(LevelCategories.getLevelsDir("daily", app), key(cal) + ".json")

    private fun open(): DailyLevelsActivity {
        val activity = Robolectric.buildActivity(DailyLevelsActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        // progress loads on the io scheduler and arrives on the main looper
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (monthPage(pager, pager.currentItem) != null &&
                !monthPage(pager, pager.currentItem)!!.findViewById<TextView>(R.id.txtProgress).text.startsWith("0/")) return activity
            Thread.sleep(20)
        }
        return activity
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as its first child; a page that is
     * not bound yet gives null.
     */
    private fun monthPage(pager: ViewPager2, position: Int): View? =
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    @Test
    fun showsThreeMonthsWithProgressAndDeletesSavesOutsideThem() {
        val today = Calendar.getInstance()
        // Four months back lies outside the three shown months, so its save must be gone after the
        // screen opens.
        val old = (today.clone() as Calendar).apply { add(Calendar.MONTH, -4) }
        save(today, 100)
        save(old, 100)

        val pager = open().findViewById<ViewPager2>(R.id.pager)

        // Three pages with the last one selected: the current month is at index 2, with the two
        // earlier months before it.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(2, pager.currentItem)
        val page = monthPage(pager, 2)!!
        assertEquals("1/" + today.getActualMaximum(Calendar.DAY_OF_MONTH),
            page.findViewById<TextView>(R.id.txtProgress).text.toString())
        // today's cell shows the star instead of its number
        val days = page.findViewById<RecyclerView>(R.id.rvDays)
        // Blank cells before day 1 are counted from Monday: a month starting on a Wednesday gives
        // (4 - 2 + 7) % 7 = 2 blanks, so day d sits at position 2 + d - 1.
        val blanks = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
            .let { (it.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 }
        val cell = days.findViewHolderForAdapterPosition(blanks + today.get(Calendar.DAY_OF_MONTH) - 1)!!.itemView
        assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.centerStar).visibility)
        assertTrue(saveFile(today).exists())
        assertFalse(saveFile(old).exists())
    }

    @Test
    fun fullySolvedMonthIsMarked() {
        // Day 1 of the previous month, which is page index 1 of the pager.
        val prev = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 1) }
        val days = prev.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Every day of that month is saved as solved, e.g. 30 saves for a 30-day month, so the
        // progress must read 30/30.
        for (d in 1..days) save((prev.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, d) }, 100)

        val pager = open().findViewById<ViewPager2>(R.id.pager)
        pager.setCurrentItem(1, false)
        // Switching without smooth scroll binds page 1 at once; the short idle lets its progress
        // text arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val page = monthPage(pager, 1)!!
        assertEquals("$days/$days", page.findViewById<TextView>(R.id.txtProgress).text.toString())
        // The month title must end with the done marker string once every day is solved.
        assertTrue(page.findViewById<TextView>(R.id.txtMonth).text.endsWith("\uD83C\uDFC6"))
        // The done state must also be stored in ProgressStore, not only shown in the label.
        assertTrue(ProgressStore.getInstance(app).isMonthDone(prev))
    }

    @Test
    fun openButtonPlaysTheSelectedDay() {
        val activity = open()
        activity.findViewById<View>(R.id.open_button).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        assertEquals("daily", intent.getStringExtra("extras_level_type"))
        assertEquals(key(Calendar.getInstance()), intent.getStringExtra("extras_selected_level"))
        // The date extra is a time in milliseconds, and its hour must be 12 in the local calendar.
        val date = Calendar.getInstance().apply { timeInMillis = intent.getLongExtra("date", 0L) }
        assertEquals(12, date.get(Calendar.HOUR_OF_DAY))
    }

    @Test
    fun firstOpenShowsTheInfoDialog() {
        open()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        // Confirming the dialog must store the confirmation and close the dialog.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.prefs.isDailyInfoConfirmed)
        assertFalse(dialog.isShowing)
    }
    /**
     * Gathers the text of every TextView under a view, depth first, so clues can be found anywhere
     * in the play window.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun openedDayLoadsThatDaysLevelAndItsSolutionShowsOnTheCalendar() {
        val activity = open()
        activity.findViewById<View>(R.id.open_button).performClick()
        val controller = Robolectric.buildActivity(PlayActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val play = controller.get()

        // The expected level is the daily asset that DateUtils maps today's date to, so the opened
        // day must load exactly that level.
        val level = LevelStorage.loadAssetLevel(calendar.DateUtils.getLevelForDate(Calendar.getInstance()).toString(), "daily")
        val clues = (level.across + level.down).map { it.clue }
        // Polls the looper as open() does while waiting for every across and down clue to appear;
        // the assertion after the loop checks the outcome.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (clues.all { c -> texts(play.window.decorView).any { it.contains(c) } }) return@repeat
            Thread.sleep(20)
        }
        assertTrue(clues.all { c -> texts(play.window.decorView).any { it.contains(c) } })

        // solve the day through the play screen's own hints, then leave it
        val presenter = PlayActivity::class.java.getDeclaredField("presenter")
            .let { it.isAccessible = true; it.get(play) } as com.belmelor.android.crossword.play.PlayPresenter
        val played = play.getLevel()!!
        // Each unsolved word is selected and given hint 0; once every word is handled, the whole
        // level must report solved.
        for (w in played.wordsAcross + played.wordsDown) {
            if (!w.isSolved) {
                presenter.selectWord(w)
                presenter.applyHint(0)
            }
        }
        assertTrue(played.isSolved)
        // Looper time lets the result be saved before pause and stop, and the real sleep leaves
        // room for background writes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        controller.pause().stop()
        Thread.sleep(200)

        // Reopening the screen must count the solved day in the current month's progress.
        val pager = open().findViewById<ViewPager2>(R.id.pager)
        val page = monthPage(pager, 2)!!
        assertTrue(page.findViewById<TextView>(R.id.txtProgress).text.startsWith("1/"))
    }
}
