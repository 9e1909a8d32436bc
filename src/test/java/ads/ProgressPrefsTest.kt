/*
 * Checks that PreferenceSettings writes hints, settings and level references to SharedPreferences,
 * so a second instance built on the same application reads them back. Each test first clears the
 * static cache in ProgressPrefs through reflection. After that, prefs() builds instances over
 * fresh storage, and a second prefs() call in the same test reads the values the first one stored.
 */
package ads

import org.robolectric.RuntimeEnvironment
import app.billing.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressPrefsTest {

    private val remoteConfig = RemoteConfig()

    /**
     * Builds a new instance on every call, so tests call it twice to prove a value was written and
     * not only held in memory.
     */
    private fun prefs() = PreferenceSettings(RuntimeEnvironment.getApplication(), remoteConfig)

    @Before
    fun forgetCachedPrefs() {
        // ProgressPrefs keeps the first SharedPreferences in a static; each test has fresh ones.
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun hintBalanceStartsAtFiveAndTheObservableFollowsIt() {
        val prefs = prefs()
        // The test observer gets the balance present when it subscribes, which is why 5 is its
        // first value.
        val seen = prefs.hintsObservable.test()
        assertEquals(5, prefs.hints)

        // Worked through: 5 + 3 = 8, then 8 - 2 = 6, and each call returns the new balance.
        assertEquals(8, prefs.addHints(3))
        assertEquals(6, prefs.addHints(-2))
        // A silent add is saved at once but reaches the observers only with publishHints.
        assertEquals(9, prefs.addHintsAndNotify(3, false))
        seen.assertValues(5, 8, 6)
        prefs.publishHints()
        seen.assertValues(5, 8, 6, 9)

        val again = prefs()
        assertEquals(9, again.hints)
        // The new instance starts its observable from the stored 9, not from the default 5.
        again.hintsObservable.test().assertValue(9)
        again.resetHints()
        assertEquals(5, again.hints)
    }

    @Test
    fun settingsPersistAndFollowTheShippedDefaultsUntilSet() {
        val prefs = prefs()
        assertEquals(remoteConfig.isZoomDefault, prefs.isZoomOption)
        assertEquals(remoteConfig.isNotifDefault, prefs.isNotif)
        assertEquals(remoteConfig.isBlackCDefault, prefs.isOptBlackC)
        assertTrue(prefs.isSound)
        assertTrue(prefs.isFirstPlay)

        prefs.isZoomOption = !remoteConfig.isZoomDefault
        prefs.isNotif = false
        prefs.isSound = false
        prefs.theme = 2
        prefs.markNotFirstPlay()

        val again = prefs()
        assertEquals(!remoteConfig.isZoomDefault, again.isZoomOption)
        assertFalse(again.isNotif)
        assertFalse(again.isSound)
        assertFalse(again.isFirstPlay)
        // The theme is read back through the static getter on ProgressPrefs rather than through an
        // instance.
        assertEquals(2, ProgressPrefs.getSavedTheme())
    }

    @Test
    fun levelRefsRoundTripAndClear() {
        val prefs = prefs()
        assertNull(prefs.levelForward)
        prefs.setLevelForward("easy_3", 4)
        assertEquals(Pair("easy_3", 4), prefs().levelForward)
        prefs.setLevelForward(null, 0)
        assertNull(prefs.levelForward)

        prefs.setLastLevel("normal", "12")
        assertEquals(Pair("normal", "12"), prefs.lastLevel)
        // An empty level number counts as no last level, so it reads back as null.
        prefs.setLastLevel("normal", "")
        assertNull(prefs.lastLevel)
    }
}
