/*
 * Drives the account screen through a signed-out start, a sign-in, a snapshot save and a load,
 * checking each step by which cards are visible and by the toast that confirms it. `awaitToast` is
 * the sync point for the save and load: it pumps the main looper until the expected toast text
 * shows up. It then clears the toast record, so the load wait cannot pass on the save's toast.
 */
package com.belmelor.android.crossword.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GoogleGamesAccountActivityTest {
    /**
     * Polls for at most 5000 ms of wall time. Each pass idles the main looper and then sleeps 10
     * ms, so work finishing on another thread can post its toast. The assert after the loop fails
     * if the time runs out.
     */
    private fun awaitToast(activity: GoogleGamesAccountActivity, text: Int) {
        val end = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() != activity.getString(text) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast())
        // Without the reset, the second wait could match a toast left over from the first.
        ShadowToast.reset()
    }

    @Test
    fun signsInSavesAndLoads() {
        val controller = Robolectric.buildActivity(GoogleGamesAccountActivity::class.java).setup()
        val activity = controller.get()
        fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        assertTrue(visible(R.id.cv_sign_in) && !visible(R.id.cv_saved_games))

        activity.findViewById<View>(R.id.btn_sign_in).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!visible(R.id.cv_sign_in) && visible(R.id.cv_user) && visible(R.id.cv_saved_games))
        assertEquals("Jugador local", activity.findViewById<TextView>(R.id.tv_user_name).text.toString())

        activity.findViewById<View>(R.id.btn_save).performClick()
        awaitToast(activity, R.string.games_saved)
        // The saved snapshot lands as a non-empty file under the app's files directory.
        assertTrue(File(activity.filesDir, "play_games/snapshot_single").length() > 0)

        activity.findViewById<View>(R.id.btn_load).performClick()
        awaitToast(activity, R.string.games_loaded)
        // Pausing drops BaseActivity's subscription to App's static error stream.
        controller.pause().stop().destroy()
    }
}
