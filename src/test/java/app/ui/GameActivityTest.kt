/*
 * Launches MainActivity over the real App with an emptied preference store and answers the
 * start-up dialogs it shows. One test plants an unclaimed hint reward and checks that the positive
 * button credits it once. The other marks fifteen solved levels and follows the rate prompt
 * through to the store. Dialogs are found by their message text among all shown AlertDialogs.
 */
package app.ui

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import ads.ProgressPrefs
import androidx.appcompat.app.AlertDialog
import app.billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.main.MainActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = com.belmelor.android.crossword.App::class)
class GameActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // ProgressPrefs keeps the first test's SharedPreferences in a static: start each test from
        // a fresh install.
        (ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.get(null) as SharedPreferences)
            .edit().clear().commit()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The shown AlertDialog whose message is [text]. */
    private fun dialog(text: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aMissedRewardIsOfferedOnceAtDoubleValue() {
        val prefs = app.prefs
        prefs.setHintReward(true)
        // A pending reward and a forward level together lead the launch to show the missed-reward
        // dialog.
        prefs.setLevelForward("easy_3", 4)
        val before = prefs.hints
        val activity = launch()

        click(dialog(activity.getString(com.elvevex.games.crosswords.spanish.R.string.dlg_missed_reward, 8))!!, DialogInterface.BUTTON_POSITIVE)

        // Accepting credits 8 hints, the amount in the message, and clears both the reward flag
        // and the forward level, so the offer is not shown again.
        assertEquals(before + 8, prefs.hints)
        assertFalse(prefs.isHintReward)
        assertNull(prefs.levelForward)
    }

    @Test
    fun theRatePromptAfterFifteenSolvedGrantsHintsForTheStoreVisit() {
        val prefs = app.prefs
        prefs.setSolvedCount(15)
        // Fifteen solved levels with a recent last solve make the launch ask whether the player
        // likes the game.
        prefs.setSolveLastTime(System.currentTimeMillis())
        val before = prefs.hints
        val activity = launch()

        click(dialog(activity.getString(com.elvevex.games.crosswords.spanish.R.string.dialog_rate_msg_do_you_like))!!, DialogInterface.BUTTON_POSITIVE)
        click(dialog(activity.getString(com.elvevex.games.crosswords.spanish.R.string.dialog_rate_msg))!!, DialogInterface.BUTTON_POSITIVE)

        // Two positive answers, first to the liking question and then to the rating request, grant
        // hintRewardBase times 5 hints and mark the prompt as shown.
        assertEquals(before + RemoteConfig().hintRewardBase * 5, prefs.hints)
        assertTrue(prefs.isAskRateShown)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains(activity.packageName))
    }
}
