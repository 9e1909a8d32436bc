/*
 * Checks the App's dependency graph and its start-up effects. The component's private provider
 * fields are read by reflection. Each must yield an instance of its expected type, and the same
 * instance again on a second call. The App's own fields and static helpers must hold those same
 * objects. The second test reads the stored data version after start-up and checks that errors set
 * through App reach its error observable.
 */
package com.belmelor.android.crossword

import ads.AdManager
import ads.ColorOptions
import ads.GamesSync
import ads.GpgPrefs
import ads.PreferenceSettings
import ads.ProgressPrefs
import ads.SoundPlayer
import analytics.AnalyticsWrapper
import org.robolectric.RuntimeEnvironment
import app.billing.BillingManager
import app.billing.RemoteConfig
import com.belmelor.android.crossword.db.CrossDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import promo.PromoPrefs
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = com.belmelor.android.crossword.App::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun eachProviderOfTheComponentYieldsOneServiceOfItsType() {
        val component = app.appComponent
        val expected = mapOf(
            "repositoryProvider" to PreferenceSettings::class.java, "applicationProvider" to App::class.java,
            "contextProvider" to App::class.java, "colorOptionsProvider" to ColorOptions::class.java,
            "analyticsProvider" to AnalyticsWrapper::class.java, "gpgPrefsProvider" to GpgPrefs::class.java,
            "databaseProvider" to CrossDatabase::class.java, "promoPrefsProvider" to PromoPrefs::class.java,
            "gamesSyncProvider" to GamesSync::class.java, "billingManagerProvider" to BillingManager::class.java,
            "soundPlayerProvider" to SoundPlayer::class.java, "adManagerProvider" to AdManager::class.java,
            "remoteConfigProvider" to RemoteConfig::class.java,
        )
        val services = expected.mapValues { (name, type) ->
            val provider = component.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(component) as Provider<*>
            val service = provider.get()
            assertTrue("$name gives ${service?.javaClass}", type.isInstance(service))
            // A second get returning the same object shows that each service is one shared
            // instance.
            assertSame(name, service, provider.get())
            service
        }
        // The App and the static helpers get the same singletons.
        assertSame(services["repositoryProvider"], app.prefs)
        assertSame(services["analyticsProvider"], App.eventLogger)
        assertSame(services["analyticsProvider"], component.analytics)
    }

    @Test
    fun startUpLeavesTheDataAtTheLatestVersionAndRelaysErrors() {
        // After start-up the stored version reads 31, the latest the data is brought to.
        assertEquals(31, ProgressPrefs.getVersion(-1))
        val errors = App.errorObservable().test()
        App.setError("NO_SPACE_LEFT")
        App.setError("")
        // Screens left open by earlier tests may clear the error as well.
        assertTrue(errors.values().contains("NO_SPACE_LEFT"))
        // The empty string set last is the last value observed, clearing the error.
        assertEquals("", errors.values().last())
    }
}
