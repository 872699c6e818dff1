/*
 * Tracks whether the one in-app purchase that removes ads is owned, using the Play Billing client.
 * setupBilling must run first: it builds the client with this object as purchase listener,
 * connects, then queries owned purchases. removeAds looks up the product and opens the billing
 * flow, whose outcome returns through onPurchasesUpdated. Both paths end in handlePurchases, and
 * every ownership change goes through savePurchaseValueToPref, which alone sets shouldShowAds and
 * tells the callback.
 */
package com.jalvara.inreverse2.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jalvara.inreverse2.ui.main.InreverseApplication;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BillingManager implements IBillingManager, PurchasesUpdatedListener {
    private static final String LogTag = "BillV5";
    /**
     * Starts true so ads show unless an owned purchase is found; only savePurchaseValueToPref
     * changes it.
     */
    private boolean shouldShowAds = true;
    /**
     * Set once the setup attempt reports back, whatever its response code; showAds stays false
     * until then.
     */
    private boolean initialized = false;
    public static final String PRODUCT_ID = "com.jalvara.inreverse2.removeads";
    public static final String PREF_FILE = "com.jalvara.inreverse";
    public static final String PURCHASE_KEY = "no.ads.pref.key";
    Context context;
    BillingClient billingClient;
    BillingManagerCallback billingCallback;

    /**
     * Used by dependency injection; copies InreverseApplication.context at construction time, and
     * that copy is the one later toasts use.
     */
    @Inject
    public BillingManager() {
        Log.d("INJECTING", "BillingManager: ");
        this.context = InreverseApplication.context;
        this.testString = new Date().toString();
    }

    public BillingManager(Context context, Activity activity) {
        this.context = context;
    }

    @Override
    public void setupBilling(final Activity main, BillingManagerCallback billingCallback) {
        this.billingCallback = billingCallback;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

        // Registering this object as listener is how launchBillingFlow results reach
        // onPurchasesUpdated; enabling pending purchases lets PENDING purchases be delivered.
        billingClient = BillingClient
                .newBuilder(main)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Marks initialized even on a failed setup, and a non-OK code turns ads on at once
                // through savePurchaseValueToPref(false).
                initialized = true;
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    savePurchaseValueToPref(false);
                }
                // need to ask for purchases every time
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // A null or empty list means nothing is owned, so ads turn on and the
                            // cancelled callback fires; this query runs even after a failed setup.
                            if (list != null && list.size() > 0) {
                                handlePurchases(list);
                            } else {
                                savePurchaseValueToPref(false);
                            }
                        }
                    }
                );

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing here reconnects the client or changes the ad state.
                Log.d(LogTag, "billing set up - NOT OK");
            }
        });
    }

    @Override
    public boolean showAds() {
        return shouldShowAds && initialized;
    }

    @Override
    public void removeAds(Activity main) {
        launchPurchase(main);
    }

    /**
     * Needs setupBilling first, since billingClient is used directly; the product lookup result is
     * handled on the activity's UI thread.
     */
    private void launchPurchase(Activity mainActivity) {
        final Activity currentActivity = mainActivity;
        final QueryProductDetailsParams.Product product =
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(PRODUCT_ID)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
        final QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Arrays.asList(product))
                        .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // run on ui thread;
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first returned product is used; a non-OK code or an empty list
                        // both lead to the toast.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                            purchaseProduct(productDetailsList.get(0), currentActivity);
                        } else {
                            Toast.makeText(currentActivity.getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only a failure to launch is handled here; the purchase result itself arrives later through
     * onPurchasesUpdated.
     */
    private void purchaseProduct(ProductDetails product, Activity activity) {
        final Activity currentActivity = activity;
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
            Arrays.asList(
                BillingFlowParams
                    .ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(product)
                    .build()
            );

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        if (billingClient
            .launchBillingFlow(activity, billingFlowParams)
                .getResponseCode() != BillingClient.BillingResponseCode.OK) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Failed to launch billing flow", Toast.LENGTH_LONG).show();
                }
           });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> result) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && result != null) {
            handlePurchases(result);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User entered billing window and canceled
            Toast.makeText(context, "Purchase Canceled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only an OK acknowledgement marks ads as removed; a failed one leaves the ad state unchanged.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // mark ads as removed
                savePurchaseValueToPref(true);
            }
        }
    };

    // comes from async queryPurchases
    // or onPurchasedUpdated
    void handlePurchases(List<Purchase>purchases) {
        for(Purchase purchase:purchases) {
            if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                } else {
                    savePurchaseValueToPref(true);
                }
            } else if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(context, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_LONG).show();
            } else if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false);
            }
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return context.getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                context.getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private boolean getPurchaseValueFromPref(){
        return (getPreferenceObject()
                .getBoolean(PURCHASE_KEY, false));
    }

    /**
     * Changes only the in-memory shouldShowAds flag and notifies any set callback: true hides ads
     * and reports completed, false shows ads and reports cancelled, both with a null error.
     */
    private void savePurchaseValueToPref(boolean value) {
        this.shouldShowAds = !value;
        if (billingCallback != null) {
            if (value) {
                billingCallback.BillingManagerCompletedPurchase(this, null);
            } else {
                billingCallback.BillingManagerCancelledPurchase(this, null);
            }
        }
    }

    /**
     * Ends the current client's connection if one exists.
     */
    protected void onDestroy(){
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Holds the construction time as text when built by the injected constructor; the other
     * constructor leaves it null.
     */
    public String testString;
}
