/*
 * Drives the parking search screen under Robolectric. The app's background executor is swapped for
 * a deque that the test drains on demand, GPS fixes are simulated at Union Square, and a Geocoder
 * shadow answers address searches from a static list. Each test opens the screen through
 * openAtUnionSquare and lets some or all of the queued provider requests run with answer or
 * answerAll. It then checks markers, camera, panels and started intents. Map taps and marker picks
 * are dispatched as MotionEvents on the map view, so the map's own hit testing decides what gets
 * picked.
 */
package com.norbevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.norbevik.R;
import com.norbevik.WebStandInRule;
import com.norbevik.data.Parking;
import com.norbevik.data.TapCircle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The parking search screen against the web stand-in. The app's background tasks are held and
 * then run newest first on one worker thread, so the providers answer in a fixed order (SFpark,
 * ParkWhiz, Yelp, Foursquare, Google): the last answer's marker lies on top where several share a
 * point. Priced markers need the native nine-patch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SearchParkingActivityTest.ShadowFoundAddresses.class)
public class SearchParkingActivityTest {

    /** The blocking Geocoder search of SDK 35, which Robolectric's ShadowGeocoder does not reach: answers hits. */
    @Implements(Geocoder.class)
    public static class ShadowFoundAddresses {
        /**
         * Static because Robolectric creates the shadow for each Geocoder itself; tests assign a
         * new list before searching, and the value stays set for the tests that follow.
         */
        static List<Address> hits = new ArrayList<Address>();

        /**
         * Ignores the name, the result limit and the bounding box and hands the listener the whole
         * list at once on the calling thread, so a search has its answer by the time search() has
         * idled the looper.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double south, double west, double north, double east,
                Geocoder.GeocodeListener listener) {
            listener.onGeocode(hits);
        }
    }

    /**
     * Where every simulated fix puts the user, and the camera target expected whenever the map
     * follows the user.
     */
    private static final LatLng UNION_SQUARE = new LatLng(37.78795, -122.4075);
    /** Within 1 km of Union Square: all five providers find it. */
    private static final LatLng SUTTER_STOCKTON = new LatLng(37.7897, -122.4070);
    /** 1.16 km from Union Square: only Yelp and ParkWhiz (a mile) find it. */
    private static final LatLng EMBARCADERO = new LatLng(37.7947, -122.3975);
    /**
     * One local web server for the whole class; the page URL checked for a Yelp parking carries
     * its port.
     */
    @ClassRule
    public static final WebStandInRule web = new WebStandInRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A blocking deque, since the worker thread in answer polls it while tasks may still be
     * submitted.
     */
    private final Deque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
    private ActivityController<SearchParkingActivity_> controller;
    private SearchParkingActivity_ activity;

    @Before
    public void openAtUnionSquare() {
        // push adds each submitted task at the head and answer polls from the head, so the last
        // submitted runs first; nothing runs until a test calls answer.
        BackgroundExecutor.setExecutor(tasks::push);
        // GPS is enabled before the activity is built, so the provider is already on when setup
        // runs.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
                LocationManager.GPS_PROVIDER, true);
        // A fix before setup leaves Union Square as the GPS provider's latest location when the
        // activity first starts.
        fix();
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(SearchParkingActivity_.class).setup();
        activity = controller.get();
        // the next fix centres the map on the user
        fix();
    }

    @After
    public void restoreExecutor() {
        // The executor is static state of the annotations library; leaving the push lambda in
        // place would queue tasks of later tests, in other classes too, where nothing drains them.
        BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Simulates one current GPS fix at Union Square with 10 m accuracy and runs the main-looper
     * work it triggers.
     */
    private void fix() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(UNION_SQUARE.latitude);
        here.setLongitude(UNION_SQUARE.longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
    }

    /**
     * Runs the main looper until no task due now is left; the tests call it after each input so
     * posted UI updates are visible to the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs up to count held background tasks (the web requests and their merging), then the UI work they posted. */
    private void answer(int count) throws InterruptedException {
        // The tasks run on their own thread rather than the test thread, as under a real executor,
        // while the test thread waits.
        Thread worker = new Thread(() -> {
            Runnable task;
            // Stops after count tasks or when the deque is empty; any task pushed while the loop
            // runs goes to the head and is polled next, ahead of older ones.
            for (int i = 0; i < count && (task = tasks.poll()) != null; i++) {
                task.run();
            }
        });
        worker.start();
        // Waits at most 20 seconds; idle then delivers the UI work the tasks posted to the main
        // looper.
        worker.join(20000);
        idle();
    }

    private void answerAll() throws InterruptedException {
        // Integer.MAX_VALUE as count means running until the deque is empty.
        answer(Integer.MAX_VALUE);
    }

    private GoogleMap map() {
        return activity.mapFragment.getInitializedMap();
    }

    /**
     * Counts by exact LatLng equality, so only markers placed on precisely that coordinate count,
     * and each provider's marker at one garage counts once.
     */
    private int markersAt(LatLng point) {
        int count = 0;
        for (Marker marker : map().getMarkers()) {
            if (marker.getPosition().equals(point)) {
                count++;
            }
        }
        return count;
    }

    /** A finger tap on the map at x, y. */
    private void tapMap(float x, float y) {
        View area = activity.mapFragment.getView();
        long now = SystemClock.uptimeMillis();
        // Down and up share coordinates and lie 80 ms apart, below Android's long-press timeout,
        // so the map sees a tap.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The user pans the map to the parking and taps its marker. */
    private void tapParking(LatLng parking) {
        // Moving the camera onto the parking puts its marker under the view centre, where the tap
        // lands.
        map().animateCamera(CameraUpdateFactory.newLatLng(parking));
        View area = activity.mapFragment.getView();
        tapMap(area.getWidth() / 2f, area.getHeight() / 2f);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void search(String address) {
        EditText field = activity.findViewById(R.id.action_bar_edittext_search);
        // The field gets focus first, then the search action is sent as the keyboard's search key
        // would send it, which runs the activity's editor-action listener.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(address);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Builds a US-locale hit; the choice dialog lists it as admin area then feature name, for
     * example "California, Lombard St".
     */
    private static Address address(String name, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAdminArea("California");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Each call pops one recorded start, so consecutive calls return the started intents in order.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensWithTheParkingsOfAllFiveProvidersAroundTheUser() throws Exception {
        // One queued request per provider, none run yet.
        assertEquals(5, tasks.size());
        answer(1);
        // With one of five answered the progress bar is still shown; it goes away only after all
        // have answered.
        assertEquals(View.VISIBLE, visibility(R.id.search_parking_progressbar));
        answerAll();
        assertEquals(View.GONE, visibility(R.id.search_parking_progressbar));
        // 7 parkings within 1 km for Google, Foursquare and SFpark, 11 within a mile for Yelp and ParkWhiz, and the user
        assertEquals(7 * 3 + 11 * 2 + 1, map().getMarkers().size());
        assertEquals(5, markersAt(SUTTER_STOCKTON));
        assertEquals(2, markersAt(EMBARCADERO));
        // The Yelp logo shows while search results are on the map; cancel hides it again.
        assertEquals(View.VISIBLE, visibility(R.id.search_parking_yelplogo));
        // The search does not move the map away from the user.
        assertEquals(UNION_SQUARE, map().getCameraPosition().target);
    }

    @Test
    public void aTapOnTheMapSearchesThereAndDropsTheParkingsAlreadyShown() throws Exception {
        answerAll();
        // the bottom right corner: 1.2 km from Ballpark Lot A, which the first search (a mile) missed
        View area = activity.mapFragment.getView();
        // A tap re-centres the camera on the tapped point, which becomes the next search centre.
        tapMap(area.getWidth() - 1, area.getHeight() - 1);
        LatLng tapped = map().getCameraPosition().target;
        assertEquals(37.7800, tapped.latitude, 1e-3);
        assertEquals(-122.4007, tapped.longitude, 1e-3);
        answerAll();
        // Two providers report Ballpark Lot A, hence two markers.
        assertEquals(2, markersAt(new LatLng(37.7760, -122.3880)));
        // the second search's other parkings lie within 20 m of markers already shown
        assertEquals(5, markersAt(SUTTER_STOCKTON));
        // 44 markers from the first search plus the 2 Ballpark markers give 46, so no copy of an
        // already shown parking was added.
        assertEquals(7 * 3 + 11 * 2 + 1 + 2, map().getMarkers().size());
    }

    @Test
    public void aDuplicateOfHigherPriorityTakesTheOldOnesPlaceInTheSavedSearch() throws Exception {
        answerAll();
        // 0.83 km east: Google and Foursquare now find Embarcadero, held by Yelp and ParkWhiz in the first circle
        tapMap(300, activity.mapFragment.getView().getHeight() / 2f);
        answerAll();
        // The marker count stays at 2, so the new copies take the old ones' place instead of
        // adding markers.
        assertEquals(2, markersAt(EMBARCADERO));
        Bundle saved = new Bundle();
        // The search is saved as a serializable State under "state"; its tapList holds one
        // TapCircle per search, the first search at index 0.
        controller.saveInstanceState(saved);
        List<TapCircle> circles = ((SearchParkingActivity.State) saved.getSerializable("state")).tapList;
        List<Integer> first = new ArrayList<Integer>(), second = new ArrayList<Integer>();
        for (Parking parking : circles.get(0).getParkingList()) {
            if (parking.getLocation().equals(EMBARCADERO)) {
                first.add(parking.getProvider());
            }
        }
        for (Parking parking : circles.get(1).getParkingList()) {
            if (parking.getLocation().equals(EMBARCADERO)) {
                second.add(parking.getProvider());
            }
        }
        // The first circle no longer holds Embarcadero: the first search's Yelp and ParkWhiz
        // entries are gone from it.
        assertEquals(Arrays.asList(), first);
        // The second circle holds provider 1 then 0, the codes ParsersTest gives Foursquare and
        // Google.
        assertEquals(Arrays.asList(1, 0), second);
    }

    @Test
    public void anAddressWithOneHitIsSearchedAndSeveralOfferAChoice() throws Exception {
        answerAll();
        // With a single hit the search goes straight there, without a dialog.
        ShadowFoundAddresses.hits = Arrays.asList(address("1250 Clay St", 37.8040, -122.2750));
        search("1250 Clay St, Oakland");
        assertEquals(new LatLng(37.8040, -122.2750), map().getCameraPosition().target);
        answerAll();
        // None of the Union Square results remain; the Oakland search's five providers share one
        // point near the address.
        assertEquals(0, markersAt(SUTTER_STOCKTON));
        assertEquals(5, markersAt(new LatLng(37.8025, -122.2770)));

        // With two hits the activity asks which one instead of moving.
        ShadowFoundAddresses.hits = Arrays.asList(address("Market St", 37.7900, -122.4000),
                address("Lombard St", 37.7998, -122.4350));
        search("St");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("California, Lombard St", choice.getListView().getAdapter().getItem(1).toString());
        // Picking the second entry moves the camera there and starts a search around it.
        shadowOf(choice.getListView()).performItemClick(1);
        idle();
        assertEquals(new LatLng(37.7998, -122.4350), map().getCameraPosition().target);
        answerAll();
        assertEquals(5, markersAt(new LatLng(37.7998, -122.4350)));
    }

    @Test
    public void anAddressTheGeocoderDoesNotFindOnlySaysSo() throws Exception {
        answerAll();
        ShadowFoundAddresses.hits = new ArrayList<Address>();
        search("Nowhere Lane 99");
        // No hit shows only the empty-search toast.
        assertEquals(context.getString(R.string.search_parking_search_empty_toast), ShadowToast.getTextOfLatestToast());
        // No web request was queued, and the old markers stay.
        assertTrue(tasks.isEmpty());
        assertEquals(5, markersAt(SUTTER_STOCKTON));
    }

    @Test
    public void cancelClearsTheSearchAndReturnsToTheUser() throws Exception {
        answerAll();
        // A parking is picked and text typed, so cancel has both a panel and a query to clear.
        tapParking(SUTTER_STOCKTON);
        EditText field = activity.findViewById(R.id.action_bar_edittext_search);
        field.setText("Market St");
        activity.findViewById(R.id.action_bar_cancel_button).performClick();
        idle();
        assertEquals("", field.getText().toString());
        // Only the user's marker is left.
        assertEquals(1, map().getMarkers().size());
        assertEquals(View.GONE, visibility(R.id.search_parking_yelplogo));
        assertEquals(View.GONE, visibility(R.id.search_parking_parking_info));
        assertEquals(UNION_SQUARE, map().getCameraPosition().target);
    }

    @Test
    public void theZoomButtonsZoomInAndOut() {
        // One step in gives 16, so the map opens at zoom 15; two steps out from 16 give 14.
        activity.findViewById(R.id.button_zoom_in).performClick();
        assertEquals(16f, map().getCameraPosition().zoom, 0);
        activity.findViewById(R.id.button_zoom_out).performClick();
        activity.findViewById(R.id.button_zoom_out).performClick();
        assertEquals(14f, map().getCameraPosition().zoom, 0);
    }

    @Test
    public void aPickedMarkerShowsItsProvidersDetailsAndATapRoutesThere() throws Exception {
        answerAll();
        tapParking(SUTTER_STOCKTON);
        // The info panel shows the details of the provider whose marker was picked; its phone row
        // stays hidden for this garage.
        assertEquals(View.VISIBLE, visibility(R.id.search_parking_parking_info));
        assertEquals("Sutter-Stockton Garage", text(R.id.parking_info_name_textview));
        assertEquals("444 Stockton St", text(R.id.parking_info_address_textview));
        assertEquals("Rating 4.5", text(R.id.parking_info_extra_textview));
        assertEquals(View.GONE, visibility(R.id.parking_info_phone_layout));

        // With route-by-app at its default, a tap on the panel queues a direction request, and
        // answerAll runs it so a polyline is drawn.
        activity.findViewById(R.id.search_parking_parking_info).performClick();
        answerAll();
        List<LatLng> route = map().getPolylines().get(0).getPoints();
        assertEquals(37.788, route.get(0).latitude, 1e-6);
        assertEquals(-122.407, route.get(0).longitude, 1e-6);
        assertEquals(37.79, route.get(route.size() - 1).latitude, 1e-6);
        assertEquals(-122.407, route.get(route.size() - 1).longitude, 1e-6);
    }

    @Test
    public void withRouteByAppOffTheMapsAppRoutes() throws Exception {
        // commit writes synchronously; the setting changes after setup, so it takes effect here
        // only because it is read when the route is asked for.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preferences_location_parkingroute_key), false).commit();
        answerAll();
        tapParking(SUTTER_STOCKTON);
        activity.findViewById(R.id.search_parking_parking_info).performClick();
        answerAll();
        // The route goes to the maps app: saddr is the user's 37.78795, -122.4075 written as
        // 37.788, -122.407, and daddr is Sutter-Stockton's 37.7897, -122.4070 as 37.79, -122.407.
        Intent maps = nextStarted();
        assertEquals("http://maps.google.com/maps?saddr=37.788,-122.407&daddr=37.79,-122.407", maps.getDataString());
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
        assertTrue(map().getPolylines().isEmpty());
    }

    @Test
    public void aYelpParkingOpensItsPageAndItsPhoneButtonDials() throws Exception {
        answerAll();
        // Yelp answers after ParkWhiz, so its marker lies on top at Embarcadero and is the one
        // picked.
        tapParking(EMBARCADERO);
        assertEquals("4 Embarcadero Center", text(R.id.parking_info_address_textview));
        assertEquals("Rating 3.5, 890 reviews", text(R.id.parking_info_extra_textview));
        // For a Yelp parking the panel opens the business page from the local web server instead
        // of routing, so no task is queued.
        activity.findViewById(R.id.search_parking_parking_info).performClick();
        assertEquals("http://127.0.0.1:" + web.standIn.getPort() + "/biz/8", nextStarted().getDataString());
        assertTrue(tasks.isEmpty());

        // The phone button starts a dial intent with the parking's number; it does not place a
        // call.
        activity.findViewById(R.id.parking_info_phone_button).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4155550108", dial.getDataString());
    }

    @Test
    public void theYelpLogoOpensYelp() throws Exception {
        answerAll();
        // The logo opens Yelp's site in a view intent.
        activity.findViewById(R.id.search_parking_yelplogo).performClick();
        Intent yelp = nextStarted();
        assertEquals(Intent.ACTION_VIEW, yelp.getAction());
        assertEquals("http://www.yelp.com", yelp.getDataString());
    }

    @Test
    public void theSearchSurvivesARotation() throws Exception {
        answerAll();
        // recreate destroys the activity and builds a new one from the saved state, so the
        // activity reference must be read again.
        controller.recreate();
        activity = controller.get();
        idle();
        // The restored search comes back without any new web request, with all 44 markers, and
        // they can still be picked.
        assertTrue(tasks.isEmpty());
        assertEquals(7 * 3 + 11 * 2 + 1, map().getMarkers().size());
        tapParking(SUTTER_STOCKTON);
        assertEquals("Sutter-Stockton Garage", text(R.id.parking_info_name_textview));
    }
}
