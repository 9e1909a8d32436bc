/*
 * Shows ResumePlayDialog for a LevelInfo inside a plain FragmentActivity, then checks its text and
 * the PlayActivity launch that its resume button starts.
 */
package app.dialogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.play.PlayActivity
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResumePlayDialogTest {

    @Test
    fun resumeReopensTheLevel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val info = LevelInfo.Builder().setName("7").setFile("7").setCategory("normal")
            .setSolvedWords(3).setTotalWords(10).build()
        val dialog = ResumePlayDialog.newInstance(info)
        dialog.show(activity.supportFragmentManager, "resume")
        // Idling the main looper lets the fragment transaction commit, so the dialog's view
        // exists.
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        // The title joins the category, first letter capitalised, with the level name: normal and
        // 7 give Normal 7.
        assertEquals(activity.getString(R.string.resume_title, "Normal 7"),
            view.findViewById<TextView>(R.id.tv_title).text.toString())
        // Progress is solved words over total words: 3 and 10 give 3/10.
        assertEquals(activity.getString(R.string.resume_progress, "3/10"),
            view.findViewById<TextView>(R.id.tv_progress).text.toString())
        view.findViewById<View>(R.id.btn_resume).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        // The launch intent carries the category and the level name under these extra keys.
        assertEquals("normal", intent.getStringExtra("extras_level_type"))
        assertEquals("7", intent.getStringExtra("extras_selected_level"))
    }
}
