package com.belmelor.android.crossword.generator

import ads.LevelStorage
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.belmelor.android.crossword.play.PlayActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GeneratorActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun generatesOpensInPlayAndContinues() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GeneratorActivity::class.java)
            .putExtra("BY_CATEGORIES", false)
        val controller = Robolectric.buildActivity(GeneratorActivity::class.java, intent).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        // Nothing generated yet: nothing to continue.
        assertFalse(activity.findViewById<android.view.View>(R.id.continue_button).isEnabled)
        activity.findViewById<android.view.View>(R.id.generate_button).performClick()
        ShadowLooper.idleMainLooper()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("generator", play.getStringExtra("extras_level_type"))
        assertEquals("result", play.getStringExtra("extras_selected_level"))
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
        button.performClick()
        assertEquals("result", shadowOf(activity).nextStartedActivity.getStringExtra("extras_selected_level"))
    }
}
