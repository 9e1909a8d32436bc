/*
 * Shows a store dialog that lists up to four one-time products, plus one offer button that either
 * sells ad removal or, when isBuyer is set, plays a rewarded video. Product IDs are read from the
 * billing manager in onCreate. Product details arrive through an observable subscribed in
 * onResume, and each non-empty emission refills the local list and redraws the labels and the
 * offer button. Purchase results come back through a listener registered in onCreate and removed
 * in onDestroy. The buyClicked and noAdClicked flags, kept across recreation, decide whether a
 * success closes the store or only refreshes the offer.
 */
package com.belmelor.android.crossword.store

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ads.AdManager
import ads.ConnectivityUtils
import ads.PreferenceSettings
import ads.SoundPlayer
import app.billing.BillingManager
import app.billing.RemoteConfig
import databinding.ActivityStoreBinding
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.elvevex.games.crosswords.spanish.R
import analytics.AnalyticsWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import javax.inject.Inject
import purchase.PurchaseListener
import timber.log.Timber

class StoreActivity : AppCompatActivity(), AdManager.AdCloseListener {
    @Inject
    lateinit var prefs: PreferenceSettings

    @Inject
    lateinit var storeHelper: BillingManager

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var remoteConfigManager: RemoteConfig

    @Inject
    lateinit var adHelper: AdManager

    @Inject
    lateinit var soundHelper: SoundPlayer
    /**
     * Position i is shown on, and bought from, store button i+1 in both purchaseSku and
     * updatePriceLabels.
     */
    private lateinit var skus: List<String>

    /**
     * Set when a product flow is launched from a store button, so a later success shows the toast
     * and closes the store; any purchase error clears it.
     */
    private var buyClicked = false
    /**
     * Set when the ad-removal flow is launched, so a later success redraws the offer instead of
     * closing.
     */
    private var noAdClicked = false

    private lateinit var binding: ActivityStoreBinding

    /**
     * Read from the "novideo" extra; when true, buyers never see the rewarded-video offer.
     */
    private var noVideo = false

    /**
     * These start as empty disposables, so the dispose calls in onPause and onStop do nothing
     * harmful before the first subscription.
     */
    private var adSubscription = Disposables.empty()
    private var storeSubscription = Disposables.empty()
    private var pendingSubscription = Disposables.empty()

    /**
     * Holds the latest non-empty product list; each such emission replaces it wholesale.
     */
    private val products = ArrayList<ProductDetails>()

    private val purchaseListener: PurchaseListener = object : PurchaseListener {
        override fun onPurchaseError(msg: CharSequence) {
            noAdClicked = false
            buyClicked = false
            // A cancelled purchase clears both flags without showing a toast.
            if (msg != "USER_CANCELED") {
                showError(msg)
            }
        }

        override fun onPurchaseSuccess(purchase: Purchase) {
            this@StoreActivity.runOnUiThread {
                // buyClicked is checked first, so if both flags are set, the success closes the
                // store.
                if (buyClicked) {
                    App.showToast(this@StoreActivity, getString(R.string.toast_hints_added))
                    soundHelper.play(2)
                    finish()
                    return@runOnUiThread
                }
                if (noAdClicked) {
                    updateStoreUi()
                    binding.txtSubtitle.text = getString(R.string.store_ads_disabled)
                }
            }
        }
    }

    //region lifecycle

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = applicationContext as App
        binding = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(binding.storeRoot)


        // Injection must come before adHelper is used on the next line, because every @Inject
        // field is lateinit.
        app.appComponent.injectStoreActivity(this)

        adHelper.initialize(this)

        noVideo = intent.getBooleanExtra("novideo", false)

        // Restoring the flags lets a purchase that completes after recreation still be handled as
        // a button purchase or an ad removal.
        this.buyClicked = savedInstanceState?.getBoolean("buyClicked") ?: false
        this.noAdClicked = savedInstanceState?.getBoolean("noAdClicked") ?: false

        //region UI init
        val displaySize = ConnectivityUtils.getDisplayMetrics(this)
        // The dialog takes 85% of the shorter screen side; for example, 1080x2340 gives 1080 *
        // 0.85 = 918 px.
        val width = (kotlin.math.min(displaySize.widthPixels, displaySize.heightPixels) * 0.85).toInt()
        binding.storeDialog.layoutParams.width = width


        binding.btnClose.setOnClickListener { this@StoreActivity.finish() }
        binding.storeRoot.setOnClickListener { this@StoreActivity.finish() }

        binding.btnStore1.setOnClickListener { purchaseSku(it) }
        binding.btnStore2.setOnClickListener { purchaseSku(it) }
        binding.btnStore3.setOnClickListener { purchaseSku(it) }
        binding.btnStore4.setOnClickListener { purchaseSku(it) }

        if (!remoteConfigManager.isClassicButtons) {
            binding.btnStore1.setBackgroundResource(R.drawable.bg_btn_buy_hints_blue)
            binding.btnStore2.setBackgroundResource(R.drawable.bg_btn_buy_hints_blue)
            binding.btnStore3.setBackgroundResource(R.drawable.bg_btn_buy_hints_blue)
            binding.btnStore4.setBackgroundResource(R.drawable.bg_btn_buy_hints_blue)
        }

        // The listener is registered before any purchase flow can start from the buttons.
        storeHelper.listeners.add(purchaseListener)

        adHelper.addListener(this)
        adHelper.loadRewardedAds(this)

        skus = storeHelper.getProductIds()
        // On this first call the product list is still empty, so the spinner shows and all four
        // buttons are hidden until details arrive.
        updatePriceLabels()
    }

    override fun onDestroy() {
        adHelper.destroy(this)
        adHelper.removeListener(this)
        storeHelper.listeners.remove(purchaseListener)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Disposing here stops label updates while the screen is in the background; onResume
        // subscribes again.
        pendingSubscription.dispose()
        storeSubscription.dispose()
    }

    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
        storeHelper.refresh()

        storeSubscription = storeHelper.getProductsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { products ->
                    if (products.isNotEmpty()) {
                        this@StoreActivity.products.clear()
                        this@StoreActivity.products.addAll(products)
                        updatePriceLabels()
                    } else {
                        binding.progress.visibility = View.VISIBLE
                    }
                })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("buyClicked", buyClicked)
        outState.putBoolean("noAdClicked", noAdClicked)
    }

    override fun onStart() {
        super.onStart()
        // Buyers get a fixed subtitle; other users get a subtitle that tracks the live hint count
        // until onStop.
        if (prefs!!.isBuyer) {
            binding.txtSubtitle.text = getString(R.string.store_ads_disabled)
        } else {
            adSubscription = prefs.hintsObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer -> binding.txtSubtitle.text = getString(R.string.sub_title_buy_hints, integer) }
        }
    }

    override fun onStop() {
        super.onStop()
        adSubscription.dispose()
    }
    //endregion

    //region helper

    private fun purchaseSku(v: View) {
        // Unknown view ids return silently. If details for the chosen ID have not loaded, the
        // click is still logged, but no flow starts and buyClicked stays unchanged.
        val sku: String
        when (v.id) {
            R.id.btn_store_1 -> sku = skus[0]
            R.id.btn_store_2 -> sku = skus[1]
            R.id.btn_store_3 -> sku = skus[2]
            R.id.btn_store_4 -> sku = skus[3]
            else -> return
        }

        analyticsWrapper.logPurchaseClick(sku)
        val details = products.firstOrNull { p -> p.productId == sku }

        if (details != null) {
            buyClicked = true
            storeHelper.launchPurchaseFlow(details, this)

            Timber.tag("checkout").d("startPurchaseFlow: success")
        }
    }

    private fun showError(code: CharSequence) {
        Timber.d("displayAnErrorIfNeeded %s", code)
        // No toast is shown once the activity is finishing.
        if (isFinishing)
            return
        runOnUiThread {
            binding.progress.visibility = View.GONE
            App.showToast(this, code)
        }
    }

    /**
     * Fills title, price and description for each ID that has loaded details, then always redraws
     * the offer button through updateStoreUi.
     */
    private fun updatePriceLabels() {
        if (isFinishing) return

        val buttons = arrayOf(binding.btnStore1, binding.btnStore2, binding.btnStore3, binding.btnStore4)

        if (ConnectivityUtils.hasItems(products)) {
            binding.progress.visibility = View.GONE
            val labels = arrayOf(binding.txtTitle1, binding.txtTitle2, binding.txtTitle3, binding.txtTitle4)
            val descr = arrayOf(binding.txtDescription1, binding.txtDescription2, binding.txtDescription3, binding.txtDescription4)
            val prices = arrayOf(binding.txtPrice1, binding.txtPrice2, binding.txtPrice3, binding.txtPrice4)
            // A button whose ID has no matching details keeps whatever visibility it already had.
            skus.forEachIndexed { ind, item ->
                val product = products.firstOrNull { p -> p.productId == item }
                if (product != null) {
                    buttons[ind].visibility = View.VISIBLE
                    labels[ind].text = storeHelper.cleanTitle(product.title)
                    prices[ind].text = product.oneTimePurchaseOfferDetails!!.formattedPrice
                    // The first slot's description text is set but always hidden. The other slots
                    // show their description only when isNotEmpty accepts it.
                    if (ind > 0) {
                        descr[ind].text = product.description
                        val visibility = if (ConnectivityUtils.isNotEmpty(product.description))
                            View.VISIBLE
                        else
                            View.INVISIBLE
                        descr[ind].visibility = visibility
                    } else {
                        descr[ind].text = product.description
                        descr[ind].visibility = View.INVISIBLE
                    }
                }
            }
        } else {
            binding.progress.visibility = View.VISIBLE
            for (i in 0..3) {
                buttons[i].visibility = View.INVISIBLE
            }
        }
        updateStoreUi()
    }

    /**
     * Buyers get a rewarded-video offer; everyone else gets the ad-removal product. The button is
     * hidden when neither can be offered.
     */
    private fun updateStoreUi() {
        if (prefs!!.isBuyer) {
            // The offer is hidden when no rewarded ad is ready or the caller passed novideo.
            if (!adHelper.hasAdReady() || noVideo) {
                binding.btnOffer.visibility = View.GONE
            } else {
                binding.btnOffer.visibility = View.VISIBLE
                binding.txtOfferInfo.text = getString(R.string.store_ad_description)
                val count = remoteConfigManager.videoRewardHints
                // count serves as both the plural selector and the format argument; for example, 3
                // picks the matching plural form and inserts 3.
                binding.txtOfferTitle.text = resources.getQuantityString(R.plurals.store_hints_for_ad, count, count)
                binding.btnOffer.setOnClickListener { adHelper.showRewardedAd(this) }
            }
        } else {
            val noAdsProduct = storeHelper.getRemoveAdsSku()
            // With no ad-removal product the offer is hidden and the method stops here.
            if (noAdsProduct == null) {
                binding.btnOffer.visibility = View.GONE
                return
            }
            val price = noAdsProduct.oneTimePurchaseOfferDetails?.formattedPrice
            val title = storeHelper.cleanTitle(noAdsProduct.title)
            // A null price leaves the offer button exactly as it was.
            if (price != null) {
                binding.btnOffer.visibility = View.VISIBLE
                binding.txtOfferTitle.text = title
                binding.txtOfferInfo.text = price
                binding.btnOffer.setOnClickListener {
                    analyticsWrapper.logPurchaseClick(noAdsProduct.productId)
                    noAdClicked = true
                    storeHelper.launchPurchaseFlow(noAdsProduct, this)
                }
            }
        }
    }

    override fun onReward(rewardAmount: Int) {
        prefs.addHints(rewardAmount)
        // The sound index is the reward minus one, so a reward of 3 plays index 2, the same index
        // used after a purchase success.
        soundHelper.play(rewardAmount - 1)
        App.showToast(this, getString(R.string.toast_hints_added))
    }

    /**
     * Closing a rewarded ad needs no action here, because hints are granted only in onReward.
     */
    override fun onClosed() {
    }
    //endregion
}
