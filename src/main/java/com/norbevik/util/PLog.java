/*
 * Wraps android.util.Log and event tracking behind resource flags, and keeps weekly usage counters
 * in Settings. Each log call first fetches the application Context and does nothing if that
 * Context is null or the log_enabled bool is false. The tracking calls check analytics_enabled the
 * same way. The three inc…PerWeekCount methods follow one pattern: they add one to a stored count
 * until more than a week has passed since the stored send time, then pass the count to trackTiming
 * and start the new week at zero.
 */
package com.norbevik.util;

import android.content.Context;
import android.util.Log;

import com.norbevik.ParkerApplication;
import com.norbevik.R;

public class PLog {

    public static final String GA_PREF_CHECKINS_COUNT = "GA_PREF_CHECKINS_COUNT";
    public static final String GA_PREF_CHECKINS_LAST_SENT_TIME = "GA_PREF_CHECKINS_LAST_SENT_TIME";
    public static final String GA_PREF_APPUSE_COUNT = "GA_PREF_APPUSE_COUNT";
    public static final String GA_PREF_APPUSE_LAST_SENT_TIME = "GA_PREF_APPUSE_LAST_SENT_TIME";
    public static final String GA_PREF_PSEARCH_COUNT = "GA_PREF_PSEARCH_COUNT";
    public static final String GA_PREF_PSEARCH_LAST_SENT_TIME = "GA_PREF_PSEARCH_LAST_SENT_TIME";

    public static final String AUTOMATIC_PARKING = "AUTOMATIC_PARKING";

    public static void e(String tag, String msg) {
        Context cntx = ParkerApplication.getAppContext();
        // The nested ifs read the resource only once a Context exists, which avoids dereferencing
        // null before the application Context is available.
        if (cntx != null) if (cntx.getResources().getBoolean(R.bool.log_enabled)) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Context cntx = ParkerApplication.getAppContext();
        if (cntx != null) if (cntx.getResources().getBoolean(R.bool.log_enabled)) Log.e(tag, msg, e);
    }

    public static void d(String tag, String msg) {
        Context cntx = ParkerApplication.getAppContext();
        if (cntx != null) if (cntx.getResources().getBoolean(R.bool.log_enabled)) Log.d(tag, msg);
    }

    public static void trackEvent(String category, String action, String label) {
        Context cntx = ParkerApplication.getAppContext();
        if (cntx != null)
            if (cntx.getResources().getBoolean(R.bool.analytics_enabled)) {
            }
    }

    public static void trackTiming(String category, long loadTime, String name, String label) {
        Context cntx = ParkerApplication.getAppContext();
        if (cntx != null)
            if (cntx.getResources().getBoolean(R.bool.analytics_enabled)) {
            }
    }

    /**
     * Example: with a count of 5 and a last send 8 days ago, trackTiming gets 5, the send time
     * becomes now and the count becomes 0. The call that starts a new week is not itself added, so
     * that week begins at 0, not 1.
     */
    public static void incCheckinsPerWeekCount(Context c) {
        int count = Settings.getGACheckinsCount(c);
        // 604,800,000 ms. The int product 604,800 is widened by the final multiply with the long
        // literal 1000l.
        long week = 7 * 24 * 60 * 60 * 1000l;
        if (System.currentTimeMillis() - Settings.getGACheckinLastSendTime(c) > week) {
            trackTiming("Counts", count, "checkins per week", "times");
            Settings.putGACheckinLastSendTime(c, System.currentTimeMillis());
            Settings.putGACheckinsCount(c, 0);
        } else {
            ++count;
            Settings.putGACheckinsCount(c, count);
        }
    }

    /**
     * Same week-rollover scheme as incCheckinsPerWeekCount, using the app-use count and send-time
     * settings.
     */
    public static void incAppUsePerWeekCount(Context c) {
        int count = Settings.getGAAppUseCount(c);
        long week = 7 * 24 * 60 * 60 * 1000l;
        if (System.currentTimeMillis() - Settings.getGAAppUseLastSendTime(c) > week) {
            trackTiming("Counts", count, "app used per week", "times");
            Settings.putGAAppUseLastSendTime(c, System.currentTimeMillis());
            Settings.putGAAppUseCount(c, 0);
        } else {
            ++count;
            Settings.putGAAppUseCount(c, count);
        }
    }

    /**
     * Same scheme again, for parking searches, using its own count and send-time settings.
     */
    public static void incPSearchPerWeekCount(Context c) {
        int count = Settings.getGAPSearchCount(c);
        long week = 7 * 24 * 60 * 60 * 1000l;
        if (System.currentTimeMillis() - Settings.getGAPSearchLastSendTime(c) > week) {
            trackTiming("Counts", count, "parkings searched per week", "times");
            Settings.putGAPSearchLastSendTime(c, System.currentTimeMillis());
            Settings.putGAPSearchCount(c, 0);
        } else {
            ++count;
            Settings.putGAPSearchCount(c, count);
        }
    }
}
