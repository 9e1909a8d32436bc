// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (not served by any registry
// here). It answers unpaid: it connects, returns product details for the ids asked with unknown
// titles and prices, never completes a purchase and owns none. Only a test may hand in a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static BillingClient latest;

    private final PurchasesUpdatedListener listener;
    private final Set<String> handedIn = new HashSet<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: delivers a purchase to the newest client's listener as Play would after a flow. */
    public static void handInPurchase(Purchase purchase) {
        latest.handedIn.add(purchase.getPurchaseToken());
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        latest.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK before returning, while Play Billing answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Gives details for every id asked, known or not, while Play Billing leaves out ids it does
     * not know.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            list.add(new ProductDetails(p.productId));
        }
        l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        // Nothing is ever bought through this stand-in.
        l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Play Billing is not available in this build");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        l.onConsumeResponse(ownership(params.purchaseToken), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        l.onAcknowledgePurchaseResponse(ownership(params.purchaseToken));
    }

    /**
     * A handed-in token counts as owned once. The first acknowledge or consume removes it, so a
     * later call on it gets ITEM_NOT_OWNED, while Play lets an acknowledged purchase still be
     * consumed.
     */
    private BillingResult ownership(String token) {
        return handedIn.remove(token) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            latest = new BillingClient(listener);
            return latest;
        }
    }
}
