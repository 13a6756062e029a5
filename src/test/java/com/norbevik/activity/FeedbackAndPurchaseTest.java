/*
 * Drives the feedback and purchase screens under Robolectric against a WebStandIn server that the
 * class rule starts once, on a free loopback port, for all tests here. Feedback is reached the way
 * a user reaches it: through the settings screen's feedback preference, then by filling both
 * fields and clicking the send button. Results arrive later, so waitFor polls a condition while
 * idling the main looper. The assertions then read the latest toast and the last request map the
 * server recorded. One test points the address setting at a closed port and restores it in
 * finally, because the server is shared by every later test.
 */
package com.norbevik.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.norbevik.R;
import com.norbevik.WebStandInRule;
import com.norbevik.data.Car;
import com.norbevik.util.Settings;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Feedback and the sale price against the web stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndPurchaseTest {

    /**
     * As a class rule, one server serves the whole class and its received list keeps growing
     * across tests. That is why assertions read its last entry or compare sizes instead of
     * expecting fixed counts.
     */
    @ClassRule
    public static final WebStandInRule web = new WebStandInRule();

    /** Idles the main looper until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Makes up to 200 checks, sleeping 100 ms before each retry, which gives the 20 s bound.
        // Idling after each sleep runs whatever was posted to the main looper meanwhile, so
        // results handed back there become visible to the condition.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // Checks once more so that a timeout fails here as an assertion instead of the test
        // carrying on.
        assertTrue(condition.call());
    }

    /** The feedback screen, opened from the settings screen. */
    private SendFeedbackActivity_ openFeedback() {
        // Saves a car before the settings screen is built, so that screen opens with a car in the
        // settings.
        Settings.saveCar(RuntimeEnvironment.getApplication(), new Car("Van", Car.giveIdPlease()));
        PreferencesMainActivity settings = Robolectric.buildActivity(PreferencesMainActivity.class).setup().get();
        Preference feedback = settings.findPreference(settings.getString(R.string.preferences_other_feedback_key));
        // Calls the preference's click listener directly, which starts the feedback activity. The
        // started intent is then taken from the shadow and used to build that activity, so any
        // extras it carries reach the screen.
        feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SendFeedbackActivity_.class, intent).setup().get();
    }

    private static void send(Activity activity, String email, String message) {
        ((EditText) activity.findViewById(R.id.mailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.messageEditText)).setText(message);
        activity.findViewById(R.id.leaveFeedbackButton).performClick();
    }

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
        final SendFeedbackActivity_ activity = openFeedback();
        send(activity, "me@example.com", "Finds my car every time");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.send_feedback_successfull_toast), ShadowToast.getTextOfLatestToast());
        // The server records each request as a map of its fields. The last entry is this test's
        // request, since requests from earlier tests were recorded before it.
        assertEquals("Finds my car every time", web.standIn.received.get(web.standIn.received.size() - 1).get("feedback"));
        assertEquals("me@example.com", web.standIn.received.get(web.standIn.received.size() - 1).get("email"));
    }

    @Test
    public void anEmptyEmailThenAnEmptyMessageAreRefused() {
        SendFeedbackActivity_ activity = openFeedback();
        // Counts the requests earlier tests already left on the shared server, so the size check
        // below proves that neither refused send added one.
        int received = web.standIn.received.size();
        send(activity, "", "Finds my car every time");
        assertEquals(activity.getString(R.string.send_feedback_email_empty), ShadowToast.getTextOfLatestToast());
        send(activity, "me@example.com", "");
        assertEquals(activity.getString(R.string.send_feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(received, web.standIn.received.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServerDownGivesTheNoInternetToast() throws Exception {
        // Binding to port 0 picks a free port; closing it leaves a port nothing listens on, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        WebStandInRule.pointAt(closed.getLocalPort());
        try {
            final SendFeedbackActivity_ activity = openFeedback();
            send(activity, "me@example.com", "Finds my car every time");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals(activity.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        } finally {
            // Points the setting back at the class's server even when an assertion failed, since
            // later tests expect to reach it.
            WebStandInRule.pointAt(web.standIn.getPort());
        }
    }

    @Test
    public void thePurchaseScreenShowsThePriceTheServerServes() throws Exception {
        Robolectric.buildActivity(PurchaseActivity_.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the fetched price has been stored in the settings. The second screen
                // is built only after that, so it can show the new price.
                return "$0.99".equals(Settings.getSaleInfo(RuntimeEnvironment.getApplication()).getPrice());
            }
        });
        // The price fetched on one visit is the one shown on the next.
        Activity activity = Robolectric.buildActivity(PurchaseActivity_.class).setup().get();
        assertEquals("Full version for only $0.99", ((TextView) activity.findViewById(R.id.purchase_text)).getText().toString());
    }
}
