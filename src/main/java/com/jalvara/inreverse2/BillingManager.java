/*
 * Tracks whether the one-time "remove ads" in-app product is owned and turns that into an
 * ad-display flag. setupBilling opens a billing connection with this object as the purchase
 * listener. When setup finishes, it queries owned in-app purchases and passes them to
 * handlePurchases, which acknowledges new purchases or records ownership. removeAds looks up the
 * product and launches the billing flow; the result arrives in onPurchasesUpdated and takes the
 * same handlePurchases path. Every outcome ends in savePurchaseValueToPref, which flips
 * shouldShowAds and notifies the optional billingCallback.
 */
package com.jalvara.inreverse2;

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

/**
 * Singleton scope means that, within a Dagger component, every injection point shares one billing
 * connection and one ad flag.
 */
@Singleton
public class BillingManager implements PurchasesUpdatedListener {
    private static final String LogTag = "BillV5";
    /**
     * Preference file and boolean key read by getPurchaseValueFromPref.
     */
    public static final String PREF_FILE = "com.jalvara.inreverse";
    public static final String PURCHASE_KEY = "no.ads.pref.key";
    /**
     * Product looked up in launchPurchase and matched against each purchase's product list in
     * handlePurchases.
     */
    public static final String PRODUCT_ID = "com.jalvara.inreverse2.removeads";

    //region Fields
    BillingManagerCallback billingCallback;
    /**
     * Starts true, so ads stay on until a purchase is confirmed; only savePurchaseValueToPref
     * changes it.
     */
    private boolean shouldShowAds = true;
    /**
     * Set once setup finishes, whatever its result code, and gates showAds.
     */
    private boolean initialized = false;
    Context context;
    //endregion

    //region Members
    BillingClient billingClient;

    public String testString;

    @Inject
    public BillingManager()
    {
        Log.d("INJECTING", "BillingManager: ");
        // Takes the application's static context, so it must already be set when injection
        // happens; toasts and preferences use it.
        context = InreverseApplication.context;
        testString = new Date().toString();
    }

    /**
     * Uses the given context instead of the application's static one; the activity argument is not
     * stored.
     */
    public BillingManager(Context context, Activity activity) {
        this.context = context;
    }

    public void setupBilling(final Activity activity) {
        // Ending any previous client first keeps a repeated setupBilling call from leaving an
        // older connection open that still reports purchases to this listener.
        if (this.billingClient != null) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
        // enablePendingPurchases lets purchases in the PENDING state be delivered; handlePurchases
        // reports them with a toast.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Set before the result code is checked, so after a failed setup showAds can still
                // return true.
                initialized = true;

                // A failed setup counts as not purchased: ads stay on and the callback hears a
                // cancellation. The purchase query below still runs.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    savePurchaseValueToPref(false);
                }

                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                // The query's result code is not checked here, so an error that
                                // returns no purchases is also reported as not purchased.
                                if (purchases != null && purchases.size() > 0) {
                                    handlePurchases(purchases);
                                } else {
                                    savePurchaseValueToPref(false);
                                }
                            }
                        }
                );
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs. Billing calls after a disconnect depend on setupBilling being called
                // again.
                Log.d(LogTag, "billing set up - NOT OK");
            }
        });
    }

    /**
     * Returns false until setup has finished. After that it returns true unless ownership has been
     * confirmed.
     */
    public boolean showAds() {
        return shouldShowAds && this.initialized;
    }
    //endregion

    //region CallToAction
    public void removeAds(Activity activity) {
        launchPurchase(activity);
    }

    //endregion

    private void launchPurchase(Activity mainActivity) {

        // Requires setupBilling to have created billingClient first. Product details are fetched
        // because a billing flow can only be started from a ProductDetails object.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Arrays.asList(product)).build();


        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        // The response may arrive off the main thread, so the flow launch and the
                        // toast are moved onto the activity's UI thread.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first entry is used, matching the single product
                                // requested.
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size()>0) {
                                    purchaseProduct(productDetailsList.get(0), mainActivity);
                                } else{
                                    Toast.makeText(mainActivity.getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }

                });

    }

    private void purchaseProduct(ProductDetails productDetails, Activity activity){
        // "productDetails" comes from queryProductDetailsAsync() in launchPurchase()
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();

        // Launch the billing flow
        BillingResult responseCode = null;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(productDetailsParams)).build();
        // launchBillingFlow returns as soon as the purchase screen opens or fails to open. The
        // purchase outcome itself comes later through onPurchasesUpdated.
        responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        if(responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Failed to launch billing flow", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    //region PurchaseCallback listener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list skips this branch and shows the error toast with the debug
        // message.
        if ( billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if ( billingResult.getResponseCode() ==BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(this.context, "Purchase Canceled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.context, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by every acknowledgement request. Ownership is recorded only when the acknowledgement
     * succeeds; a failed one leaves the flag unchanged.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                savePurchaseValueToPref(true);
            }
        }
    };

    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase :purchases) {

            // Purchases that do not contain PRODUCT_ID are ignored. For a purchased item that is
            // not yet acknowledged, ownership waits for the acknowledgement callback; if it is
            // already acknowledged, ownership is recorded at once.
            if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Grant entitlement to the user.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // The billing service refunds purchases that stay unacknowledged past its time
                    // limit, so the grant waits for a successful response in ackPurchase.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);

                } else {
                    savePurchaseValueToPref(true);
                }

            } else if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase leaves the ad flag as it was until a later update reports it
                // purchased.
                Toast.makeText(this.context, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_LONG).show();
            } else if (purchase.getProducts().contains(PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // An unspecified state counts as not owned, which turns ads back on.
                savePurchaseValueToPref(false);
            }
        }
    }

    //endregion

    //region Helper methods
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private boolean getPurchaseValueFromPref() {
        // Returns false when the key has never been written.
        return getPreferenceObject().getBoolean(PURCHASE_KEY, false);
    }


    private void savePurchaseValueToPref(boolean value) {
        // Example: value true sets shouldShowAds to false, so showAds returns false until a later
        // false result turns ads back on.
        shouldShowAds = !value;

        if (this.billingCallback != null) {
            if (!value) {
                // Every not-owned outcome (failed setup, empty query, unspecified state) arrives
                // here as a cancellation, with null products.
                this.billingCallback.BillingManagerCancelledPurchase(this, null);
            } else {
                this.billingCallback.BillingManagerCompletedPurchase(this, null);
            }
        }
    }


    /**
     * Closes the connection but keeps the client reference; setupBilling ends and replaces that
     * client on its next call.
     */
    protected void onDestroy() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
    }


}
