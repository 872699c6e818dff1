// Stand-in for Google Play Billing (com.android.billingclient.api): no store here; it answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
