/*
 * Contract for setting up billing, asking whether to show ads, and buying ad removal.
 */
package com.jalvara.inreverse2.billing;

import android.app.Activity;

public interface IBillingManager {
    void setupBilling(Activity main, BillingManagerCallback callback);

    boolean showAds();

    void removeAds(Activity main);

}
