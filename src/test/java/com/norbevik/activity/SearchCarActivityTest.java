/*
 * Runs SearchCarActivity under Robolectric with one saved car parked at 52.5, 13.4 and the device
 * opened 0.01° north of it at 52.51, 13.4, about 1112 m away. setUp() prepares the camera
 * parameters and the car, and open() starts the screen as its caller would. Helpers then drive the
 * environment: walkTo() feeds location fixes, route() runs the queued HttpService request and
 * polls until the map's line changes, turn() feeds sensor readings and showSurface() hands the
 * camera preview its surface. The class-wide LegacyGpsStatusLocationManager shadow turns GNSS
 * status callbacks into the legacy GpsStatus events the screen listens for, and the tests check
 * markers, camera, route, timer, bar layout, GPS text, the AR view, shared links, the radar and a
 * phone without a back camera.
 */
package com.norbevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norbevik.R;
import com.norbevik.WebStandInRule;
import com.norbevik.data.Car;
import com.norbevik.service.HttpService;
import com.norbevik.util.Settings;
import com.raldato.ui.layout.ARScreen;
import com.raldato.ui.layout.CameraView;
import com.raldato.ui.layout.RadarView;
import com.raldato.ui.marker.ARView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchCarActivityTest.LegacyGpsStatusLocationManager.class)
public class SearchCarActivityTest {

    /**
     * Android lets an app that targets an old SDK (this one targets 17) add GpsStatus listeners
     * and feeds them from the GNSS status; Robolectric's shadow refuses them above SDK 30.
     */
    @Implements(LocationManager.class)
    public static class LegacyGpsStatusLocationManager extends ShadowLocationManager {

        /**
         * Keeps the callback made for each legacy listener so that removeGpsStatusListener can
         * unregister that same object.
         */
        private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<>();

        @Implementation
        protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
            // Each GNSS callback is forwarded as the matching GPS_EVENT_* code; this is how
            // simulateGnssStatusFirstFix, simulateGnssStatusStopped and simulateGnssStatus in
            // showsTheGpsStatus reach the screen.
            GnssStatus.Callback callback = new GnssStatus.Callback() {
                @Override
                public void onStopped() {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                }
            };
            callbacks.put(listener, callback);
            // Runnable::run delivers each callback at once on the calling thread, so the status
            // text is already updated when the test asserts right after a simulated event, with no
            // looper idling.
            return registerGnssStatusCallback(Runnable::run, callback);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            // A listener that was never added finds no callback and is ignored.
            GnssStatus.Callback callback = callbacks.remove(listener);
            if (callback != null) {
                unregisterGnssStatusCallback(callback);
            }
        }
    }

    @ClassRule
    public static final WebStandInRule web = new WebStandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The car saved in setUp; open() passes it to the screen, and the shared-link test expects it
     * to stay at index 0.
     */
    private Car car;

    @Before
    public void setUp() {
        // Robolectric's camera has no view angles; a real one reports them. Its parameters outlive
        // a test, so every test sets the preview sizes too.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        // Widths 320 and 640 let switchesToTheCameraAndBack check that a 320-wide surface gets the
        // 320x240 preview.
        parameters.set("preview-size-values", "320x240,640x480");
        camera.release();
        car = new Car("Van", Car.giveIdPlease());
        Settings.saveCar(context, car);
        // The checked location is the car's spot; countsTheParkingTime expects the timer to read
        // 0:10:ss, which fits 600 as a count of seconds.
        Settings.putCheckedLocation(context, fix(52.5, 13.4), car.getId(), 600);
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The time matters because the GPS status test treats a fix as fresh only for a short
        // while after it.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void walkTo(double lat, double lng) {
        shadowOf(locationManager()).simulateLocation(fix(lat, lng));
        // Idling runs what the location update posted to the main thread, such as a new route
        // request, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As ParkMeActivity starts it, once it has a fix of the device. */
    private SearchCarActivity open() {
        Location device = fix(52.51, 13.4);
        // The fix is simulated before the screen starts, so the location manager already holds it
        // as the last known location when the activity asks.
        shadowOf(locationManager()).simulateLocation(device);
        Intent intent = new Intent(context, SearchCarActivity.class);
        intent.putExtra("EXTRA_CURRENT_CAR", car);
        intent.putExtra("EXTRA_DEVICE_LOCATION", device);
        return Robolectric.buildActivity(SearchCarActivity.class, intent).setup().get();
    }

    private static GoogleMap map(SearchCarActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.search_car_map_fragment)).getMap();
    }

    private static String text(SearchCarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search: it returns the view itself if it matches, otherwise the first
     * match among its children in order, or null when none does.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheCarAndTheUser() {
        List<Marker> markers = map(open()).getMarkers();
        // The car's marker comes first and the user's second; the car's latitude is checked to
        // 1e-4, the user's to 1e-6.
        assertEquals(2, markers.size());
        assertEquals(52.5, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(52.51, markers.get(1).getPosition().latitude, 1e-6);
    }

    /** Runs the route request the screen sent, as the system runs HttpService, and waits for its line. */
    private static List<LatLng> route(GoogleMap map) throws InterruptedException {
        // getNextStartedService removes the request from Robolectric's queue, so each call to
        // route() uses up exactly one started service.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The points already drawn are kept so the wait below can tell a new line from the old
        // one; null means no line yet.
        List<LatLng> before = map.getPolylines().isEmpty() ? null : map.getPolylines().get(0).getPoints();
        // The reply only reaches the map once posted work runs on the main looper, hence the loop
        // that follows.
        Robolectric.buildService(HttpService.class, request).create().startCommand(0, 1);
        // Polls up to 500 rounds of 20 ms, about 10 s, idling the main looper each round, until a
        // first line appears or its points differ from before; if neither happens, get(0) below
        // throws or returns the old line.
        for (int i = 0; i < 500 && (map.getPolylines().isEmpty() || map.getPolylines().get(0).getPoints().equals(before)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map.getPolylines().get(0).getPoints();
    }

    @Test
    public void drawsTheRouteAndANewOneAfterAWalk() throws InterruptedException {
        SearchCarActivity activity = open();
        // The route runs from the user at 52.51 to the car at 52.5.
        List<LatLng> route = route(map(activity));
        assertEquals(52.51, route.get(0).latitude, 1e-6);
        assertEquals(52.5, route.get(route.size() - 1).latitude, 1e-6);
        // 20 m is not far enough for a new route; 200 m is.
        walkTo(52.5098, 13.4);
        // No started service means the short walk sent no route request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        walkTo(52.508, 13.4);
        // The new route starts where the user walked to, 52.508.
        assertEquals(52.508, route(map(activity)).get(0).latitude, 1e-6);
    }

    /** The parking timer ticks on a timer thread; waits until it has shown a time. */
    private static void waitForTheTimer(SearchCarActivity activity) throws InterruptedException {
        // Up to 100 rounds, about 2 s, that both advance the looper clock and sleep in real time:
        // the timer thread needs real time to pass, and what it hands to the main thread needs the
        // looper idled.
        for (int i = 0; i < 100 && text(activity, R.id.action_bar_textview_locatortimer).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void countsTheParkingTime() throws InterruptedException {
        SearchCarActivity activity = open();
        waitForTheTimer(activity);
        // 0:10 follows from the 600 stored in setUp; the seconds are left free because the timer
        // may already have ticked.
        assertTrue(text(activity, R.id.action_bar_textview_locatortimer).matches("0:10:\\d\\d"));
    }

    /**
     * Robolectric's default screen is 320 dp wide, which is the width this layout check runs at.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarShowsTitleParkingTimeAndGpsStatusWithoutOverlapAt320dp() throws InterruptedException {
        SearchCarActivity activity = open();
        waitForTheTimer(activity);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.action_bar_layout);
        // The first click leaves the default camera view for the map and the second returns, so
        // the titles come in this order.
        for (String title : new String[] { "Map", "Camera view" }) {
            activity.findViewById(R.id.search_car_activity_switch_view_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title, text(activity, R.id.action_bar_textview_appname));
            List<Rect> shown = new ArrayList<>();
            for (int i = 0; i < bar.getChildCount(); i++) {
                View child = bar.getChildAt(i);
                // Hidden and gone children take no space on screen, so only visible ones are
                // checked and counted.
                if (child.getVisibility() != View.VISIBLE)
                    continue;
                // Rect.intersects needs a positive overlap, so children that merely share an edge
                // pass.
                Rect bounds = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                for (Rect other : shown)
                    assertFalse(title + ": " + bounds + " overlaps " + other, Rect.intersects(bounds, other));
                shown.add(bounds);
            }
            // Exactly eight children must be visible in both views.
            assertEquals(8, shown.size());
        }
    }

    @Test
    public void showsTheGpsStatus() {
        SearchCarActivity activity = open();
        ShadowLocationManager gps = shadowOf(locationManager());
        // simulateGnssStatusFirstFix and simulateGnssStatusStopped reach the screen through
        // LegacyGpsStatusLocationManager as GPS_EVENT_FIRST_FIX and GPS_EVENT_STOPPED.
        gps.simulateGnssStatusFirstFix(1000);
        assertEquals("GPS OK", text(activity, R.id.action_bar_gpsstatus_text));
        gps.simulateGnssStatusStopped();
        assertEquals("GPS off", text(activity, R.id.action_bar_gpsstatus_text));
        // Satellites in view: OK while the last fix is under 3 s old.
        walkTo(52.51, 13.4);
        gps.simulateGnssStatus(new GnssStatus.Builder().build());
        assertEquals("GPS OK", text(activity, R.id.action_bar_gpsstatus_text));
        // Moving the looper clock 4 s ahead makes the last fix older than the limit, so the same
        // satellite report now reads as searching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        gps.simulateGnssStatus(new GnssStatus.Builder().build());
        assertEquals("Searching", text(activity, R.id.action_bar_gpsstatus_text));
    }

    @Test
    public void zoomsAndShowsBoth() {
        SearchCarActivity activity = open();
        GoogleMap map = map(activity);
        // both is the zoom that fits car and user together, set when the screen opens.
        float both = map.getCameraPosition().zoom;
        activity.findViewById(R.id.button_zoom_in).performClick();
        // Each zoom button moves exactly one level: in once gives +1, then out twice gives -1.
        assertEquals(both + 1, map.getCameraPosition().zoom, 1e-3);
        activity.findViewById(R.id.button_zoom_out).performClick();
        activity.findViewById(R.id.button_zoom_out).performClick();
        assertEquals(both - 1, map.getCameraPosition().zoom, 1e-3);
        activity.findViewById(R.id.button_checked_navigator).performClick();
        assertEquals(both, map.getCameraPosition().zoom, 1e-3);
        // 52.505 is the midpoint of the car at 52.5 and the user at 52.51.
        assertEquals(52.505, map.getCameraPosition().target.latitude, 1e-3);
    }

    /** The phone held upright; the compass reading gives the heading. */
    private static void turn(SensorManager sensors, Sensor compass, Sensor accelerometer, float[] field) {
        // The screen smooths the readings over many of them.
        for (int i = 0; i < 300; i++) {
            // The accelerometer reading of 9.8 on y puts gravity along the device's long axis,
            // which is the upright pose; only the compass values change the heading.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(compass).setValues(field).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { 0, 9.8f, 0 }).build());
        }
    }

    /** The system makes the camera preview's surface. */
    private static CameraView showSurface(SearchCarActivity activity) {
        // The preview is found by type anywhere in the window, not by id.
        CameraView cameraView = find(activity.getWindow().getDecorView(), CameraView.class);
        FakeSurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Robolectric makes no surface itself, so every registered callback is told one
            // exists, then that it is 320 by 470, the size the tap test draws and touches.
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        return cameraView;
    }

    @Test
    public void switchesToTheCameraAndBack() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before open() so the screen finds them when it subscribes.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(compass);
        SearchCarActivity activity = open();
        CameraView cameraView = showSurface(activity);
        View toggle = activity.findViewById(R.id.search_car_activity_switch_view_button);
        // The camera view comes first by default.
        toggle.performClick();
        assertEquals("Map", text(activity, R.id.action_bar_textview_appname));
        // Leaving the camera view must stop the preview, and returning must restart it.
        assertFalse(shadowOf(cameraView.getCamera()).isPreviewing());

        toggle.performClick();
        assertEquals("Camera view", text(activity, R.id.action_bar_textview_appname));
        assertTrue(shadowOf(cameraView.getCamera()).isPreviewing());
        // Of the sizes set in setUp, 320x240 and 640x480, the 320-wide surface gets the 320 one.
        assertEquals(320, cameraView.getCamera().getParameters().getPreviewSize().width);
        assertTrue(find(activity.getWindow().getDecorView(), RadarView.class).isShown());
        // Held upright facing south-west, then south: the car is 1112 m to the south.
        ARScreen screen = find(activity.getWindow().getDecorView(), ARScreen.class);
        // Children 3 and 4 of the AR screen's parent are taken as the right and left arrows, so
        // any change to that layout's order must be mirrored here.
        View rightArrow = ((ViewGroup) screen.getParent()).getChildAt(3);
        View leftArrow = ((ViewGroup) screen.getParent()).getChildAt(4);
        // Facing south-west the car lies to the left, so only the left arrow shows; facing south
        // it is ahead, and the left arrow goes.
        turn(sensors, compass, accelerometer, new float[] { 14, -40, 14 });
        assertEquals(View.VISIBLE, leftArrow.getVisibility());
        assertEquals(View.GONE, rightArrow.getVisibility());
        turn(sensors, compass, accelerometer, new float[] { 0, -40, 20 });
        assertEquals(View.GONE, leftArrow.getVisibility());
        // The display draws the frame; the marker is then in the middle.
        screen.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // (160, 230) is near the centre of the 320 by 470 frame, where the car's marker sits after
        // facing south.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 230, 0));
        // 1112 m divided by 0.3048 m per foot is about 3648 ft, the car's distance shown in feet.
        assertEquals("3648 ft", ShadowToast.getTextOfLatestToast());
    }

    /**
     * At 240 dp both listed preview widths, 480 and 640, are wider than the screen, so the smaller
     * one must be chosen.
     */
    @Test
    @Config(qualifiers = "w240dp")
    public void aScreenNarrowerThanEveryPreviewGetsTheSmallest() {
        Camera camera = Camera.open();
        // Overrides the sizes setUp wrote; the camera's parameters persist, so the screen opened
        // next reads these.
        camera.getParameters().set("preview-size-values", "480x320,640x480");
        camera.release();
        SearchCarActivity activity = open();
        assertEquals(480, showSurface(activity).getCamera().getParameters().getPreviewSize().width);
    }

    @Test
    public void opensASharedLinkAsANewCar() {
        // %28 and %29 encode the brackets around the car's name that follows the coordinates.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=&q=48.1,17.2%28Blue+car%29"), context, SearchCarActivity.class);
        SearchCarActivity activity = Robolectric.buildActivity(SearchCarActivity.class, intent).setup().get();
        assertEquals("The shared car position was saved.", ShadowToast.getTextOfLatestToast());
        // Index 1, because the car saved in setUp stays at index 0.
        Car shared = Settings.getSavedCars(context).get(1);
        assertEquals("Blue car", shared.getName());
        assertTrue(Settings.getCheckInActive(context, shared.getId()));
        assertEquals(17.2, Settings.getCheckedLocation(context, shared.getId()).getLongitude(), 1e-4);
        // The shared car's marker comes first on the map.
        assertEquals(48.1, map(activity).getMarkers().get(0).getPosition().latitude, 1e-4);
    }

    @Test
    public void aLinkWithoutAPlaceAndNoParkedCarCloses() {
        // Clearing Settings removes the car saved in setUp, leaving no parked car to fall back on.
        Settings.clear(context);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=&q=Berlin"),
                context, SearchCarActivity.class);
        // Only create() runs, because the screen gives up in onCreate; the test checks the toast
        // and that it is finishing.
        SearchCarActivity activity = Robolectric.buildActivity(SearchCarActivity.class, intent).create().get();
        assertEquals("Could not read a position from this link.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRadarPutsACarOutOfRangeToTheWestAtTheSameHeightAsOneToTheEast() {
        RadarView radar = find(open().getWindow().getDecorView(), RadarView.class);
        final List<Float> tops = new ArrayList<>();
        // A Canvas that draws nothing and records the top of each bitmap drawn, one per point.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                tops.add(top);
            }
        };
        // 500 m away, beyond the 200 m range, to the south-east and to the south-west.
        for (int x : new int[] { 300, -300 }) {
            // x = ±300 and z = 400 put each car sqrt(300² + 400²) = 500 from the user, mirror
            // images across the north-south line.
            ARView car = new ARView(context);
            car.x = x;
            car.z = 400;
            radar.drawPoint(canvas, car);
        }
        // The two tops must agree within half a pixel.
        assertEquals(tops.get(0), tops.get(1), 0.5f);
    }

    /** As Android's Camera.open(), which gives null when the device lists no back-facing camera. */
    @Implements(Camera.class)
    public static class FrontCameraOnly extends ShadowCamera {

        /**
         * Returns null as soon as any camera is listed, so setUp's Camera.open(), which runs
         * before the test adds its front camera, still gets one, while the screen's own call gets
         * null.
         */
        @Implementation
        protected static Camera open() {
            // Robolectric lists no camera unless a test adds one.
            return Camera.getNumberOfCameras() > 0 ? null : ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = FrontCameraOnly.class)
    public void opensOnAPhoneWithoutABackCamera() {
        // A single front-facing camera is listed at id 0, and the screen must still open and show
        // both markers.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        try {
            assertEquals(2, map(open()).getMarkers().size());
        } finally {
            // Camera info is added through a static call, so it is cleared even if the assertion
            // fails, and later tests again see no cameras.
            ShadowCamera.clearCameraInfo();
        }
    }
}
