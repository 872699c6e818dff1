// Stand-in for Google Play Billing (com.android.billingclient.api): no store here; it answers unpaid.
package com.android.billingclient.api;

/**
 * A response code from BillingClient.BillingResponseCode and a message for logs. Public so a test
 * can build the result it feeds to a listener.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
