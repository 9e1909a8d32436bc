/*
 * Opens the level list of a category against the shipped level data and checks the rows the
 * adapter shows. The tests cover the first-play tutorial, solved stars, hiding solved levels,
 * opening a level and unlocking a locked one with hints. The list fills asynchronously, so
 * `waitFor` alternates idling the main looper and short sleeps until a condition holds. `shipped`
 * sorts the stored level infos with the same comparator the list uses, so positions can be
 * compared. The app runs as `FreshApp`, and the unlock tests check preferences and the database
 * through `AppModule`.
 */
package com.belmelor.android.crossword.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapters.LevelsAdapter
import app.di.AppModule
import ads.LevelCategories
import ads.LevelStorage
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.FreshApp
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class CategoryListActivityTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Advances the looper clock 50 ms and runs what falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Tries up to 150 times with 20 ms real sleeps in between, then fails with "timed out".
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(150) {
            idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun open(type: String): CategoryListActivity {
        val activity = Robolectric.buildActivity(CategoryListActivity::class.java,
            CategoryListActivity.newIntent(app, type)).setup().get()
        // Ready once the adapter has rows and more than one child has been laid out.
        waitFor { list(activity).adapter!!.itemCount > 0 && list(activity).childCount > 1 }
        return activity
    }

    private fun list(activity: CategoryListActivity) = activity.findViewById<RecyclerView>(android.R.id.list)

    private fun item(activity: CategoryListActivity, position: Int): View {
        waitFor { list(activity).findViewHolderForAdapterPosition(position) != null }
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Sorted with the list's own comparator, so index i here is list position i + 1.
     */
    private fun shipped(type: String): List<LevelInfo> =
        LevelStorage.loadLevelInfos(type).values.sortedWith(LevelCategories.LevelInfoComparator(type))

    @Test
    fun listsTheShippedLevelsWithTheFirstPlayTutorial() {
        val activity = open("easy")
        val adapter = list(activity).adapter as LevelsAdapter
        val expected = shipped("easy")

        // Position 0 is not a level; the levels fill positions 1 to size.
        assertEquals(expected.size + 1, adapter.itemCount)
        assertEquals(expected.map { it.file }, (1..expected.size).map { adapter.getItem(it).file })
        assertEquals(expected[0].name, item(activity, 1).findViewById<TextView>(R.id.tv_level_name).text.toString())
        // easy keeps 3 unsolved levels open; the 4th is locked
        assertFalse(item(activity, 3).isActivated)
        // `isActivated` marks the locked row: positions 1 to 3 are open and position 4, the fourth
        // level, is locked.
        assertTrue(item(activity, 4).isActivated)
        val tutorial = activity.findViewById<View>(R.id.tutorial_view)
        assertEquals(View.VISIBLE, tutorial.visibility)
        assertEquals(activity.getString(R.string.dialog_tutor_start_subtitle, 3),
            tutorial.findViewById<TextView>(R.id.sub_title).text.toString())
    }

    @Test
    fun solvedLevelShowsStarsAndHidesWithTheFlag() {
        // With first play marked as done, no tutorial is in the way.
        app.prefs.markNotFirstPlay()
        val first = shipped("easy")[0]
        // A saved percentage of 100 makes the first level show as solved.
        LevelStorage.saveLevelData(LevelData().apply { name = first.name; percentage = 100 }, "easy", first.file)
        val activity = open("easy")
        assertTrue(item(activity, 1).findViewById<TextView>(R.id.tv_level_progress).text.startsWith("★"))

        app.prefs.setHideSolved(true)
        // Changing the preference refreshes the open list without reopening it, so the first row
        // moves on.
        waitFor { (list(activity).adapter as LevelsAdapter).getItem(1).file != first.file }
        // One solved level is hidden, so the count falls from size + 1 to size.
        assertEquals(shipped("easy").size, list(activity).adapter!!.itemCount)
    }

    @Test
    fun openLevelStartsPlayWithItsExtras() {
        app.prefs.markNotFirstPlay()
        val activity = open("easy")
        item(activity, 1).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        assertEquals("easy", intent.getStringExtra("extras_level_type"))
        assertEquals(shipped("easy")[0].file, intent.getStringExtra("extras_selected_level"))
        // The default is true, so passing shows that the extra was really set to false.
        assertFalse(intent.getBooleanExtra("isSolvedInCloud", true))
    }

    private fun tryUnlock(extra: Int): Pair<CategoryListActivity, Int> {
        app.prefs.markNotFirstPlay()
        val activity = open("easy")
        val cost = activity.remoteConfig.unlockCost
        // Adds whatever brings the balance to cost + extra: with 5 hints, a cost of 10 and an
        // extra of 2, it adds 7 to reach 12.
        app.prefs.addHints(cost + extra - app.prefs.hints)
        item(activity, 4).performClick()
        // The locked row opens a dialog, and its unlock button spends the hints.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_unlock).performClick()
        return activity to cost
    }

    /**
     * The same database the app builds, so the unlock row the screen writes can be read back.
     */
    private val db by lazy { AppModule(app).provideDatabase() }

    /**
     * The database key for the fourth, locked level.
     */
    private fun lockedFile() = Level.getFullName("easy", shipped("easy")[3].file)

    @Test
    fun lockedLevelUnlocksForItsCostInHints() {
        val (activity, _) = tryUnlock(2)

        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(db.getLevelInfo(lockedFile())!!.unlocked)
        // The unlock spends exactly the cost, leaving the extra 2.
        assertEquals(2, app.prefs.hints)
        assertEquals(shipped("easy")[3].file, shadowOf(activity).nextStartedActivity.getStringExtra("extras_selected_level"))
    }

    @Test
    fun lockedLevelStaysLockedWithTooFewHints() {
        // One hint short of the cost.
        val (activity, cost) = tryUnlock(-1)
        idle()

        assertEquals(app.getString(R.string.toast_not_enough_hints), ShadowToast.getTextOfLatestToast())
        // No row is written, and the balance stays one below the cost.
        assertNull(db.getLevelInfo(lockedFile()))
        assertEquals(cost - 1, app.prefs.hints)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
