/*
 * Exercises the main screen through ParkMeActivity_ under Robolectric with native graphics. It
 * feeds the screen simulated GPS fixes, clicks, touch events and activity results, then checks
 * what the screen stored through Settings and what it shows or starts. setUp marks the tutorial as
 * seen and enables GPS, so start opens straight onto the controls; only the first-run test clears
 * the tutorial flag again. The helpers idle the main looper after acting so that posted work runs
 * before assertions, and selectedCar reads the car back from Settings, not from the views.
 * tearDown clears the default crash handler the screen installs, and the crash test restores the
 * server address itself.
 */
package com.norbevik.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.WebStandInRule;
import com.norbevik.data.Car;
import com.norbevik.ui.MyCompoundButton;
import com.norbevik.util.ServerClient;
import com.norbevik.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.web.WebStandIn;

/**
 * The main screen's jobs, driven through the launcher ParkMeActivity_ as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkMeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start. view, chosen and the popup helpers all work on whichever screen was started
     * last.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Marks the tutorial as shown so that start does not bring up the first-run tip.
        // showsTheTutorialOnTheFirstRun is the only test that clears this.
        Settings.putIsTutorialShowed(context, true);
        // Enables the GPS provider that fix delivers its simulated locations on.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // ParkMeActivity installs itself as the crash handler; no later crash may reach it
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private Activity start() {
        // setup takes the activity through create, start and resume and makes it visible. Idling
        // afterwards runs work the screen posted while starting.
        activity = Robolectric.buildActivity(ParkMeActivity_.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Builds a GPS fix stamped with the current wall-clock and elapsed-realtime times and hands it
     * to listeners through the shadow location manager. Accuracy is in metres; the tests use 10
     * for a fix that is stored at once and 200 for one that raises a dialog.
     */
    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private Car selectedCar() {
        // Looks the car up by index in the saved list, so the result follows a change to either
        // the list or the selected number.
        return Settings.getSavedCars(context).get(Settings.getSelectedCarNumber(context));
    }

    private Dialog dialog() {
        // Returns the dialog shown most recently and fails if it has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Intent chosen() {
        // Sharing goes through a chooser. This checks the chooser wrapper and returns the intent
        // wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Uses a 10 m fix, which checksInAtTheCurrentFixOrWaitsForOne shows is stored without a
     * dialog.
     */
    private void checkIn(double lat, double lng) {
        fix(lat, lng, 10);
        view(R.id.main_check_in_button).performClick();
    }

    @Test
    public void checksInAtTheCurrentFixOrWaitsForOne() {
        start();
        fix(52.5, 13.25, 10);
        view(R.id.main_check_in_button).performClick();

        // The fix arrived before the click, so the position is stored at once. Latitude is
        // compared to within 1e-4 degrees.
        Location stored = Settings.getCheckedLocation(context, selectedCar().getId());
        assertEquals(52.5, stored.getLatitude(), 1e-4);
        assertTrue(((MyCompoundButton) view(R.id.main_check_in_button)).isChecked());
        assertTrue(view(R.id.main_search_car_button).isEnabled());
    }

    @Test
    public void waitsForAFixThenChecksIn() {
        start();
        // With no fix yet, the click opens a waiting dialog and stores nothing.
        view(R.id.main_check_in_button).performClick();
        Dialog waiting = dialog();
        assertNull(Settings.getCheckedLocation(context, selectedCar().getId()));

        // The first fix that arrives both closes the waiting dialog and completes the check-in.
        fix(48.5, 2.25, 10);
        assertFalse(waiting.isShowing());
        assertEquals(2.25, Settings.getCheckedLocation(context, selectedCar().getId()).getLongitude(), 1e-4);
    }

    @Test
    public void lowAccuracyAsksAndSavesOnRequest() {
        start();
        // An accuracy of 200 m, unlike 10 m, makes the click ask before storing anything.
        fix(52.5, 13.25, 200);
        view(R.id.main_check_in_button).performClick();
        Dialog lowAccuracy = dialog();
        assertNull(Settings.getCheckedLocation(context, selectedCar().getId()));

        // Choosing the alone button saves in spite of the low accuracy. The check is on the
        // check-in flag, not on the stored position.
        click(lowAccuracy, R.id.parkerdialog_alone_button);
        assertTrue(Settings.getCheckInActive(context, selectedCar().getId()));
        assertFalse(lowAccuracy.isShowing());
    }

    @Test
    public void unchecksAfterConfirmation() {
        start();
        checkIn(52.5, 13.25);
        // A second click on the checked button asks for confirmation before unchecking.
        view(R.id.main_check_in_button).performClick();
        click(dialog(), R.id.parkerdialog_ok_button);

        assertFalse(Settings.getCheckInActive(context, selectedCar().getId()));
        assertFalse(((MyCompoundButton) view(R.id.main_check_in_button)).isChecked());
        assertFalse(view(R.id.main_search_car_button).isEnabled());
    }

    @Test
    public void sharesThePosition() {
        start();
        checkIn(52.5, 13.25);
        view(R.id.action_bar_share_imagebutton).performClick();

        String text = chosen().getStringExtra(Intent.EXTRA_TEXT);
        // The query carries the coordinates followed by the URL-encoded label My car: %28 and %29
        // are the brackets and + is the space. 52.5 and 13.25 print exactly, so the text can be
        // matched literally.
        assertTrue(text, text.endsWith("maps?f=&q=52.5,13.25%28My+car%29"));
    }

    /** The device's media store, which the framework asks to scan the file the camera writes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returns a Bundle holding the file URI for the given path under EXTRA_STREAM. The
         * remaining overrides return null, 0 or true and keep no data.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void takesAPhotoAndShowsItFullScreen() throws Exception {
        // Registers the provider under the media store authority, so media store calls made while
        // taking the photo reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        // Gives the package manager an activity that handles ACTION_IMAGE_CAPTURE with the default
        // category, so the photo button finds a camera to start for a result.
        IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cameraApp, camera);
        start();
        view(R.id.main_photo_button).performClick();

        // The capture intent names the output file in EXTRA_OUTPUT. The test writes a real 40x30
        // PNG there, as a camera would, before returning RESULT_OK.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result comes back with null data, so the photo layout becoming visible shows that
        // the screen read the file it had named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view(R.id.main_photo_layout).getVisibility());

        view(R.id.main_photo).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        // Tapping the thumbnail starts the full-photo screen with the file's absolute path in the
        // url extra.
        assertEquals(photo.getAbsolutePath(), full.getStringExtra("url"));
        Activity fullPhoto = Robolectric.buildActivity(FullPhotoActivity_.class, full).setup().get();
        ImageView image = (ImageView) fullPhoto.findViewById(R.id.full_photo_image);
        // Polls for up to about 2 s in 20 ms steps, idling the main looper each time, until the
        // image view has a drawable.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void editsAndClearsTheComment() {
        start();
        ((EditText) view(R.id.main_place_comment_text)).setText("Level 3, row B");
        // Typing alone saves the comment to the selected car; no button is pressed.
        assertEquals("Level 3, row B", selectedCar().getComment());

        // The cancel button leaves an empty string as the stored comment, not null.
        view(R.id.main_place_comment_cancel_button).performClick();
        assertEquals("", selectedCar().getComment());
    }

    /**
     * Taps at the horizontal centre, 2 px above the bottom edge. Down and up fall at the same
     * point 50 ms apart, so the wheel sees a tap, not a drag.
     */
    private void tapBelowTheMiddle(View wheel) {
        long now = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() - 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void setsTheFloorOnTheWheel() {
        start();
        // Each tap below the middle moves the floor down by one, so two taps give -2 and one tap
        // gives -1, as the next test shows.
        tapBelowTheMiddle(view(R.id.main_floor_wheel));
        tapBelowTheMiddle(view(R.id.main_floor_wheel));
        assertEquals(-2, selectedCar().getFloor());
    }

    @Test
    public void aCommentKeepsTheFloorAndColoursSavedElsewhere() {
        start();
        tapBelowTheMiddle(view(R.id.main_floor_wheel));
        // the settings screen stores a new colour on the car, then returns
        Settings.putUiHighlightColor(context, 0xff123456);
        Intent settings = new Intent(activity, PreferencesMainActivity.class);
        // Uses the screen's own request code, so the cancelled result is handled as the settings
        // screen returning.
        activity.startActivityForResult(settings, ParkMeActivity.REQUEST_CODE_PREFERENCES_MAIN_ACTIVITY);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        ((EditText) view(R.id.main_place_comment_text)).setText("near the exit");
        // Writing the comment saves the car again. These checks show that the save kept both the
        // floor of -1 set on the wheel and the colour 0xff123456 stored while the screen was away.
        assertEquals(-1, selectedCar().getFloor());
        assertEquals(0xff123456, selectedCar().getUIColor());
    }

    /**
     * Clicking the car name in the action bar opens a popup whose content view is the car list.
     */
    private ListView openCars() {
        view(R.id.action_bar_textview_carname).performClick();
        shadowOf(getMainLooper()).idle();
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The footer row is the parent of its text view. Clicking the row opens the new-car dialog,
     * where the name is typed and then confirmed with OK.
     */
    private void addCar(ListView cars, String name) {
        ((View) cars.findViewById(R.id.car_list_footer_text).getParent()).performClick();
        Dialog newCar = dialog();
        ((EditText) newCar.findViewById(R.id.dialog_username_edittext)).setText(name);
        click(newCar, R.id.parkerdialog_ok_button);
    }

    private String shownCarName() {
        return ((TextView) view(R.id.action_bar_textview_carname)).getText().toString();
    }

    @Test
    public void createsSelectsAndDeletesCars() {
        start();
        // Even with an empty name, the dialog leaves exactly one saved car.
        addCar(openCars(), "");
        assertEquals(1, Settings.getSavedCars(context).size());

        addCar(openCars(), "Van");
        assertEquals("Van", shownCarName());
        assertEquals("Van", selectedCar().getName());

        ListView cars = openCars();
        // Selecting row 0 changes the name shown in the action bar to My car.
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        assertEquals("My car", shownCarName());

        cars = openCars();
        // Deletes row 1 after confirmation. One car is left, and the selection stays on My car.
        cars.getChildAt(1).findViewById(R.id.car_list_view_delete).performClick();
        click(dialog(), R.id.parkerdialog_ok_button);
        assertEquals(1, Settings.getSavedCars(context).size());
        assertEquals("My car", selectedCar().getName());
    }

    @Test
    public void deletingACarBeforeTheSelectedOneKeepsTheSelection() {
        start();
        addCar(openCars(), "Van");
        addCar(openCars(), "Bike");
        ListView cars = openCars();
        // Bike, added last, is selected. Because selectedCar looks cars up by index, this test
        // fails unless deleting row 1, which lies before Bike, also moves the stored selected
        // index down by one.
        cars.getChildAt(1).findViewById(R.id.car_list_view_delete).performClick();
        click(dialog(), R.id.parkerdialog_ok_button);

        assertEquals("Bike", selectedCar().getName());
        assertEquals("Bike", shownCarName());
    }

    @Test
    public void findCarWithoutAStoredPositionUnchecks() {
        // The check-in flag is set but no position is saved, so find my car has no place to lead
        // to.
        Car car = new Car("My car", Car.giveIdPlease());
        Settings.saveCar(context, car);
        Settings.putCheckInActive(context, car.getId(), true);
        start();
        view(R.id.main_search_car_button).performClick();
        // runToEndOfTasks also runs delayed tasks, which idle alone would leave pending.
        shadowOf(getMainLooper()).runToEndOfTasks();

        assertFalse(((MyCompoundButton) view(R.id.main_check_in_button)).isChecked());
        assertTrue(view(R.id.main_check_in_button).isEnabled());
        assertFalse(view(R.id.main_search_car_button).isEnabled());
        // No navigation screen is started; the screen returns to the unchecked state instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsOpenSettingsAndHelp() {
        start();
        view(R.id.action_bar_menu_imagebutton).performClick();
        shadowOf(getMainLooper()).idle();
        View options = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        options.findViewById(R.id.options_popup_settings_button).performClick();
        // Settings is opened for a result, so its intent is read from the activities started for a
        // result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreferencesMainActivity.class.getName(), settings.getComponent().getClassName());

        view(R.id.action_bar_menu_imagebutton).performClick();
        shadowOf(getMainLooper()).idle();
        // Help shows the same comment-field tutorial tip that the first run shows.
        options.findViewById(R.id.options_popup_help_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTipShown();
    }

    /**
     * Reads the content of the most recent popup and expects it to be the visible comment tip.
     */
    private void assertTipShown() {
        View tip = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(tip.isShown());
        TextView text = (TextView) tip.findViewById(R.id.tutorial_item_text);
        assertEquals(context.getString(R.string.tutorial_commentcar_text), text.getText().toString());
        // drawn in the car's highlight colour, which must not be transparent
        assertEquals(0xff, Color.alpha(text.getCurrentTextColor()));
    }

    @Test
    public void showsTheTutorialOnTheFirstRun() {
        // Clears the flag set in setUp so the first run's tutorial appears. The assertion then
        // shows the flag is set again once the tip has been shown.
        Settings.putIsTutorialShowed(context, false);
        start();
        assertTipShown();
        assertTrue(Settings.getIsTutorialShowed(context));
    }

    @Test
    public void asksToRateOrTellWhenParkedAfterFiveUses() {
        // Sets up a car with a stored position and four earlier uses. Opening the screen makes the
        // fifth, and the rate-or-tell dialog appears.
        Car car = new Car("My car", Car.giveIdPlease());
        Settings.saveCar(context, car);
        Location parked = new Location("gps");
        parked.setLatitude(52.5);
        parked.setLongitude(13.25);
        Settings.putCheckedLocation(context, parked, car.getId(), 0);
        for (int i = 0; i < 4; i++) {
            Settings.incUsesCount(context);
        }
        start();
        // OK on that dialog shares, through a chooser, a text ending in the market web link.
        click(dialog(), R.id.parkerdialog_ok_button);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.market_web_link)));

        // On the next start the dialog appears again. With the rate-bar flag set, its cancel
        // button opens the market link directly and clears the flag.
        Settings.putShowRateBottombar(context, true);
        start();
        click(dialog(), R.id.parkerdialog_cansel_button);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(context.getString(R.string.market_link)), market.getData());
        assertFalse(Settings.getShowRateBottombar(context));
    }

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        // Starts its own server, because this class has no rule for one; the former address is
        // restored in finally.
        WebStandIn standIn = new WebStandIn(0);
        String former = WebStandInRule.pointAt(standIn.getPort());
        final Throwable[] handedOn = new Throwable[1];
        // Installed before start, so the screen finds it as the existing handler and can pass the
        // crash on to it. This records the crash instead of letting it end the test run.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                handedOn[0] = throwable;
            }
        });
        try {
            start();
            // This thread has no handler of its own, so its uncaught exception goes to the default
            // handler, which start has replaced.
            Thread crashing = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("wheel came off");
                }
            });
            crashing.start();
            crashing.join();
            // Polls for up to about 5 s (250 tries at 20 ms), idling the main looper each time,
            // until the report request arrives.
            for (int i = 0; i < 250 && standIn.received.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }
            Map<String, String> report = standIn.received.get(0);
            assertEquals("/php/services/crash_report.php", report.get("path"));
            assertTrue(report.get("crash").contains("IllegalStateException: wheel came off"));
            assertEquals("com.norbevik", report.get("package"));
            // Then the crash goes on to the handler that was there before, which ends the process.
            assertEquals("wheel came off", handedOn[0].getMessage());
        } finally {
            // Clears the handler, stops the server and restores the address so that later tests
            // are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(null);
            standIn.stop();
            System.setProperty(ServerClient.SERVER_PROPERTY, former);
        }
    }
}
