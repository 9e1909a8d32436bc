/*
 * Checks the home screen's navigation, unlock rules, dialogs and daily reward against data set up
 * in prefs, level files and the Room-style database. Every test clears the ProgressPrefs
 * preferences, runs io work inline on the trampoline scheduler and hands the computation scheduler
 * to a TestScheduler. Delayed computation work therefore fires only when a test advances that
 * scheduler by hand. launch() inserts solved levels between create and start, so the screen reads
 * them on resume. started() drains the shadow's queue of started intents, so each call sees only
 * what was started since the last one.
 */
package com.belmelor.android.crossword.main

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AlertDialog
import app.reward.DailyRewardDialog
import ads.ProgressPrefs
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.generator.GeneratorActivity
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.ui.daily.DailyLevelsActivity
import com.belmelor.android.crossword.wordle.WordleActivity
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Delays and timers scheduled on the computation scheduler wait until time.advanceTimeBy is
     * called, as in rewardDialogAfterStart.
     */
    private val time = TestScheduler()

    @Before
    fun setUp() {
        // ProgressPrefs keeps its SharedPreferences in a static, so values of an earlier test linger.
        val prefs = ProgressPrefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        (prefs.get((RuntimeEnvironment.getApplication() as App).prefs) as SharedPreferences).edit().clear().commit()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the home screen with [solved] levels per category in the database. */
    private fun launch(solved: Map<String, Int> = emptyMap()): ActivityController<MainActivity> {
        // Only create() runs first, so db exists and the rows are in place before start/resume
        // read the counts.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        for ((category, count) in solved) {
            // Ids are "<category>_<n>", e.g. "normal_1" to "normal_3" for mapOf("normal" to 3).
            for (i in 1..count) controller.get().db.levelDao().insert(DbLevel("${category}_$i", 100L, 0, 0L))
        }
        controller.start().resume().visible()
        idle()
        return controller
    }

    private fun started(activity: MainActivity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * single throws if no intent, or more than one, targets the given class.
     */
    private fun List<Intent>.of(activity: Class<*>): Intent = single { it.component!!.className == activity.name }

    private fun assertPlay(intent: Intent, category: String, file: String) {
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        assertEquals(category, intent.getStringExtra("extras_level_type"))
        assertEquals(file, intent.getStringExtra("extras_selected_level"))
    }

    @Test
    fun categoryCardsOpenTheirLevels() {
        val activity = launch().get()
        activity.findViewById<View>(R.id.btn_play_hard).performClick()
        val list = started(activity).single()
        assertEquals(CategoryListActivity::class.java.name, list.component!!.className)
        assertEquals("hard", list.getStringExtra("type"))

        // Very easy goes straight to the next one-word level, over Main and the one-word list.
        activity.findViewById<View>(R.id.btn_play_very_easy).performClick()
        val stack = started(activity)
        // A very easy click starts three activities at once, as a back stack.
        assertEquals(3, stack.size)
        assertEquals("oneword", stack.of(CategoryListActivity::class.java).getStringExtra("type"))
        assertPlay(stack.of(PlayActivity::class.java), "oneword", "1")
    }

    @Test
    fun continuePanelOpensTheLastUnfinishedLevel() {
        val dir = File(app.filesDir, "levelseasy").apply { mkdirs() }
        // The continue panel reads the level's name from files/levelseasy/3.json, the file of the
        // last easy level stored in prefs.
        File(dir, "3.json").writeText("""{"name":"Nivel 3","percentage":40,"words_hor":[],"words_ver":[]}""")
        app.prefs.setLastLevel("easy", "3")
        val activity = launch().get()
        assertEquals("Nivel 3", activity.findViewById<TextView>(R.id.continue_name).text.toString())
        activity.findViewById<View>(R.id.panel_continue).performClick()
        val stack = started(activity)
        assertEquals("easy", stack.of(CategoryListActivity::class.java).getStringExtra("type"))
        assertPlay(stack.of(PlayActivity::class.java), "easy", "3")
    }

    @Test
    fun dailyButtonOpensTodaysPuzzle() {
        val hidden = launch().get()
        // With daily puzzles still locked, the button is not shown.
        assertFalse(hidden.findViewById<View>(R.id.btn_daily).isShown)
        app.prefs.unlockDailyPuzzles()
        val activity = launch().get()
        val daily = activity.findViewById<View>(R.id.btn_daily)
        assertTrue(daily.isShown)
        daily.performClick()
        val stack = started(activity)
        stack.of(DailyLevelsActivity::class.java)
        val play = stack.of(PlayActivity::class.java)
        // The expected level file is today's date formatted yyyy-MM-dd in the default locale.
        assertPlay(play, "daily", SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))
        assertTrue(play.getLongExtra("date", 0L) > 0L)
    }

    @Test
    fun categoryFiguresLoadWithNoStoredLevelOrOneCategoryOnly() {
        val errors = ArrayList<Throwable>()
        // Errors sent to the Rx global error handler are collected instead of being thrown, so the
        // final assertion can list them.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        // The first launch runs against an empty database.
        launch()
        val activity = launch(mapOf("normal" to 3)).get()
        // Three stored normal levels out of eight give "3/8".
        assertEquals("3/8", activity.findViewById<TextView>(R.id.tv_desc_normal).text.toString())
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun wordleUnlocksAfterFifteenSolvedLevels() {
        assertFalse(launch().get().findViewById<View>(R.id.btn_wordle).isShown)

        // One-word levels do not count: 6 easy levels leave 9 to go.
        val locked = launch(mapOf("easy" to 6, "oneword" to 5)).get()
        locked.findViewById<View>(R.id.btn_wordle).performClick()
        // Fifteen minus six easy levels leaves 9; the five one-word levels add nothing.
        assertEquals(locked.getString(R.string.msg_solve_to_unlock, "9"), ShadowToast.getTextOfLatestToast())
        assertTrue(locked.findViewById<View>(R.id.pb_wordle).isShown)
        assertTrue(started(locked).isEmpty())

        // Ten easy plus five normal levels reach the fifteen needed.
        val open = launch(mapOf("easy" to 10, "normal" to 5)).get()
        open.findViewById<View>(R.id.btn_wordle).performClick()
        assertEquals(WordleActivity::class.java.name, started(open).single().component!!.className)
    }

    @Test
    fun generatorUnlocksWhenNormalIsDoneAndMoreThanHalfOfHard() {
        // 8 normal levels and 3 of 6 hard ones: half is not enough.
        val locked = launch(mapOf("normal" to 8, "hard" to 3)).get()
        assertFalse(locked.findViewById<View>(R.id.btn_generator).isShown)
        assertFalse(locked.gamePrefs.isGenerator())

        // Four of six hard levels is more than half, so the generator opens.
        val open = launch(mapOf("normal" to 8, "hard" to 4)).get()
        assertTrue(open.gamePrefs.isGenerator())
        val generator = open.findViewById<View>(R.id.btn_generator)
        assertTrue(generator.isShown)
        generator.performClick()
        val intent = started(open).single()
        assertEquals(GeneratorActivity::class.java.name, intent.component!!.className)
        // Default true means this passes only if the extra is present and set to false.
        assertFalse(intent.getBooleanExtra("BY_CATEGORIES", true))
    }

    @Test
    fun victoryDialogShowsOnceEverythingIsSolved() {
        // Every easy, normal and hard level is solved: 10 + 8 + 6 rows.
        val all = mapOf("easy" to 10, "normal" to 8, "hard" to 6)
        launch(all)
        val victory = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(victory.isShowing)
        victory.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(app.prefs.isAllSolved)
        launch(all)
        // The second launch showed no new dialog, because the positive click stored isAllSolved.
        assertTrue(ShadowDialog.getLatestDialog() === victory)
    }

    /**
     * Sets the reward state, launches home and advances the TestScheduler by 500 ms so delayed
     * computation work can show the dialog. It returns the "rewardDialog" fragment, or null if
     * none was added.
     */
    private fun rewardDialogAfterStart(lastOpen: Long, counter: Int): DailyRewardDialog? {
        app.prefs.markNotFirstPlay()
        app.prefs.setLastOpenTime(lastOpen)
        app.prefs.setDailyRewardCounter(counter)
        // With the last reward marked collected, the last-open time alone decides whether a new
        // one is offered.
        app.prefs.setDailyRewardCollected(true)
        val activity = launch().get()
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        return activity.supportFragmentManager.findFragmentByTag("rewardDialog") as DailyRewardDialog?
    }

    @Test
    fun dailyRewardFollowsTheStreak() {
        val day = TimeUnit.DAYS.toMillis(1)
        // Last opened just now: no dialog.
        assertNull(rewardDialogAfterStart(System.currentTimeMillis(), 2))

        // Yesterday's visit continues the streak: day 3.
        val dialog = rewardDialogAfterStart(System.currentTimeMillis() - day, 2)!!
        assertEquals(3, dialog.requireArguments().getInt("rewardDay"))
        // The streak counter is stored as well as passed to the dialog.
        assertEquals(3, app.prefs.dailyRewardCounter)

        val hints = app.prefs.hints
        dialog.requireView().findViewById<View>(R.id.chest_2).performClick()
        // The chest's value is read from its info text after the click, and hints must rise by
        // exactly that.
        val value = dialog.requireView().findViewById<TextView>(R.id.tv_chest_info_2).text.toString().toInt()
        assertEquals(hints + value, app.prefs.hints)
        assertTrue(app.prefs.isDailyRewardCollected)

        // A missed day starts over at day 1.
        val reset = rewardDialogAfterStart(System.currentTimeMillis() - 3 * day, 4)!!
        assertEquals(1, reset.requireArguments().getInt("rewardDay"))
        assertEquals(1, app.prefs.dailyRewardCounter)
    }

    @Test
    fun recreatedHomeKeepsItsOneRewardDialog() {
        // An uncollected reward is shown, and checked again by the recreated home (a rotation).
        app.prefs.markNotFirstPlay()
        app.prefs.setDailyRewardCounter(2)
        app.prefs.setDailyRewardCollected(false)
        val controller = launch()
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        controller.recreate()
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        // Exactly one fragment with the tag means the check after recreate found the restored
        // dialog instead of adding a second.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "rewardDialog" })
    }
}
