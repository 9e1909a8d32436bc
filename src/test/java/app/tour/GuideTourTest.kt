/*
 * Runs the play screen's first-play tours to their end under FreshApp. The first test lets the
 * activity start the tap-target tour by itself and closes each target with the back key. The other
 * tests build GuideTour2 by hand and step through its overlay with clicks or a raw touch. Each
 * test checks that no tour view remains, and where it applies, that the completion listener fires
 * once and the first-play flag is cleared.
 */
package app.tour

import com.belmelor.android.crossword.FreshApp
import ads.ProgressPrefs
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import com.getkeepsafe.taptargetview.TapTargetView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.annotation.Config
import widget.Overlay
import java.time.Duration

/** The first-play tours of the play screen, each run to its end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class GuideTourTest {
    private val app get() = (RuntimeEnvironment.getApplication() as App)

    /**
     * Rx io work runs on the calling thread, so it finishes inside the looper idles.
     */
    @Before
    fun setUp() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(): PlayActivity {
        val intent = PlayActivity.createIntent(app, "easy", "2", false)
        return Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get().also { idle() }
    }

    // A new player: the first-play flag set again (prefs outlive one test).
    private fun newPlayer() = (ProgressPrefs::class.java.getDeclaredField("prefs")
        .apply { isAccessible = true }.get(app.prefs) as SharedPreferences)
        .edit().putBoolean("KEY_FIRST_PLAY", true).commit()

    /**
     * Searches depth-first from v and returns the first view that is an instance of type, or null.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? {
        if (type.isInstance(v)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun firstPlayRunsTheTapTargetTourToItsEnd() {
        newPlayer()
        val a = open()
        // The longer wait gives the tour time to show its first target.
        idle(500)
        var steps = 0
        // Capped at ten steps, so a tour that never ends fails the assertions instead of looping
        // forever.
        while (steps < 10) {
            val target = find(a.window.decorView, TapTargetView::class.java) ?: break
            idle(1000)
            // A back key down and up closes the current target, and the waits around it let the
            // show and hide animations end.
            target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle(1000)
            steps++
        }
        assertTrue(steps >= 3)
        assertNull(find(a.window.decorView, TapTargetView::class.java))
        assertFalse(app.prefs.isFirstPlay())
    }

    @Test
    fun secondTourStepsThroughTheSpotlightToItsEnd() {
        // Cleared before opening so the activity does not start its own tour. It is set again
        // afterwards so the hand-built tour runs as for a new player and clears the flag at its
        // end.
        app.prefs.markNotFirstPlay()
        val a = open()
        newPlayer()
        var finished = 0
        val tour = GuideTour2(a, app.prefs, a.analyticsWrapper)
        tour.setOnCompleteListener { finished++ }
        tour.start(a)
        idle()
        val root = a.findViewById<ViewGroup>(R.id.root)
        val overlay = find(root, Overlay::class.java)!!
        var taps = 0
        // Each click on the overlay moves to the next step, and after the last one the overlay is
        // detached and its parent becomes null.
        while (overlay.parent != null && taps < 10) {
            // Each step's tips lie whole on the screen.
            for (i in 0 until overlay.childCount) {
                val tip = overlay.getChildAt(i)
                assertTrue("$taps: ${tip.y}", tip.y >= 0 && tip.y + tip.height <= overlay.height)
            }
            overlay.performClick()
            idle()
            taps++
        }
        assertEquals(3, taps)
        assertNull(find(root, Overlay::class.java))
        assertEquals(1, finished)
        assertFalse(app.prefs.isFirstPlay())
        // dismiss returns false once the tour has already finished.
        assertFalse(tour.dismiss())
    }

    @Test
    fun hintStepClosesOnATapOnTheHint() {
        app.prefs.markNotFirstPlay()
        val a = open()
        // The screen's content starts below a 24dp status bar.
        val root = a.findViewById<ViewGroup>(R.id.root)
        (root.parent as View).setPadding(0, (24 * a.resources.displayMetrics.density).toInt(), 0, 0)
        idle()
        val tour = GuideTour2(a, app.prefs, a.analyticsWrapper)
        var finished = 0
        tour.setOnCompleteListener { finished++ }
        tour.showHintStep(a)
        idle()
        // A tap on the hint's upper part, in screen coordinates as the window gets it: down and up.
        val hint = a.getHintAnchor()!!
        val at = IntArray(2).also { hint.getLocationOnScreen(it) }
        val x = at[0] + hint.width / 2f
        // Worked example: a hint 100 px high at screen y 300 is tapped at y 325, inside its upper
        // part.
        val y = at[1] + hint.height / 4f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Sent through the decor view so the touch takes the same dispatch path as a real tap.
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        idle()
        assertNull(find(root, Overlay::class.java))
        assertEquals(1, finished)
    }
}
