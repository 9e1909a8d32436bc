/*
 * A Robolectric run through the start screen. It checks that there are five category tabs and that
 * selecting the third stores index 2 for slot 0. It also checks that a level click opens the play
 * screen for the normal category and that the drawer's settings item starts the settings screen.
 * Setup clears the progress preferences and swaps the RxJava schedulers, so values or timers from
 * earlier runs do not change what is shown.
 */
package com.belmelor.android.crossword.ui.start

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ads.ProgressPrefs
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.elvevex.games.crosswords.spanish.R
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Before
    fun setUp() {
        // ProgressPrefs keeps its SharedPreferences in a static, so values of an earlier test linger.
        val prefs = ProgressPrefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        (prefs.get((RuntimeEnvironment.getApplication() as App).prefs) as SharedPreferences).edit().clear().commit()
        // Io work runs at once on the caller; computation work goes to a TestScheduler that is
        // never advanced, so delayed tasks on it stay pending.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
    }

    @After
    fun tearDown() {
        // Scheduler hooks are global, so resetting them keeps the next test class on the normal
        // schedulers.
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tabsLevelsAndDrawer() {
        val app = RuntimeEnvironment.getApplication() as App
        val activity = Robolectric.buildActivity(StartActivity::class.java, Intent(app, StartActivity::class.java))
            .setup().visible().get()
        idle()

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(5, tabs.tabCount)
        tabs.getTabAt(2)!!.select()
        idle()
        // getCategoryIndex(0) reads the stored tab selection; choosing tab 2 must store 2.
        assertEquals(2, app.prefs.getCategoryIndex(0))

        // A level of the selected category ("normal") opens in the play screen; on the first play
        // only the item under the tooltip (position 1) responds.
        val list = activity.findViewById<RecyclerView>(android.R.id.list)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so the later settings check sees only
        // the drawer's launch.
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("normal", play.getStringExtra("extras_level_type"))

        // performIdentifierAction runs the drawer menu item as if it were tapped.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
