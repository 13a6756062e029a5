package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker (not served): campaign data for the next hit. It
 * sends nothing; each call is only logged.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void setCampaign(String campaign) {
        Log.d(TAG, "setCampaign " + campaign + " (not sent)");
    }

    public void setReferrer(String referrer) {
        Log.d(TAG, "setReferrer " + referrer + " (not sent)");
    }
}
