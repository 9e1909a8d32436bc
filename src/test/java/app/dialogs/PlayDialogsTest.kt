/*
 * Drives PlayActivity's dialogs as a player would: open a level, select a word through the
 * presenter, click the on-screen buttons, then check hints, grid cells, toasts and logged events.
 * Rx io work is moved onto the trampoline so it runs at once on the calling thread. The main
 * looper is advanced after every click so dialogs can show and dismiss. A Timber tree planted for
 * each test collects log messages, and the analytics events are checked through them.
 */
package app.dialogs

import com.belmelor.android.crossword.FreshApp
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.play.PlayPresenter
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import java.time.Duration

/** The play screen's dialogs, opened from PlayActivity as a player does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FreshApp::class)
class PlayDialogsTest {
    /**
     * Read from the App each time, because FreshApp rebuilds the preferences for each test's
     * application.
     */
    private val prefs get() = (RuntimeEnvironment.getApplication() as App).prefs
    private val events = ArrayList<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            events.add(message)
        }
    }

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Marked before the activity opens so the first-play tour does not start over the screen.
        prefs.markNotFirstPlay()
        Timber.plant(tree)
    }

    @After
    fun tearDown() {
        Timber.uproot(tree)
        RxJavaPlugins.reset()
    }

    /**
     * Advances the main looper clock by ms, 50 by default, running the posted work that falls due
     * in that time.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(): PlayActivity {
        val intent = PlayActivity.createIntent(RuntimeEnvironment.getApplication(), "easy", "3", false)
        // setup takes the activity through create, start and resume, and the extra idle lets work
        // posted during start-up run.
        return Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * The presenter is a private field, read through reflection so the tests can select words and
     * apply hints directly.
     */
    private fun presenter(a: PlayActivity) = PlayActivity::class.java.getDeclaredField("presenter")
        .let { it.isAccessible = true; it.get(a) } as PlayPresenter

    /**
     * Returns the first attached fragment of type T, or null once it has been dismissed and
     * removed.
     */
    private inline fun <reified T : DialogFragment> shown(a: PlayActivity): T? =
        a.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private fun click(d: DialogFragment, id: Int) {
        d.requireDialog().findViewById<View>(id).performClick()
        idle()
    }

    private fun openHints(a: PlayActivity): HintsDialogFragment {
        a.findViewById<View>(R.id.btnHint).performClick()
        idle()
        return shown(a)!!
    }

    @Test
    fun hintsDialogSpendsLetterAndWordHintsAndRefusesWhenShort() {
        val a = open()
        val p = presenter(a)
        val level = a.getLevel()!!
        val config = RemoteConfig()
        val word = level.wordsAcross[0]
        p.selectWord(word)
        // Sets the balance to exactly 10 from any start: with 5 hints this adds 5, and with 12 it
        // adds -2.
        prefs.addHints(10 - prefs.hints)

        var dialog = openHints(a)
        assertEquals(a.getString(R.string.title_hints_count, 10),
            dialog.requireDialog().findViewById<TextView>(R.id.tv_hints_total).text.toString())
        click(dialog, R.id.btn_letter)
        assertNull(shown<HintsDialogFragment>(a))
        assertEquals(10 - config.letterHintCost, prefs.hints)
        // The letter hint fills one cell of the selected word, so exactly one of its cells reads
        // as correct.
        assertEquals(1, word.cells.count { it.isCorrect })

        click(openHints(a), R.id.btn_word)
        // Starting from 10, the word hint takes wordHintCost on top of the earlier letterHintCost
        // and solves the whole word.
        assertEquals(10 - config.letterHintCost - config.wordHintCost, prefs.hints)
        assertTrue(word.isSolved)

        // too few hints: refused, the dialog stays and the grid keeps its letters
        val next = level.wordsDown.first { !it.isSolved }
        p.selectWord(next)
        // Adds the negative of the balance, leaving exactly 0.
        prefs.addHints(-prefs.hints)
        val before = next.enteredValue
        dialog = openHints(a)
        click(dialog, R.id.btn_letter)
        click(dialog, R.id.btn_word)
        assertNotNull(shown<HintsDialogFragment>(a))
        assertEquals(0, prefs.hints)
        assertEquals(before, next.enteredValue)
        assertEquals(a.getString(R.string.toast_not_enough_hints), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsDialogResetsTheLevel() {
        val a = open()
        val p = presenter(a)
        val level = a.getLevel()!!
        // a hinted word keeps its letters, typed letters are cleared
        val hinted = level.wordsAcross[0]
        p.selectWord(hinted)
        p.applyHint(0)
        // Picked among down words with no locked cell, so filling it with Z cannot overwrite a
        // hinted cell.
        val typed = level.wordsDown.first { w -> w.cells.none { it.locked } }
        typed.cells.forEach { it.letter = 'Z' }

        a.openSettings()
        idle()
        click(shown<GameSettingsDialog>(a)!!, R.id.btn_clear_level)
        assertNull(shown<GameSettingsDialog>(a))
        assertTrue(typed.cells.all { it.isEmpty })
        assertTrue(hinted.isSolved)
    }

    @Test
    fun clueBarOpensTheWordInfo() {
        val a = open()
        val word = a.getLevel()!!.wordsAcross[1]
        presenter(a).selectWord(word)
        a.findViewById<View>(R.id.wordInfo).performClick()
        idle()
        val info = a.supportFragmentManager.findFragmentByTag("WordInfoFragment") as WordInfoDialog
        // The dialog shows the selected word's clue in the activity's language.
        assertEquals(word.getClue(a.getLanguage()), info.requireDialog().findViewById<TextView>(R.id.tv_text).text.toString())
        // Only a generated clue can be disabled.
        assertEquals(View.GONE, info.requireDialog().findViewById<View>(R.id.btn_trash).visibility)
        click(info, R.id.btn_close)
        assertNull(a.supportFragmentManager.findFragmentByTag("WordInfoFragment"))
    }

    @Test
    fun feedbackDialogReportsTheClue() {
        val a = open()
        val word = a.getLevel()!!.wordsAcross[0]
        presenter(a).selectWord(word)
        a.openSettings()
        idle()
        // The feedback dialog opens from the settings dialog's help button and shows the selected
        // word's clue.
        click(shown<GameSettingsDialog>(a)!!, R.id.btn_help)
        val dialog = shown<FeedbackDialogFragment>(a)!!
        val d = dialog.requireDialog()
        assertEquals(word.getClue(a.getLanguage()), d.findViewById<TextView>(R.id.clue_text).text.toString())

        // free text shorter than 4 characters is not sent
        click(dialog, R.id.rb_other)
        // The surrounding spaces do not count: " ok " has two letters, below the minimum, so
        // submitting leaves the dialog open.
        d.findViewById<TextView>(R.id.custom_answer).text = " ok "
        click(dialog, R.id.btn_submit)
        assertNotNull(shown<FeedbackDialogFragment>(a))

        click(dialog, R.id.rb_bad_clue)
        assertEquals(View.GONE, d.findViewById<View>(R.id.custom_answer).visibility)
        click(dialog, R.id.btn_submit)
        assertNull(shown<FeedbackDialogFragment>(a))
        // The bad-clue event is logged with the word's answer, and no general feedback event is
        // logged alongside it.
        assertTrue(events.any { it.startsWith("event bad_clue") && it.contains(word.answer) })
        assertFalse(events.any { it.startsWith("event feedback") })
        assertEquals(a.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun specialOfferPurchaseStaysUnpaid() {
        val a = open()
        val hints = prefs.hints
        SpecialOfferDialog.newInstance(null).show(a.supportFragmentManager, "OfferDialogTag")
        idle()
        val dialog = shown<SpecialOfferDialog>(a)!!
        // The amount line is formatted with specialOfferHints from a newly built RemoteConfig.
        assertEquals(a.getString(R.string.special_offer_hints, RemoteConfig().specialOfferHints),
            dialog.requireDialog().findViewById<TextView>(R.id.tv_amount).text.toString())
        click(dialog, R.id.btn_offer_purchase)
        // The purchase click leaves the balance unchanged because no payment completes.
        assertEquals(hints, prefs.hints)
        click(dialog, R.id.btn_close)
        assertNull(shown<SpecialOfferDialog>(a))
    }
}
