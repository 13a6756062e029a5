package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics v2's EasyTracker (not served): activity tracking. It sends
 * nothing; each call is only logged.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public static Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName() + " (not sent)");
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getSimpleName() + " (not sent)");
    }

    /**
     * Loads no settings here; the real v2 EasyTracker reads its tracking configuration from the
     * context's resources.
     */
    public void setContext(Context context) {
        Log.d(TAG, "setContext " + context.getClass().getSimpleName());
    }
}
