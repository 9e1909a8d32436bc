// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails. Without Google Play the
// title and price of a product are unknown, and these details say so instead of inventing them.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productId + " (título desconocido)";
    }

    public String getDescription() {
        return "Sin Google Play: título y precio desconocidos";
    }

    /**
     * This always gives an offer, while Play Billing gives null for products that are not
     * one-time.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "Precio desconocido";
        }
    }
}
