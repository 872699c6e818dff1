/*
 * Tests BillingManager's ad decision and its callback outcomes by feeding purchase updates
 * straight into onPurchasesUpdated. Before each test a fresh activity is built and a callback is
 * registered that appends "completed" or "cancelled" to outcomes. Setup answers only once the main
 * looper runs, so most tests idle it and clear outcomes before acting. For the app's product, a
 * purchased and acknowledged update turns ads off at once, while an unacknowledged one does so
 * only after the acknowledgement handled on the looper. Updates for other products change nothing,
 * and pending, cancelled or failed updates show toasts.
 */
package com.jalvara.inreverse2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * JUnit 4 creates a new instance for each test method, so every test starts with its own
     * manager and outcome list.
     */
    private final BillingManager billingManager = new BillingManager();
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUpBilling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        billingManager.setupBilling(activity, new BillingManagerCallback() {
            @Override
            public void BillingManagerCompletedPurchase(IBillingManager sender, String error) {
                outcomes.add("completed");
            }

            @Override
            public void BillingManagerCancelledPurchase(IBillingManager sender, String error) {
                outcomes.add("cancelled");
            }
        });
    }

    @Test
    public void noPurchaseShowsAdsOnceSetupHasAnswered() {
        // Setup has not answered before the looper runs, so ads are not shown yet.
        assertFalse(billingManager.showAds());
        ShadowLooper.idleMainLooper();
        // With no purchase reported by setup, ads are shown and the callback hears one
        // cancellation.
        assertTrue(billingManager.showAds());
        assertEquals(List.of("cancelled"), outcomes);
    }

    @Test
    public void purchaseStatesDecideTheAds() {
        // Lets setup answer and then drops its "cancelled" outcome so it does not mix with the
        // outcomes asserted below.
        ShadowLooper.idleMainLooper();
        outcomes.clear();

        update(BillingClient.BillingResponseCode.OK, purchase(BillingManager.PRODUCT_ID, Purchase.PurchaseState.PURCHASED, true));
        assertFalse(billingManager.showAds());
        assertEquals(List.of("completed"), outcomes);

        // A purchase of the product in a non-purchased state turns ads back on and adds a
        // "cancelled" outcome.
        update(BillingClient.BillingResponseCode.OK, purchase(BillingManager.PRODUCT_ID, Purchase.PurchaseState.UNSPECIFIED_STATE, false));
        assertTrue(billingManager.showAds());

        // Unacknowledged: ads go only once the acknowledgement has come back.
        update(BillingClient.BillingResponseCode.OK, purchase(BillingManager.PRODUCT_ID, Purchase.PurchaseState.PURCHASED, false));
        // Still showing ads: the acknowledgement's answer has not been processed yet.
        assertTrue(billingManager.showAds());
        ShadowLooper.idleMainLooper();
        assertFalse(billingManager.showAds());
        assertEquals(List.of("completed", "cancelled", "completed"), outcomes);

        // An update for another product id is ignored: ads stay off and no outcome is added.
        update(BillingClient.BillingResponseCode.OK, purchase("another.product", Purchase.PurchaseState.UNSPECIFIED_STATE, false));
        assertFalse(billingManager.showAds());
        assertEquals(3, outcomes.size());
    }

    @Test
    public void pendingCancelledAndFailedPurchasesKeepAdsAndSaySo() {
        ShadowLooper.idleMainLooper();
        outcomes.clear();

        update(BillingClient.BillingResponseCode.OK, purchase(BillingManager.PRODUCT_ID, Purchase.PurchaseState.PENDING, false));
        assertEquals("Purchase is Pending. Please complete Transaction", ShadowToast.getTextOfLatestToast());
        billingManager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        // The toast shows "Error " plus the result's debug message, both for a non-OK code and for
        // OK with a null purchase list.
        billingManager.onPurchasesUpdated(new BillingResult(6, "Service down"), null);
        assertEquals("Error Service down", ShadowToast.getTextOfLatestToast());
        billingManager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, "No list"), null);
        assertEquals("Error No list", ShadowToast.getTextOfLatestToast());

        // None of these updates reaches the callback, and setup's outcome was cleared, so outcomes
        // stays empty and ads stay on.
        ShadowLooper.idleMainLooper();
        assertTrue(billingManager.showAds());
        assertTrue(outcomes.isEmpty());
    }

    /**
     * Delivers one purchase, as a single-element list, with an empty debug message.
     */
    private void update(int responseCode, Purchase purchase) {
        billingManager.onPurchasesUpdated(new BillingResult(responseCode, ""), Collections.singletonList(purchase));
    }

    /**
     * Builds a purchase for one product with the given state and acknowledgement flag and a fixed
     * token.
     */
    private static Purchase purchase(String product, int state, boolean acknowledged) {
        return new Purchase(Collections.singletonList(product), state, acknowledged, "token");
    }
}
