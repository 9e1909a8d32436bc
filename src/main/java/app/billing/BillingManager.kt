/*
 * Connects to Google Play Billing, loads product details for hint packs plus two fixed products,
 * and turns verified purchases into granted hints or buyer status stored in preferences. Purchases
 * enter from two paths, the purchase-update listener and the owned-purchase query run after each
 * successful setup, and both go through processPurchases. That method checks each signature and
 * then either consumes the purchase, for repeatable hint packs, or acknowledges it, for the two
 * fixed products. Outcomes go to every registered PurchaseListener, and product details are
 * published through a BehaviorSubject that starts with an empty list.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.elvevex.games.crosswords.spanish.R
import ads.LevelCategories as CrosswordConfig
import ads.PreferenceSettings
import ads.StringUtils
import analytics.AnalyticsWrapper
import timber.log.Timber
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import purchase.PurchaseListener
import purchase.SignatureVerifier

class BillingManager(ctx: Context, private var remoteConfigManager: RemoteConfig, private var analyticsWrapper: AnalyticsWrapper, private var prefs:PreferenceSettings) {
    /**
     * Each registered listener gets every success and error callback; as a set it ignores a second
     * registration of the same listener.
     */
    val listeners = HashSet<PurchaseListener>()
    private val context = ctx
    /**
     * Gets results of purchase flows; on OK with a null list nothing is done, and every non-OK
     * code except USER_CANCELED is mapped to a message by errorMessage.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
        Timber.d("onPurchasesUpdated %s", purchases?.size)
        if (billingResult.responseCode == BillingResponseCode.OK) {
            if (purchases != null) {
                processPurchases(purchases.toSet())
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            Timber.d("USER_CANCELED")
            listeners.forEach{
                it.onPurchaseError("USER_CANCELED")
            }
        } else {
            listeners.forEach {
                it.onPurchaseError(errorMessage(billingResult.responseCode))
            }
        }
    }



    /**
     * Declared after purchasesListener because the builder reads it at construction; pending
     * one-time purchases are enabled, and processPurchases skips them until they reach PURCHASED.
     */
    private val billingClient = BillingClient
        .newBuilder(ctx)
        .setListener(purchasesListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Purchases that are not PURCHASED or fail the signature check are skipped without any
     * listener callback.
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        Timber.d("processPurchases: %s", purchases.joinToString { it.productTitle() })
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (verifyPurchase(purchase)) {
                    val sku = purchase.products.firstOrNull()
                    // These two products are acknowledged, so they stay owned; every other product
                    // is consumed so it can be bought again.
                    if (sku == "limited_offer1" || sku == "remove_ads") {
                        acknowledgePurchase(purchase)
                    } else {
                        consumePurchase(purchase)
                    }
                }
            }
        }
    }
    /**
     * Declared before init so it already exists when init seeds it and when the setup callback
     * later publishes to it.
     */
    private val productsSubject = BehaviorSubject.create<List<ProductDetails>>()
    private fun queryInAppPurchases() {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        // Owned purchases are processed even when the result code is not OK, and the error is then
        // reported to the listeners.
        billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchaseList ->

            processPurchases(purchaseList.toSet())
            if (billingResult.responseCode != BillingResponseCode.OK) {
                listeners.forEach {
                    it.onPurchaseError(errorMessage(billingResult.responseCode))
                }
            }

        }
    }

    // Grants the remotely configured hint bonus once, if one is still pending.
    private fun grantPendingHints() {
        // Setting the counter to -1 makes any later call a no-op, so the bonus is added at most
        // once.
        if (prefs.pendingLimitedOffer > 0) {
            val hints = remoteConfigManager.getSpecialOfferHints()
            prefs.addHints(hints)
            prefs.pendingLimitedOffer = -1
        }
    }

    init {
        // Seeded first so subscribers and the getters see an empty list rather than no value
        // before details arrive.
        productsSubject.onNext(emptyList())
        startConnection()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            // Product details and owned purchases are only queried after setup reports OK.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("onBillingSetupFinished")
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    queryProductDetails()
                    queryInAppPurchases()
                }
            }

            // Nothing reconnects here; a new connection starts only when refresh or
            // launchPurchaseFlow finds the client not ready.
            override fun onBillingServiceDisconnected() {
                Timber.d("onBillingServiceDisconnected")
            }
        })
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                val sku = purchase.products.firstOrNull()
                Timber.d("Consumption successful. Provisioning. %s", sku)
                // Hint packs are named "hints_<amount>"
                val amount = (if (sku?.startsWith("hints_") == true) {
                    val parts = sku.split("_")
                    if (parts.size > 1) {
                        StringUtils.toInt(parts[1], 50)
                    } else null
                } else null) ?: 50

                prefs.addHints(amount)
                prefs.isBuyer = true
                listeners.forEach {
                    it.onPurchaseSuccess(purchase)
                }
                analyticsWrapper.logPurchase(sku ?: "unknown_sku")
            } else {
                Timber.d(billingResult.debugMessage)
                listeners.forEach {
                    it.onPurchaseError(errorMessage(billingResult.responseCode))
                }
            }
        }
    }

    /**
     * OK maps to an empty string and DEVELOPER_ERROR to a fixed code name; other codes use
     * localized strings from resources.
     */
    private fun errorMessage(code: Int): CharSequence {
        return when (code) {
            BillingResponseCode.OK -> ""
            BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingResponseCode.BILLING_UNAVAILABLE -> context.getText(R.string.error_billing_unavailable)
            else ->  context.getText(R.string.error_billing_default)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val sku = purchase.products.firstOrNull()

        // An already acknowledged purchase notifies no listener and logs no analytics; it only
        // restores buyer status and any pending hint bonus, whichever product it is.
        if (purchase.isAcknowledged) {
            Timber.d("isAcknowledged %s", sku)

            if (!prefs.isBuyer) {
                prefs.isBuyer = true
                grantPendingHints()
            }
        } else {
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgeParams) { billingResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Timber.d("Acknowledge successful")
                    prefs.isBuyer = true
                    // A newly acknowledged purchase grants the pending hint bonus only for the
                    // limited offer, not for remove_ads.
                    if (sku == "limited_offer1") {
                        grantPendingHints()
                    }
                    listeners.forEach {
                        it.onPurchaseSuccess(purchase)
                    }
                    analyticsWrapper.logPurchase(sku ?: "unknown_sku")
                } else {
                    Timber.d(billingResult.debugMessage)
                    listeners.forEach {
                        it.onPurchaseError(errorMessage(billingResult.responseCode))
                    }
                }
            }
        }
    }

    private fun queryProductDetails() {
        // The two fixed products are requested along with the configured hint-pack ids.
        val productIds = getProductIds().plus("limited_offer1").plus("remove_ads")
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            })
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsResult: QueryProductDetailsResult ->
            Timber.d("onSkuDetailsResponse")

            if (billingResult.responseCode == BillingResponseCode.OK) {
                val productDetailsList = productDetailsResult.productDetailsList
                // An empty result leaves the previously published list in place.
                if (productDetailsList.isNotEmpty()) {
                    productsSubject.onNext(productDetailsList)
                }
            }
        }
    }

    companion object {
        private fun Purchase.productTitle(): CharSequence = products.firstOrNull() ?: "null"

        /**
         * Decrypts a fixed encoded string with StringCipher; verifyPurchase passes the result as
         * the first argument of the signature check.
         */
        fun getDecryptedValue(): String {
            return StringCipher.decrypt(
                "IjsgNyREJSs0JwwcCQIFaVoYXS0zODArbyUqNQE2VSAkJWchLAokMSgkKG8KVCcTUQhRPwRsFyNeNz0FHyt4MipOIzRYAAsUYAAdHgEKAlpZbVJWMHcTNBklPWwPNhQ6HDheWVkPCBksHV0HBQ5YTCcYPzUYLS98NlUmJVJGLlxUQlEkDkRdKxE8GVMEPzlfIBg9Bl9TPh0FFTs5IxgUEDImXg4TMwRcVSwMQAtCIwt5VyREcwALESsUZyEbOF0aMzNVWEsPGXUuWhFbLm8lCD01OipFHFseFD4KAgogBAcdADgIXyVfFD1LUQ0ycj0UGC9feTk8ORtBWxY/YTImFycNIAIMI2oqCF8CIAsQVExVLh82PyUyIzYWEV09XEUfDDV5HDI3J1U0FFABfDMaCwVCPhoJTT0sNAFeACQ4RxgQJD9XExMxBUYlN1kIUicRRltKW1wADkEQGCIcLAcHGVQIJwQLbS4oIQ0oBVpZTwozWRkNAQMaB2EuHxcJOCA0FH8tITcRJi8=",
                "owner@mail.example"
            )
        }
    }

    /**
     * Drops one trailing parenthesized group: in "Coins (My Game)" the match is at index 6, giving
     * "Coins" after trimming. Titles that start with "(" or are unbalanced, such as "abc)", come
     * back unchanged.
     */
    fun cleanTitle(title: String): String {
        if (TextUtils.isEmpty(title)) return ""
        if (title[title.length - 1] != ')') return title
        val matchingParen = findMatchingParen(title)
        return if (matchingParen > 0) title.substring(0, matchingParen).trim { it <= ' ' }
        else title
    }

    // Scans from the end and returns the index where the trailing parentheses balance out.
    private fun findMatchingParen(s: String): Int {
        // Counts up on ")" and down on "("; the first character read is ")", so count is never
        // zero before a "(" is seen, and -1 means no balance was reached.
        var count = 0
        for (i in s.length - 1 downTo 0) {
            if (s[i] == '(') count--
            else if (s[i] == ')') count++
            if (count == 0) return i
        }
        return -1
    }

    private fun verifyPurchase(purchase: Purchase): Boolean {
        val result = SignatureVerifier.verifyPurchase(getDecryptedValue(), purchase.originalJson, purchase.signature)
        return result
    }

    fun refresh() {
        // When not connected this only starts a connection, and the queries then run from the
        // setup callback.
        if (!billingClient.isReady) {
            startConnection()
            return
        }
        queryProductDetails()
        queryInAppPurchases()
    }

    fun isReady(): Boolean = billingClient.isReady

    fun getProductIds(): List<String> {
        // Variant 1 of the remote config chooses the alternate list of hint-pack ids.
        return if (remoteConfigManager.hintPackVariant() == 1) {
            CrosswordConfig.getHintLevelKeysCopy()
        } else {
            CrosswordConfig.getHintLevelKeys()
        }
    }

    fun getLimitedOfferSku(): ProductDetails? {
        // Searches the latest published list, so this is null until details containing the product
        // arrive.
        return productsSubject.value?.find { it.productId == "limited_offer1" }
    }

    fun getRemoveAdsSku(): ProductDetails? {
        return productsSubject.value?.find { it.productId == "remove_ads" }
    }

    fun getProductsObservable(): Observable<List<ProductDetails>> {
        // Hidden so callers can subscribe but cannot push values into the subject.
        return productsSubject.hide()
    }

    fun hasLimitedOffer(): Boolean {
        return (getLimitedOfferSku()!== null)
    }

    fun launchPurchaseFlow(sku: ProductDetails, activity: Activity): Boolean {
        // Returns false while starting a connection, so the caller must try again once the client
        // is ready.
        if (!billingClient.isReady) {
            startConnection()
            return false
        } else {
            val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(sku)
                        .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
            // Only a failure to launch is handled here; the purchase outcome arrives later through
            // purchasesListener.
            if (billingResult.responseCode != BillingResponseCode.OK) {
                Timber.d("ERROR!!!")
                listeners.forEach {
                    it.onPurchaseError(errorMessage(billingResult.responseCode))
                }
                return false
            }
            return true
        }
    }

}
