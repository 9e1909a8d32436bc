/*
 * Robolectric checks for the older home screen and its category list. The home checks insert
 * solved DbLevel rows between create and start, so the counts come from the database. They then
 * check titles, per-category progress, and launches from the buttons and the bottom drawer. They
 * also check that a victory dialog appears once every counted level is solved and is not shown
 * again after it is confirmed. A recreated home with an uncollected daily reward must keep a
 * single reward dialog. The category check waits for its list to fill and opens the first level in
 * the play screen.
 */
package com.elvevex.games.crosswords.spanish

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import adapters.LevelsAdapter
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.FreshApp
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.view.RoundProgressBar
import com.google.android.material.navigation.NavigationView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import navigation.NavigationDrawer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The older home and category screens, started directly (nothing in the app routes to them). */
@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class, qualifiers = "w360dp-h640dp")
class OlderScreensTest {
    /**
     * A getter, so each use reads the application Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Runs main-looper work due within 50 ms of clock time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun olderHomeShowsProgressAndOpensCategorySettingsAndMore() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // create() alone exposes the database before start and resume read it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Three easy levels solved and one in every other category (the home reads each one's count).
        for (name in listOf("easy_1", "easy_2", "easy_3", "normal_1", "hard_1", "t_1", "oneword_1")) {
            // Rows are named category_index, and the home counts them per category, e.g. three
            // easy rows give 3/10.
            controller.get().db.levelDao().insert(DbLevel(name, 100L, 0, 0L))
        }
        val home = controller.start().resume().visible().get()
        idle()
        fun text(id: Int) = home.findViewById<TextView>(id).text.toString()

        assertEquals(listOf("Muy Fácil", "Fácil", "Normal", "Difícil", "Tema"),
            listOf(R.id.tv_title_very_easy, R.id.tv_title_easy, R.id.tv_title_normal, R.id.tv_title_hard, R.id.tv_title_theme).map(::text))
        assertEquals("3/10", text(R.id.tv_desc_easy))
        // Three of ten easy levels is 30 percent, the round bar's progress.
        assertEquals(30, home.findViewById<RoundProgressBar>(R.id.pb_easy).progress)
        // One of eight normal levels is solved.
        assertEquals("1/8", text(R.id.tv_desc_normal))

        home.findViewById<View>(R.id.btn_play_easy).performClick()
        val list = shadowOf(home).nextStartedActivity
        assertEquals(CategoryListActivity::class.java.name, list.component!!.className)
        assertEquals("easy", list.getStringExtra("type"))

        home.findViewById<View>(R.id.btn_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        home.findViewById<View>(R.id.btn_more).performClick()
        idle()
        // The more button adds the drawer as a fragment; exactly one must exist.
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<NavigationDrawer>().single()
        (sheet.requireView() as NavigationView).menu.performIdentifierAction(R.id.nav_letter, 0)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun olderHomeShowsTheVictoryUntilItsOk() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Each launch inserts all 10 easy, 8 normal and 6 hard rows, matching the totals shown by
        // the home, before starting a new home.
        fun launch() = Robolectric.buildActivity(MainActivity::class.java).create().also { c ->
            for ((category, count) in mapOf("easy" to 10, "normal" to 8, "hard" to 6)) {
                for (i in 1..count) c.get().db.levelDao().insert(DbLevel("${category}_$i", 100L, 0, 0L))
            }
            c.start().resume().visible()
            idle()
        }
        launch()
        val victory = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation must be remembered: the second launch shows no dialog, so the latest
        // dialog is still the first one.
        victory.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        launch()
        assertTrue(ShadowDialog.getLatestDialog() === victory)
    }

    @Test
    fun recreatedOlderHomeKeepsItsOneRewardDialog() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // A shared TestScheduler lets the 500 ms delay be advanced by hand on both homes.
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // Not a first play, counter 2 and an uncollected reward together leave a reward pending.
        app.prefs.markNotFirstPlay()
        app.prefs.setDailyRewardCounter(2)
        app.prefs.setDailyRewardCollected(false)
        // An uncollected reward is shown 500 ms after start, and checked again by the recreated home.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Advancing 500 ms fires the delayed show on the first home.
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        // recreate builds a new activity that restores the shown fragment and checks again after
        // its own 500 ms; only one rewardDialog may result.
        controller.recreate()
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "rewardDialog" })
    }

    @Test
    fun olderCategoryScreenListsItsLevelsAndOpensPlay() {
        val screen = Robolectric.buildActivity(CategoryListActivity::class.java,
            CategoryListActivity.buildIntent(app, "normal")).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(android.R.id.list)
        // Up to 150 rounds of idling plus a 20 ms sleep while position 1 is unbound; after it
        // binds, the remaining rounds do nothing.
        repeat(150) { if (list.findViewHolderForAdapterPosition(1) == null) { idle(); Thread.sleep(20) } }
        assertEquals("Normal", screen.title.toString())
        // The item at adapter position 1 is the level checked here; its name must be shown and its
        // file passed to the play screen.
        val first = (list.adapter as LevelsAdapter).getItem(1)
        assertEquals(first.name, list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<TextView>(R.id.tv_level_name).text.toString())

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("normal", play.getStringExtra("extras_level_type"))
        assertEquals(first.file, play.getStringExtra("extras_selected_level"))
    }
}
