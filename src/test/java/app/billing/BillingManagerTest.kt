/*
 * Exercises BillingManager with a listener that records every purchase callback as a string, so
 * each test can compare the full list of outcomes. setUp empties the ProgressPrefs static cache
 * before building PreferenceSettings, so hint balances and buyer flags start from their defaults.
 * The tests cover the product list, a refused purchase flow, purchases that fail their signature
 * check, and title cleanup.
 */
package app.billing

import ads.ColorOptions
import ads.PreferenceSettings
import ads.ProgressPrefs
import analytics.AnalyticsWrapper
import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elvevex.games.crosswords.spanish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import purchase.PurchaseListener

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val remoteConfig = RemoteConfig()
    private lateinit var prefs: PreferenceSettings
    /**
     * Holds "success" for each successful purchase and the message text for each error, in arrival
     * order.
     */
    private val events = ArrayList<String>()

    private val listener = object : PurchaseListener {
        override fun onPurchaseSuccess(purchase: Purchase) {
            events.add("success")
        }

        override fun onPurchaseError(msg: CharSequence) {
            events.add(msg.toString())
        }
    }

    @Before
    fun setUp() {
        ProgressPrefs::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
        prefs = PreferenceSettings(app, remoteConfig)
    }

    private fun manager(): BillingManager {
        val analytics = AnalyticsWrapper(app, prefs, ColorOptions(app, remoteConfig, prefs), remoteConfig)
        // The listener is registered on every manager built here, so events collects callbacks
        // from all of them.
        return BillingManager(app, remoteConfig, analytics, prefs).also { it.listeners.add(listener) }
    }

    @Test
    fun listsTheProductsButNothingIsBoughtAndTheBalanceStays() {
        val hints = prefs.hints
        val manager = manager()

        val products = manager.getProductsObservable().blockingFirst()
        // Products come back in the order of getProductIds, followed by the two extra products in
        // this order.
        assertEquals(manager.getProductIds() + listOf("limited_offer1", "remove_ads"), products.map { it.productId })
        assertEquals("hints_60", manager.cleanTitle(products[0].title))
        val removeAds = manager.getRemoveAdsSku()
        assertNotNull(removeAds)

        // The stand-in answers unpaid: the flow is refused and the listeners hear why.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        assertFalse(manager.launchPurchaseFlow(removeAds!!, activity))
        assertEquals(listOf(app.getString(R.string.error_billing_unavailable)), events)
        assertEquals(hints, prefs.hints)
        assertFalse(prefs.isBuyer)
    }

    @Test
    fun aPurchaseThatFailsVerificationGrantsNothing() {
        val hints = prefs.hints
        prefs.pendingLimitedOffer = 100
        // The manager is built only so it is listening before the purchases are handed in.
        manager()

        for (sku in listOf("hints_150", "limited_offer1")) {
            // Both purchases carry the same signature string, and verification rejects it for each
            // of them.
            BillingClient.handInPurchase(
                Purchase("""{"productId":"$sku","purchaseToken":"t-$sku","purchaseState":0}""", "c2lnbmF0dXJl")
            )
        }

        // Dropped without a callback: no hints, no buyer flag, the pending offer still pending.
        assertEquals(emptyList<String>(), events)
        assertEquals(hints, prefs.hints)
        assertFalse(prefs.isBuyer)
        assertEquals(100, prefs.pendingLimitedOffer)
    }

    @Test
    fun cleanTitleDropsOnlyABalancedTrailingGroup() {
        val manager = manager()
        // A trailing parenthesised group after some text is dropped together with the space before
        // it. A group that is the whole title, an unmatched closing bracket and an empty title all
        // come back unchanged.
        assertEquals("Crucigrama", manager.cleanTitle("Crucigrama (Pistas)"))
        assertEquals("(Pistas)", manager.cleanTitle("(Pistas)"))
        assertEquals("a)", manager.cleanTitle("a)"))
        assertEquals("", manager.cleanTitle(""))
    }
}
