/*
 * Runs each command against the local web server on loopback and checks its decoded answer. The
 * answers cover the five provider searches around Union Square, a route fetched through
 * HttpService, sales info by locale, feedback, SNTP time and a server that is down. Every command
 * is executed directly on the test thread except the route, which passes through HttpService and a
 * ResultReceiver.
 */
package com.norbevik.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.norbevik.WebStandInRule;
import com.norbevik.data.Parking;
import com.norbevik.data.Section;
import com.norbevik.exception.TransportException;
import com.norbevik.service.HttpCommand;
import com.norbevik.service.HttpService;
import com.raldato.util.PolylineDecoder;

import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The commands against the web stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * One local web server for the class; serverDownGivesTransportException points the commands
     * away from it and back again.
     */
    @ClassRule
    public static final WebStandInRule web = new WebStandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /** Union Square, San Francisco: stubs/data has 7 parkings within 1 km of it, 11 within a mile. */
    private final Location here = new Location("gps");

    @SuppressWarnings("unchecked")
    private void assertFound(HttpCommand command, int count, double meters) throws Exception {
        // Runs the command on the test thread and casts its result to a parking list.
        List<Parking> found = (List<Parking>) command.execute(context);
        assertEquals(count, found.size());
        for (Parking p : found) {
            float[] distance = new float[1];
            // Location.distanceBetween writes the distance in metres into distance[0]; the
            // parking's name labels a failing check.
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), p.getLocation().latitude, p.getLocation().longitude, distance);
            assertTrue(p.getName(), distance[0] <= meters);
        }
    }

    @Test
    public void eachSearchReturnsTheParkingsInsideItsRadius() throws Exception {
        here.setLatitude(37.78795);
        here.setLongitude(-122.4075);
        // Radius 1000 m for the three searches measured in metres.
        assertFound(new GoogleGetParkingCommand(here, 1000), 7, 1000);
        assertFound(new FoursquareGetParkingCommand(here, 1000, 50), 7, 1000);
        assertFound(new SFParkGetParkingCommand(here, 1000), 7, 1000);
        // Yelp's radius is in miles, and ParkWhiz searches a mile around
        assertFound(new YelpGetParkingCommand(here, 1), 11, 1609.344);
        // 1609.344 m is one mile.
        assertFound(new ParkWhizGetParkingCommand(here), 11, 1609.344);
    }

    @Test
    public void httpServiceAnswersWithTheRouteBetweenTwoPoints() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] answer = new Object[2];
        // A ResultReceiver with no handler calls onReceiveResult on the sending thread; the
        // RUNNING status is skipped so only the final result counts the latch down.
        HttpService.request(context, new GetDirectionCommand("37.788,-122.407", "37.79,-122.4"), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != HttpService.STATUS_RUNNING) {
                    answer[0] = resultCode;
                    answer[1] = resultData.getSerializable(HttpService.EXTRA_RESULT);
                    done.countDown();
                }
            }
        }, false);
        // Robolectric records the start intent without running the service, so the test builds the
        // service from that intent and delivers the command itself.
        Robolectric.buildService(HttpService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Fails if no final result arrives within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(HttpService.STATUS_FINISHED, answer[0]);
        @SuppressWarnings("unchecked")
        List<Section> route = (List<Section>) answer[1];
        assertEquals(37.788, route.get(0).getStartCoordinate().getLatitude(), 1e-9);
        // The last section's encoded polyline ends at the destination, 37.79, -122.4.
        List<LatLng> last = PolylineDecoder.decodePoly(route.get(route.size() - 1).getPolylines());
        assertEquals(37.79, last.get(last.size() - 1).latitude, 1e-9);
        assertEquals(-122.4, last.get(last.size() - 1).longitude, 1e-9);
    }

    @Test
    public void salesInfoIsTheDeviceLanguagesElseTheFirst() throws Exception {
        // The default locale is JVM-wide state, so it is restored in finally for the tests that
        // follow.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // A German device gets "de"; a Japanese one gets "en" back.
            assertEquals("de", new GetSalesInfoCommand().execute(context).getLocale());
            Locale.setDefault(Locale.JAPAN);
            assertEquals("en", new GetSalesInfoCommand().execute(context).getLocale());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        new SendFeedbackCommand("Finds my car every time", "me@example.com", "1.0").execute(context);
        // The server records each request's fields; the last entry holds the feedback just sent.
        assertEquals("Finds my car every time", web.standIn.received.get(web.standIn.received.size() - 1).get("feedback"));
        try {
            // A text of only a space must end in TransportException.
            new SendFeedbackCommand(" ", "me@example.com", "1.0").execute(context);
            fail("an empty feedback must be refused");
        } catch (TransportException expected) {
        }
    }

    @Test
    public void timeComesFromSntp() throws Exception {
        long time = new GetTimeFromSntpCommand().execute(context);
        // Accepted within two seconds of the local clock.
        assertEquals(System.currentTimeMillis(), time, 2000);
    }

    @Test(expected = TransportException.class)
    public void serverDownGivesTransportException() throws Exception {
        // Port 0 binds a free port; once closed, nothing listens there, so connecting to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        WebStandInRule.pointAt(closed.getLocalPort());
        try {
            new GetSalesInfoCommand().execute(context);
        } finally {
            // Restored even though the command throws, so later tests reach the local web server
            // again.
            WebStandInRule.pointAt(web.standIn.getPort());
        }
    }
}
