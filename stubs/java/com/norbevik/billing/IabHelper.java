package com.norbevik.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper IabHelper (Google Play billing is not served). It always
 * answers unpaid: setup reports billing unavailable, an inventory query gives an inventory with no
 * purchases, a purchase flow fails with billing unavailable, and no activity result is billing's.
 * The listeners are called before each method returns.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String BILLING_UNAVAILABLE_MESSAGE = "Billing unavailable: this build has no billing service";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The stand-in logs every call whatever this is set to.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.d(TAG, "startSetup: billing unavailable");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, BILLING_UNAVAILABLE_MESSAGE));
    }

    /**
     * Marks the running billing call as finished. The stand-in has no call left running.
     */
    public void flagEndAsync() {
        Log.d(TAG, "flagEndAsync");
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Log.d(TAG, "queryInventoryAsync: no purchases");
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory has no purchases"), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Log.d(TAG, "launchPurchaseFlow " + sku + ": billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, BILLING_UNAVAILABLE_MESSAGE), null);
    }

    /**
     * @return false: no activity result comes from billing
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        Log.d(TAG, "dispose");
    }
}
