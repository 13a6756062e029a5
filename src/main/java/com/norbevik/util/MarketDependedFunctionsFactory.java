/*
 * Supplies click listeners for the share ("tell") and rate actions, in plain View,
 * dialog-dismissing View and Preference forms, plus the two actions they run. Each listener
 * records an event through PLog.trackEvent, tagged MainActivity or PreferencesMainActivity, and
 * then calls startTellWindow or startRateWindow. Both actions store flags through Settings so the
 * rate prompts stop appearing, then start an activity from the given Context.
 */
package com.norbevik.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;

import com.norbevik.R;

/******************************************************************
 * 
 * Util class of type hollow, to manage general operations for listeners,
 * which are depended on the market from which the application was installed.
 * 
 ******************************************************************/
public class MarketDependedFunctionsFactory {

    /**
     * Getting on click listener for the tell button
     */
    public static View.OnClickListener getOnTellButtonClickListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.trackEvent("MainActivity", "Tell", "clicked");
                startTellWindow(context);
            }
        };
    }

    /**
     * Getting on click listener for the tell button, which also dismisses the given dialog
     */
    public static View.OnClickListener getOnTellButtonClickListener(final Context context, final Dialog dialogToHideOnClick) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.trackEvent("MainActivity", "Tell", "clicked");
                startTellWindow(context);
                // The dialog is dismissed only after the share chooser has been started, so it
                // closes behind the chooser.
                dialogToHideOnClick.dismiss();
            }
        };
    }

    public static Preference.OnPreferenceClickListener getOnTellPreferenceClickListener(final Context context) {
        return new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                PLog.trackEvent("PreferencesMainActivity", "Tell", "clicked");
                startTellWindow(context);
                // Returning false reports the click as not handled, so the Preference's default
                // click handling still runs.
                return false;
            }
        };
    }

    /**
     * Getting on click listener for the rate button
     */
    public static View.OnClickListener getOnRateButtonClickListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.trackEvent("MainActivity", "Rate", "clicked");
                startRateWindow(context);
            }
        };
    }

    /**
     * Getting on click listener for the rate button, which also dismisses the given dialog
     */
    public static View.OnClickListener getOnRateButtonClickListener(final Context context, final Dialog dialogToHideOnClick) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.trackEvent("MainActivity", "Rate", "clicked");
                startRateWindow(context);
                // As with the tell variant, dismissal follows the market activity start.
                dialogToHideOnClick.dismiss();
            }
        };
    }

    public static Preference.OnPreferenceClickListener getOnRatePreferenceClickListener(final Context context) {
        return new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                PLog.trackEvent("PreferencesMainActivity", "Rate", "clicked");
                startRateWindow(context);
                return false;
            }
        };
    }

    public static void startTellWindow(Context context) {
        // Sharing hides the rate bottom bar but leaves the rate dialog flag as it is, unlike
        // startRateWindow.
        Settings.putShowRateBottombar(context, false);
        /* Startactivity with implicit intent */
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Clears the share activity from this task when the task is reset, so relaunching the app
        // from the launcher doesn't return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_aboutapp_subject));
        // The body is the share text, a single space, then the market web link.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_aboutapp_text).concat(" ")
                .concat(context.getString(R.string.market_web_link)));
        // Wrapping the intent in a chooser makes the system ask each time which app to share with.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_aboutapp_summary)));
    }

    public static void startRateWindow(Context context) {
        // Rating clears both prompts: the bottom bar and the rate dialog.
        Settings.putShowRateBottombar(context, false);
        Settings.putShowRateDialog(context, false);
        /* Open the market link of the application */
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.market_link)));
        context.startActivity(goToMarket);
    }
}
