/*
 * Checks that MobilityService turns a series of simulated GPS fixes into parking and departure
 * broadcasts and notification 1729, and that the main screen, the settings and the check-in state
 * react to them. Fix times are counted in minutes from start, an hour before now. driveAndPark
 * sends a moving fix a minute early, then a stop, then a second stop three minutes later. Started
 * services do not run by themselves, so runStartedServices hands each intent the app started to
 * one service controller, in order, and then idles the main looper. Assertions read the app's
 * recorded broadcasts, the shadow notification manager and the check-in stored in Settings.
 */
package com.norbevik.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevik.R;
import com.norbevik.data.Car;
import com.norbevik.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import fenronor.pd.service.MobilityService;

/** Parking detection from location fixes, the parking notification and the automatic check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParkingDetectionTest.ShadowTextToast.class)
public class ParkingDetectionTest {

    /** A text toast with its message view, as Toast.makeText gives an app that targets SDK 17. */
    @Implements(Toast.class)
    public static class ShadowTextToast extends ShadowToast {
        /**
         * Builds the toast through ShadowToast's makeText, then gives it a TextView with id
         * android.R.id.message as its view, so a lookup of that view on the toast finds one.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            toast.setView(message);
            return toast;
        }
    }

    private static final String PARKING_EVENT = "fenronor.pd.service.intent.PARKING_EVENT";
    private static final double LAT = 52.51, LNG = 13.4;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * One hour back, so fixes stamped as late as minute 53 still lie in the past.
     */
    private final long start = System.currentTimeMillis() - 60 * 60 * 1000L;
    /**
     * Null until the first started intent arrives. Later intents reuse it, so every start reaches
     * the same instance.
     */
    private ServiceController<MobilityService> service;

    @Before
    public void providersOn() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Runs the service intents the app started, in order, through one service. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Created once from the first intent. Every intent, the first one included, then gets
            // its own startCommand with start id 1.
            if (service == null)
                service = Robolectric.buildService(MobilityService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void startService() {
        // Starts the service by explicit class name and runs it at once.
        app.startService(new Intent("fenronor.pd.service.MobilityService").setClassName(app, MobilityService.class.getName()));
        runStartedServices();
    }

    private ActivityController<ParkMeActivity_> openMainScreen() {
        // Opening the screen may start services; those starts are run here before the screen is
        // returned.
        ActivityController<ParkMeActivity_> screen = Robolectric.buildActivity(ParkMeActivity_.class).setup();
        runStartedServices();
        return screen;
    }

    /** A GPS fix at (lat, LNG), the given minutes after the start, at the given speed in m/s. */
    private void fix(double lat, double minute, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(LNG);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        // Wall-clock time is start plus the given minutes. Elapsed time counts the same minutes
        // from zero; for example, minute 10 becomes 600e9 ns.
        fix.setTime(start + (long) (minute * 60000));
        fix.setElapsedRealtimeNanos((long) (minute * 60e9)); // the location manager paces updates by it
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    /** Drives, stops at (LAT, LNG) at the given minute and stays stopped three minutes. */
    private void driveAndPark(int minute) {
        // The moving fix lies 0.02 degrees of latitude south, at 15 m/s. The two stationary fixes
        // three minutes apart make a parking, whereas the one-minute halt in
        // shortStopAtALightIsNoParking does not.
        fix(LAT - 0.02, minute - 1, 15);
        fix(LAT, minute, 0);
        fix(LAT, minute + 3, 0);
    }

    /**
     * Counts every recorded broadcast with the action since the test began, earlier ones included.
     */
    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                count++;
        return count;
    }

    private Intent lastBroadcast(String action) {
        // The last matching broadcast, or null when there is none.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                last = intent;
        return last;
    }

    private void setNotificationOn(boolean on) {
        // Sets the parking_notification flag directly in the PARKING_DATA shared preferences,
        // without going through any screen.
        app.getSharedPreferences("PARKING_DATA", Context.MODE_PRIVATE).edit().putBoolean("parking_notification", on).commit();
    }

    private static boolean checkedIn(ActivityController<ParkMeActivity_> screen) {
        return ((CompoundButton) screen.get().findViewById(R.id.main_check_in_button)).isChecked();
    }

    private int carId() {
        return Settings.getSavedCars(app).get(Settings.getSelectedCarNumber(app)).getId();
    }

    /** The car is checked in where it stopped, at the time it stopped. */
    private void assertCheckedInAtParking(long parkedAt) {
        assertTrue(Settings.getCheckInActive(app, carId()));
        Location checked = Settings.getCheckedLocation(app, carId());
        assertEquals(LAT, checked.getLatitude(), 1e-4);
        // The time must be within 1000 ms of the moment the car stopped.
        assertEquals(parkedAt, checked.getTime(), 1000);
    }

    @Test
    public void parkingIsReportedWhereTheCarStoppedAndNotifiedWhenOptedIn() {
        startService();
        driveAndPark(10);
        // The event carries the stop's coordinates as doubles under Lat and Long.
        Intent event = lastBroadcast(PARKING_EVENT);
        assertEquals(LAT, event.getDoubleExtra("Lat", 0), 1e-9);
        assertEquals(LNG, event.getDoubleExtra("Long", 0), 1e-9);
        // Without the opt-in, no notification 1729 is posted.
        assertNull(shadowOf(notifications).getNotification(1729));

        setNotificationOn(true);
        // Drives off at minute 20 and parks again at minute 30, so a second event follows with the
        // notification enabled.
        fix(LAT, 20, 15);
        driveAndPark(30);
        assertEquals(2, broadcasts(PARKING_EVENT));
        assertNotNull(shadowOf(notifications).getNotification(1729));

        // A later parking elsewhere: tapping the notification opens that spot, not the earlier one.
        fix(LAT, 40, 15);
        fix(LAT + 0.01, 50, 0);
        fix(LAT + 0.01, 53, 0);
        // Reads the intent saved in the notification's pending intent. Its Lat is that of the
        // third stop, LAT + 0.01.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(1729).contentIntent).getSavedIntent();
        assertEquals(LAT + 0.01, opened.getDoubleExtra("Lat", 0), 1e-9);
    }

    @Test
    public void openMainScreenChecksInAutomaticallyWithTheTimeSinceParking() {
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        driveAndPark(10);
        assertTrue(checkedIn(screen));
        // Parked at minute 10, so the stored time is start plus 600000 ms.
        assertCheckedInAtParking(start + 10 * 60000);
    }

    @Test
    public void aParkingUpdateBeforeAnyFixChecksInWhereTheCarStopped() {
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        // Sent straight to the app with a Duration of 600 before any fix is simulated, so the
        // stored place can only come from the broadcast's Lat and Long.
        app.sendBroadcast(new Intent("fenronor.pd.service.intent.PARKING_UPDATE")
                .putExtra("Lat", LAT).putExtra("Long", LNG).putExtra("Duration", 600L));
        shadowOf(getMainLooper()).idle();
        assertTrue(checkedIn(screen));
        assertEquals(LAT, Settings.getCheckedLocation(app, carId()).getLatitude(), 1e-4);
    }

    @Test
    public void mainScreenOpenedLaterAsksForTheParking() {
        startService();
        driveAndPark(10);
        // The screen opens only after the parking was detected, yet it still ends up checked in at
        // the stop and its time.
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        assertTrue(checkedIn(screen));
        assertCheckedInAtParking(start + 10 * 60000);
    }

    @Test
    public void drivingOffCancelsTheNotificationAndTheAutomaticCheckIn() {
        setNotificationOn(true);
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        driveAndPark(10);
        assertNotNull(shadowOf(notifications).getNotification(1729));

        // A fix 0.001 degrees away at 12 m/s counts as driving off: one departure broadcast
        // follows, and the notification and the automatic check-in are cleared.
        fix(LAT + 0.001, 20, 12);
        assertEquals(1, broadcasts("fenronor.pd.service.intent.DEPART_EVENT"));
        assertNull(shadowOf(notifications).getNotification(1729));
        assertFalse(checkedIn(screen));
        assertFalse(Settings.getCheckInActive(app, carId()));
    }

    @Test
    public void disableBoxStopsTheServiceAndKeepsItFromStarting() {
        openMainScreen();
        PreferencesMainActivity settings = Robolectric.setupActivity(PreferencesMainActivity.class);
        ((CheckBoxPreference) settings.findPreference("disable_parking_notification")).performClick(settings.getPreferenceScreen());
        // Runs the service start that ticking the box caused; after it, the service has stopped
        // itself.
        runStartedServices();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Forgets the controller so the next start builds a new service. With the box still
        // ticked, that service stops itself at once, and no parking is reported.
        service = null;
        openMainScreen();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        driveAndPark(10);
        assertEquals(0, broadcasts(PARKING_EVENT));
    }

    @Test
    public void shortStopAtALightIsNoParking() {
        startService();
        // Stopping from minute 10 to 11 and then moving off at 12 m/s and 3 m/s gives no parking
        // event.
        fix(LAT - 0.02, 9, 15);
        fix(LAT, 10, 0);
        fix(LAT, 11, 0);
        fix(LAT + 0.002, 11.5, 12);
        fix(LAT + 0.004, 13, 3);
        assertEquals(0, broadcasts(PARKING_EVENT));
    }

    @Test
    public void checkInByHandOutlivesAClosedMainScreenAndTheDeparture() {
        // A main screen is opened and destroyed first, so the screen under test is a second one.
        // Its manual check-in must survive the departure at minute 20.
        openMainScreen().pause().stop().destroy();
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        fix(LAT - 0.02, 9, 15);
        fix(LAT, 10, 0);
        screen.get().findViewById(R.id.main_check_in_button).performClick();
        assertTrue(checkedIn(screen));
        fix(LAT, 13, 0);
        fix(LAT + 0.001, 20, 12);
        assertTrue(checkedIn(screen));
        assertTrue(Settings.getCheckInActive(app, carId()));
    }

    @Test
    public void findMyCarAfterAnAutomaticCheckInStartsWhereTheUserIs() {
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        fix(LAT - 0.02, 9, 15);
        fix(LAT, 10, 0);
        // A slow fix 0.0005 degrees from the stop at minute 13. The route must start from this
        // fix, not from the parked spot.
        fix(LAT + 0.0005, 13, 1);
        screen.get().findViewById(R.id.main_search_car_button).performClick();
        shadowOf(getMainLooper()).runToEndOfTasks();
        // The location passed in EXTRA_DEVICE_LOCATION is this latest fix, matching its time as
        // well as its position.
        Location device = shadowOf(app).getNextStartedActivity().getParcelableExtra("EXTRA_DEVICE_LOCATION");
        assertEquals(LAT + 0.0005, device.getLatitude(), 1e-9);
        assertEquals(start + 13 * 60000, device.getTime());
    }

    private void bluetoothDisconnected(String address) {
        // Sends a connection-state broadcast reporting that the device at the given address is now
        // disconnected.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void leavingTheCarsBluetoothDeviceChecksItInWhereThePhoneLastWas() {
        ActivityController<ParkMeActivity_> screen = openMainScreen();
        Car car = Settings.getSavedCars(app).get(Settings.getSelectedCarNumber(app));
        // Ties the car to one Bluetooth address and turns the Bluetooth option on. The last known
        // network location supplies the position.
        car.setDeviceAddress("00:11:22:33:44:55");
        Settings.saveCar(app, car);
        Settings.putBluetoothSettings(app, true);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(LAT);
        last.setLongitude(LNG);
        last.setAccuracy(20);
        last.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);

        // A disconnect from a different device leaves the car unchecked.
        bluetoothDisconnected("66:77:88:99:AA:BB");
        assertFalse(Settings.getCheckInActive(app, car.getId()));

        // The car's own device disconnecting checks it in at the last known location.
        bluetoothDisconnected("00:11:22:33:44:55");
        assertEquals(LAT, Settings.getCheckedLocation(app, car.getId()).getLatitude(), 1e-4);
        assertTrue(checkedIn(screen));
    }
}
