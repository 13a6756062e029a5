/*
 * Drives PreferencesMainActivity under Robolectric the way a user would. click() finds a
 * preference by its string-resource key and clicks the list row that holds it, and pickColor()
 * taps a swatch and the OK button in whichever dialog was shown last. Each test starts from the
 * single car that saveCar() stores, then checks what the screen writes to Settings or to named
 * SharedPreferences files, which activities and services it starts, and what the main screen draws
 * after settings returns. Robolectric's started-activity and started-service queues give up each
 * entry as it is read, so a later null check sees only what happened after the earlier read.
 */
package com.norbevik.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.norbevik.R;
import com.norbevik.data.Car;
import com.norbevik.util.Settings;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferencesMainActivityTest {

    /**
     * The application context the screens also use, so Settings reads here see what they wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void saveCar() {
        // Every test needs a saved car; Settings.getSavedCars(context).get(0) in the assertions
        // reads this one back.
        Settings.saveCar(context, new Car("Van", Car.giveIdPlease()));
    }

    private PreferencesMainActivity open() {
        // setup() takes the activity through create, start and resume, so its preference list is
        // built and can be clicked.
        return Robolectric.buildActivity(PreferencesMainActivity.class).setup().get();
    }

    /** Clicks the preference with the key of the string resource, as a tap on its list row. */
    private Preference click(PreferencesMainActivity activity, int keyId) {
        Preference preference = activity.findPreference(activity.getString(keyId));
        ListView list = activity.getListView();
        // The row is matched by identity against the adapter's items rather than by a fixed
        // position, so reordering the preference screen does not break the tests; a key with no
        // row clicks nothing, and the preference is still returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
            }
        }
        return preference;
    }

    /** Taps the swatch at index in the colour dialog on screen, then OK. */
    private void pickColor(int index) {
        // The layout is read by position: child 0 of the content frame is the dialog's view, whose
        // child 1 holds the swatches and child 2 the buttons, with OK at index 1; any change to
        // the colour dialog's layout must be mirrored here.
        ViewGroup content = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content.getChildAt(1)).getChildAt(index).performClick();
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick();
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which the bitmap check at the end
     * needs; settings is reached through the main screen's menu popup so that its result goes back
     * to the same ParkMeActivity_ instance.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedColoursAreStoredAndTheWheelShowsThemOnReturn() {
        Activity main = Robolectric.buildActivity(ParkMeActivity_.class).setup().get();
        main.findViewById(R.id.action_bar_menu_imagebutton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.options_popup_settings_button).performClick();
        // The intent the main screen used to start settings for a result serves both to build the
        // settings activity and to hand its result back.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferencesMainActivity activity = Robolectric.buildActivity(PreferencesMainActivity.class, settings)
                .setup().get();

        click(activity, R.string.preferences_ui_highlightcolor_key);
        pickColor(4);
        click(activity, R.string.preferences_ui_markercolor_key);
        pickColor(2);
        activity.finish();
        // RESULT_CANCELED with no data is what an activity finished without setResult returns, so
        // the main screen must pick up the new colours from Settings on its own.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // 0xff99cc00 is the value stored after picking swatch 2 for the marker; the device-list
        // test asserts the same value.
        assertEquals(0xff99cc00, Settings.getSavedCars(context).get(0).getMarkerColor());
        View wheel = main.findViewById(R.id.main_floor_wheel);
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        // The wheel's leftmost pixel at half height must equal 0xffff4444, the value this test
        // expects from highlight swatch 4, so the main screen has to redraw with the new setting.
        assertEquals(0xffff4444, bitmap.getPixel(0, wheel.getHeight() / 2));
    }

    @Test
    public void checkInAsksToTurnBluetoothOnAndThenListsTheBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with Bluetooth off makes the click ask the system to turn it on instead of
        // listing devices.
        shadowOf(adapter).setEnabled(false);
        PreferencesMainActivity activity = open();

        click(activity, R.string.preferences_wireless_bluetooth_key);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is switched on and given a bonded device before the result arrives, so the
        // activity's handling of RESULT_OK has a device to list.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(devices(adapter, "Car kit"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        ListPreference list = (ListPreference) activity.findPreference(
                activity.getString(R.string.preferences_wireless_bluetooth_device_list_key));
        assertEquals("Car kit", list.getEntries()[0]);

        // With the adapter on, a second click must not ask again; the first request was already
        // taken off the queue, so null means nothing new was started.
        click(activity, R.string.preferences_wireless_bluetooth_key);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Builds bonded devices whose addresses end in 5 followed by the index, so "Headset" and "Car
     * kit" get ...:50 and ...:51; the index is appended as a single digit, so at most ten names
     * fit.
     */
    private static Set<BluetoothDevice> devices(BluetoothAdapter adapter, String... names) {
        Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        return devices;
    }

    @Test
    public void theCarsDeviceIsChosenFromTheBondedDevicesAndKeepsItsColour() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The devices are bonded before the screen opens so the list preference can be filled from
        // them.
        shadowOf(adapter).setBondedDevices(devices(adapter, "Headset", "Car kit"));
        PreferencesMainActivity activity = open();
        click(activity, R.string.preferences_ui_markercolor_key);
        pickColor(2);

        Preference list = click(activity, R.string.preferences_wireless_bluetooth_device_list_key);
        // clickOnItem(1) takes the second entry; the assertions below require it to be "Car kit"
        // at ...:51.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        // The list posts its own dismiss, which does not run under Robolectric.
        dialog.dismiss();
        // Idling runs the work the click and the dismiss posted, so the saved car is current
        // before it is read.
        shadowOf(getMainLooper()).idle();

        Car car = Settings.getSavedCars(context).get(0);
        assertEquals("00:11:22:33:44:51", car.getDeviceAddress());
        assertEquals("Car kit", car.getDeviceName());
        assertEquals("Car kit", list.getSummary());
        // the colour picked earlier in this visit is not written back
        assertEquals(0xff99cc00, car.getMarkerColor());
    }

    @Test
    public void theParkingNotificationBoxIsMirroredForTheReceiver() {
        PreferencesMainActivity activity = open();
        // The first click ticks the box and the second clears it, and each state must be copied
        // into PARKING_DATA under parking_notification; each getBoolean default is the opposite of
        // the expected value, so a missing key fails.
        click(activity, R.string.preferences_automatic_find_my_car_key);
        assertTrue(context.getSharedPreferences("PARKING_DATA", 0).getBoolean("parking_notification", false));
        click(activity, R.string.preferences_automatic_find_my_car_key);
        assertFalse(context.getSharedPreferences("PARKING_DATA", 0).getBoolean("parking_notification", true));
    }

    @Test
    public void theDetectionBoxIsStoredAndStopsOrStartsTheService() {
        PreferencesMainActivity activity = open();
        // Ticking stores the box in FENRONOR_DATA and must start the service with its stop action;
        // clearing stores false and starts the same service with its plain action. The defaults
        // again oppose the expected value.
        click(activity, R.string.disable_parking_notification);
        assertTrue(context.getSharedPreferences("FENRONOR_DATA", 0).getBoolean("disable_parking_notification", false));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("fenronor.pd.service.StopMobilityService", stop.getAction());
        assertEquals("fenronor.pd.service.MobilityService", stop.getComponent().getClassName());

        click(activity, R.string.disable_parking_notification);
        assertFalse(context.getSharedPreferences("FENRONOR_DATA", 0).getBoolean("disable_parking_notification", true));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("fenronor.pd.service.MobilityService", start.getAction());
        assertEquals("fenronor.pd.service.MobilityService", start.getComponent().getClassName());
    }

    @Test
    public void rateOpensTheMarketAndTellSharesTheLink() {
        PreferencesMainActivity activity = open();
        click(activity, R.string.preferences_other_rate_key);
        // Rate must open the market link with ACTION_VIEW; tell must wrap an ACTION_SEND in a
        // chooser whose text ends with the web link.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(activity.getString(R.string.market_link), market.getDataString());

        click(activity, R.string.preferences_other_tell_key);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.market_web_link)));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        PreferencesMainActivity activity = open();
        click(activity, R.string.preferences_other_about_key);
        // Robolectric only records started activities, so the intent the about click started is
        // used to build a fresh AboutActivity.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals("Parker", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
