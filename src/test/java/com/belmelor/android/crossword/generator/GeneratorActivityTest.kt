/*
 * Drives the generator screen through generating a crossword, opening it in `PlayActivity` and
 * continuing it. The tests also cover leaving before generation finishes, the play keyboard each
 * difficulty gives and disabling a generated clue from its word-info dialog. `setUp` makes the io
 * and main-thread schedulers trampoline, so generation runs at once on the test thread; `tearDown`
 * puts them back. Some tests reset the main-thread handler before building `PlayActivity`, so its
 * results go through the main looper and need idling.
 */
package com.belmelor.android.crossword.generator

import ads.LevelStorage
import app.dialogs.WordInfoDialog
import android.content.Intent
import android.view.View
import android.widget.Spinner
import org.robolectric.RuntimeEnvironment
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.view.LevelImageView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.elvevex.games.crosswords.spanish.R
import io.reactivex.android.plugins.RxAndroidPlugins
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GeneratorActivityTest {
    @Before
    fun setUp() {
        // With trampoline schedulers, io work and main-thread delivery both run synchronously in
        // the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** The generator as the home opens it, with its stats loaded. */
    private fun launch(): ActivityController<GeneratorActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), GeneratorActivity::class.java)
            .putExtra("BY_CATEGORIES", false)
        // Idling runs the stats load that was posted when the screen was set up.
        return Robolectric.buildActivity(GeneratorActivity::class.java, intent).setup().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun generatesOpensInPlayAndContinues() {
        val controller = launch()
        val activity = controller.get()
        // Nothing generated yet: nothing to continue.
        assertFalse(activity.findViewById<android.view.View>(R.id.continue_button).isEnabled)
        activity.findViewById<android.view.View>(R.id.generate_button).performClick()
        ShadowLooper.idleMainLooper()
        // `nextStartedActivity` takes the intent off the queue, so later checks see only newer
        // starts.
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("generator", play.getStringExtra("extras_level_type"))
        assertEquals("result", play.getStringExtra("extras_selected_level"))
        // Generation saves the level under type "generator" and file "result", which is where the
        // play screen loads it from.
        val saved = LevelStorage.readLevelInfo("generator", "result")!!
        assertFalse(saved.isSolved)
        // The generated level opens in the play screen (results on the main looper, as on a device).
        RxAndroidPlugins.reset()
        val playActivity = Robolectric.buildActivity(PlayActivity::class.java, play).setup().get()
        ShadowLooper.idleMainLooper()
        assertFalse(playActivity.isFinishing)
        // Back on the generator, the unsolved crossword can be continued.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        val button = activity.findViewById<android.view.View>(R.id.continue_button)
        assertTrue(button.isEnabled)
        // A generated level has no art: its preview shows the placeholder.
        assertNotNull(activity.findViewById<LevelImageView>(R.id.lvl_image_continue).drawable)
        button.performClick()
        assertEquals("result", shadowOf(activity).nextStartedActivity.getStringExtra("extras_selected_level"))
    }

    @Test
    fun leavingBeforeTheCrosswordIsReadyOpensNothing() {
        val controller = launch()
        val activity = controller.get()
        // Generation on a worker thread with its result on the main looper, as on a device.
        val worker = Executors.newSingleThreadExecutor()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(worker) }
        RxAndroidPlugins.reset()
        activity.findViewById<View>(R.id.generate_button).performClick()
        // The screen is destroyed while the worker may still be generating.
        controller.pause().stop().destroy()
        worker.shutdown()
        // Waits up to 60 s for generation to finish, then runs whatever it posted to the looper.
        assertTrue(worker.awaitTermination(60, TimeUnit.SECONDS))
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Generates at the picked difficulty, opens it in play as the generator does and selects a word. */
    private fun playGenerated(difficulty: Int): PlayActivity {
        // Set again on each call, because the previous call reset the handler before opening play.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = launch().get()
        // Index 0 is Fácil and index 2 is Difícil, as the keyboard test's comments use them.
        activity.findViewById<Spinner>(R.id.spinner_difficulty).setSelection(difficulty)
        activity.findViewById<View>(R.id.generate_button).performClick()
        ShadowLooper.idleMainLooper()
        // Reset so `PlayActivity` delivers its results through the main looper, which the next
        // idle runs.
        RxAndroidPlugins.reset()
        val play = Robolectric.buildActivity(PlayActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        play.findViewById<View>(R.id.btn_next).performClick()
        return play
    }

    @Test
    fun difficultyDecidesThePlayKeyboard() {
        // The 27 letters the keyboard may show, one written as a Unicode escape.
        val alphabet = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ"
        // Fácil: the selected word's keys and no other letter.
        var play = playGenerated(0)
        var kb = play.findViewById<NewCustomKeyboardView>(R.id.keyboardview)
        val keys = play.getLevel()!!.words.first { it.isSelected }.keys
        // `getKeyRect` is non-null exactly for the letters in the selected word's keys.
        for (c in alphabet) assertEquals("$c", c in keys, kb.getKeyRect("$c") != null)
        // Difícil: the whole alphabet.
        play = playGenerated(2)
        kb = play.findViewById(R.id.keyboardview)
        for (c in alphabet) assertNotNull("$c", kb.getKeyRect("$c"))
    }

    @Test
    fun aGeneratedClueIsDisabledFromItsWordInfo() {
        val play = playGenerated(2)
        val word = play.getLevel()!!.words.first { it.isSelected }
        play.findViewById<View>(R.id.wordInfo).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog is found by the tag the play screen shows it with.
        val info = play.supportFragmentManager.findFragmentByTag("WordInfoFragment") as WordInfoDialog
        val trash = info.requireDialog().findViewById<View>(R.id.btn_trash)
        assertEquals(View.VISIBLE, trash.visibility)
        trash.performClick()
        ShadowLooper.idleMainLooper()
        // The clue is looked up by answer, by its text in the play language, and by "es".
        assertTrue(play.db.getGeneratorClue(word.answer, word.getClue(play.getLanguage()), "es")!!.isDisabled)
    }
}
