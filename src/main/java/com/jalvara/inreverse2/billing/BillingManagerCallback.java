/*
 * Receives ad-removal results: completed when the purchase is owned, cancelled when it is not.
 */
package com.jalvara.inreverse2.billing;

public interface BillingManagerCallback {
    void BillingManagerCompletedPurchase(IBillingManager billingManager, String error);
    void BillingManagerCancelledPurchase(IBillingManager billingManager, String error);
}
