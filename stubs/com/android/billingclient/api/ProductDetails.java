// Stand-in for Google Play Billing (com.android.billingclient.api): no store here; it answers unpaid.
package com.android.billingclient.api;

/**
 * Made by BillingClient.queryProductDetailsAsync for the product id asked for.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
