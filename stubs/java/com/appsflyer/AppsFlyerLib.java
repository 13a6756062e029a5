package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served): install and event tracking. It
 * sends nothing; each call is only logged.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "setAppsFlyerKey " + key);
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "sendTracking " + context.getPackageName() + " (not sent)");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.d(TAG, "sendTrackingWithEvent " + eventName + "=" + eventValue + " (not sent)");
    }
}
