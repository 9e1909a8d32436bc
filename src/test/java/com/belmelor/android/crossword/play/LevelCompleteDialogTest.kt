/*
 * Solves a level through the presenter and checks the level-complete dialog: its stars, reward
 * collection, sharing, state after recreation and the move to the next level. The app is FreshApp,
 * io Rx work runs inline on the trampoline scheduler, and first play is marked done before the
 * activity starts. The presenter is read from PlayActivity's private field by reflection. After
 * each action, idle() runs main-looper tasks due within a given number of milliseconds, so delayed
 * dialog steps have run before the assertions.
 */
package com.belmelor.android.crossword.play

import com.belmelor.android.crossword.FreshApp
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class LevelCompleteDialogTest {
    private val prefs get() = (RuntimeEnvironment.getApplication() as App).prefs

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        prefs.markNotFirstPlay()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Runs main-looper tasks due within ms milliseconds, 50 by default.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun solvedLevelCollectsTheRewardSharesAndOpensTheNextLevel() {
        val intent = PlayActivity.createIntent(RuntimeEnvironment.getApplication(), "easy", "2", false)
        val controller = Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
        var a = controller.get()
        idle()
        // The presenter field is private, so reflection makes it readable.
        val p = PlayActivity::class.java.getDeclaredField("presenter")
            .let { it.isAccessible = true; it.get(a) } as PlayPresenter
        val level = a.getLevel()!!
        // Each unsolved word is selected and then given applyHint(0) through the presenter, and
        // the test asserts this leaves the level solved.
        for (w in level.wordsAcross + level.wordsDown) {
            if (!w.isSolved) {
                p.selectWord(w)
                p.applyHint(0)
            }
        }
        assertTrue(level.isSolved)
        // One second of looper time lets the solved dialog be added under the "solvedDialog" tag.
        idle(1000)
        var dialog = a.supportFragmentManager.findFragmentByTag("solvedDialog") as LevelCompleteDialog
        var d = dialog.requireDialog()

        // stars use the pinned drawable ids (2131231056..58)
        val stars = d.findViewById<ImageView>(R.id.iv_stars)
        // createdFromResId is the resource id the shadow recorded for the shown drawable.
        assertTrue(shadowOf(stars.drawable).createdFromResId in 2131231056..2131231058)

        // the double-by-ad button does nothing while ads are off; collecting adds the reward
        // the continue button shows only once the reward is collected
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_cancel).visibility)
        val hints = prefs.hints
        d.findViewById<View>(R.id.btn_double).performClick()
        d.findViewById<View>(R.id.btn_get_reward).performClick()
        // Three seconds of looper time let the collection finish before the buttons are checked.
        idle(3000)
        assertTrue(prefs.hints > hints)
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_get_reward).visibility)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btn_cancel).visibility)

        d.findViewById<View>(R.id.btn_share).performClick()
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The chooser wraps the share intent; its text must include the level's word count.
        assertTrue(text.contains(level.words.size.toString()))

        // Recreated (a rotation), the collected dialog stores no pending reward for the level again.
        controller.recreate()
        idle(1000)
        a = controller.get()
        dialog = a.supportFragmentManager.findFragmentByTag("solvedDialog") as LevelCompleteDialog
        d = dialog.requireDialog()
        // After recreation no pending reward for the level (levelForward) is stored again.
        assertNull(prefs.levelForward)
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_get_reward).visibility)

        d.findViewById<View>(R.id.btn_ok).performClick()
        idle(1000)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, next.component!!.className)
        // OK starts the next PlayActivity and finishes this one.
        assertTrue(a.isFinishing)
    }
}
