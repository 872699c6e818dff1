/*
 * Receives BillingManager outcomes: completed when ownership is confirmed, cancelled for any
 * not-owned result.
 */
package com.jalvara.inreverse2;

interface BillingManagerCallback {
    void BillingManagerCompletedPurchase(BillingManager billingManager, String products);

    void BillingManagerCancelledPurchase(BillingManager billingManager, String products);
}
