/*
 * Callback for a purchase's success, with the Play Billing Purchase, or for its error message.
 */
package purchase

import com.android.billingclient.api.Purchase

/**
 * Told by BillingManager when a purchase has been granted or has failed.
 */
interface PurchaseListener {
    fun onPurchaseSuccess(purchase: Purchase)
    fun onPurchaseError(msg: CharSequence)
}
