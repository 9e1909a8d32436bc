/*
 * Checks settings screens and dialogs: toggles stored in prefs, clearing progress, promo codes,
 * the privacy and consent links, and the feedback reward. The io, computation and Android
 * main-thread schedulers all run on the trampoline scheduler. Rx chains started by a click
 * therefore complete before performClick returns. Each test reads and writes the App's prefs
 * directly to set up state and to check results, and tearDown resets both plugin sets.
 */
package com.belmelor.android.crossword.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.dialogs.ConsentDialog
import app.dialogs.PromoCodeDialog
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.activities.WebViewActivity
import com.belmelor.android.crossword.main.FeedbackActivity
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val prefs get() = app.prefs

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // The main-thread scheduler is replaced too, so results posted back to the UI need no
        // looper idle.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun togglesStoreTheirValueAndShowIt() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val sound = prefs.isSound
        activity.findViewById<View>(R.id.btn_sound).performClick()
        assertEquals(!sound, prefs.isSound)
        // The checkbox must show the new stored value, not only prefs.
        assertEquals(!sound, activity.findViewById<CheckBox>(R.id.cbx_sound).isChecked)
        // The keyboard box is inverted: checked means the system keyboard.
        val custom = prefs.isCustomKeyboard
        activity.findViewById<View>(R.id.btn_keyboard).performClick()
        assertEquals(!custom, prefs.isCustomKeyboard)
        assertEquals(custom, activity.findViewById<CheckBox>(R.id.cbx_keyboard).isChecked)
        // The vibration button is disabled exactly when the system keyboard is chosen.
        assertEquals(custom, !activity.findViewById<View>(R.id.btn_keyboard_vibro).isEnabled)

        val cross = Robolectric.buildActivity(CrossSettingsActivity::class.java).setup().get()
        val lock = prefs.isLockSolvedWords
        cross.findViewById<View>(R.id.row_lock_solved_words).performClick()
        // The lock-solved-words row is on CrossSettingsActivity, a separate screen.
        assertEquals(!lock, prefs.isLockSolvedWords)
    }

    @Test
    fun clearAllAsksThenClearsProgress() {
        // A nonzero count makes the reset visible.
        prefs.setSolvedCount(7)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_clear_all).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, prefs.solvedCount)
    }

    @Test
    fun promoCodeDialogTakesTheDailyKeywordAndRefusesOthers() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each call opens a new PromoCodeDialog and takes the last one, since earlier dialogs may
        // still be in the fragment manager. A used code is marked in the dialog's promoPrefs
        // before submitting, and the latest toast text is returned.
        fun apply(code: String, used: String? = null): String? {
            activity.findViewById<View>(R.id.btn_promo_code).performClick()
            idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<PromoCodeDialog>().last()
            used?.let { dialog.promoPrefs.markUsed(it) }
            dialog.requireView().findViewById<EditText>(R.id.et_input).setText(code)
            dialog.requireView().findViewById<View>(R.id.btn_action).performClick()
            idle()
            return ShadowToast.getTextOfLatestToast()
        }
        val hints = prefs.hints
        assertEquals(activity.getString(R.string.promo_code_not_found), apply("NOPE"))
        assertEquals(activity.getString(R.string.promo_code_already_used), apply("USADO", used = "USADO"))
        // Refused codes add no hints.
        assertEquals(hints, prefs.hints)
        assertFalse(prefs.isDailyPuzzlesUnlocked)
        // Spaces around the keyword do not stop it from being accepted.
        apply(" daily_puzzles ")
        assertTrue(prefs.isDailyPuzzlesUnlocked)
    }

    @Test
    fun privacyOpensTheWebPage() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_privacy_policy).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The privacy button sends a VIEW intent whose URL contains "privacy".
        assertTrue(intent.dataString!!.contains("privacy"))

        // With no browser the consent dialog's links open in the app's web view.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ConsentDialog().show(host.supportFragmentManager, null)
        idle()
        val consent = host.supportFragmentManager.fragments.filterIsInstance<ConsentDialog>().single()
        consent.requireView().findViewById<View>(R.id.btn_terms).performClick()
        val web = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // Starting WebViewActivity with that intent must go through setup without throwing.
        Robolectric.buildActivity(WebViewActivity::class.java, web).setup()
    }

    @Test
    fun feedbackRewardsTheFirstSendOnly() {
        val before = prefs.hints
        var reward = 0
        repeat(2) {
            val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            // The expected reward is three times the remote config's hint base, read from each
            // activity.
            reward = activity.remoteConfigManager.hintRewardBase * 3
            val send = activity.findViewById<Button>(R.id.btn_send)
            // Short text keeps send disabled; the longer text enables it.
            activity.findViewById<EditText>(R.id.et_feedback).setText("corto")
            assertFalse(send.isEnabled)
            activity.findViewById<EditText>(R.id.et_feedback).setText("Me gusta mucho el juego")
            assertTrue(send.isEnabled)
            send.performClick()
            assertTrue(activity.isFinishing)
        }
        assertTrue(prefs.isFeedbackSent)
        // Two sends add the reward only once.
        assertEquals(before + reward, prefs.hints)
    }
}
