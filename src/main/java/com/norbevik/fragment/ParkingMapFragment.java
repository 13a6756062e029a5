/*
 * Shows parking results, the user's position and one route on a map, and reports taps to the host
 * activity. The map is fetched lazily on resume, and every other method does nothing until it
 * exists. The parkings map ties each Parking to its current marker; drawParkerMarker is the one
 * place markers are created, removing the old marker first, and the icon it builds depends on
 * selectedParking. Marker clicks toggle selectedParking and redraw the affected markers. Callers
 * add parkings with addParking or addParkingList, update the position with setCurrentLocation and
 * draw a route with setDirection.
 */
package com.norbevik.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norbevik.R;
import com.norbevik.data.Parking;
import com.norbevik.util.FontUtil;
import com.norbevik.util.LocationUtil;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingMapFragment extends SupportMapFragment {
    private final static String TAG = ParkingMapFragment.class.getSimpleName();

    /**
     * Null until setUpMapIfNeeded gets a map; public methods check it before drawing.
     */
    private GoogleMap map;

    /**
     * Each parking's live marker. Lookups use Parking's equals and hashCode, and drawParkerMarker
     * replaces the value on every redraw.
     */
    protected HashMap<Parking, Marker> parkings = new HashMap<Parking, Marker>();

    /**
     * The marker for the user's position; null until the first location arrives, which is also the
     * only time the camera moves to it.
     */
    protected Marker currentLocation;

    /**
     * The parking whose marker shows the pressed icon, or null; getParkingIcon reads it, so it
     * must be set before a marker is redrawn.
     */
    protected Parking selectedParking;

    /**
     * The route drawn by setDirection; only one route is on the map at a time.
     */
    protected Polyline direction;

    /**
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the markers, selection and map
        // fields are kept when the activity is recreated.
        setRetainInstance(true);
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // getMap can return null before the map is ready, so setup is retried on every resume
        // until it succeeds.
        setUpMapIfNeeded();
    }

    /**
     * set map type and ui settings
     */
    private void initMapView() {
        // The map type comes from the user's setting; zoom controls and the compass are turned
        // off.
        if (Settings.getUseSattelite(getActivity())) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
    }

    /**
     * set marker and map click listeners
     */
    private void initListener() {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers not in parkings, such as the current-location marker, give null and are
                // ignored.
                Parking parking = getParkingByMarker(marker);
                if (parking != null) {
                    if (direction != null) {
                        // Any tap on a parking marker clears the drawn route.
                        direction.remove();
                    }
                    // Tapping the selected parking deselects it; the callback gets false.
                    if (parking.equals(selectedParking)) {
                        selectedParking = null;
                        Activity activity = getActivity();
                        if (activity instanceof MapActivityCallback) {
                            ((MapActivityCallback) activity).onMarkerClick(parking, false);
                        }
                    } else {
                        // The previous selection is redrawn after selectedParking changes, so it
                        // goes back to the unselected icon.
                        Parking previousParking = selectedParking;
                        selectedParking = parking;
                        drawParkerMarker(previousParking);

                        Activity activity = getActivity();
                        if (activity instanceof MapActivityCallback) {
                            ((MapActivityCallback) activity).onMarkerClick(parking, true);
                        }
                    }
                    // Redraws the tapped parking last, so its icon matches the new state: pressed
                    // when just selected, normal when just deselected.
                    drawParkerMarker(parking);
                }
                // Returning false lets the map do its default marker behaviour as well, moving the
                // camera and showing the info window.
                return false;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng location) {
                // Centers the camera on the tapped point before telling the activity.
                map.animateCamera(CameraUpdateFactory.newLatLng(location));
                Activity activity = getActivity();
                if (activity instanceof MapActivityCallback) {
                    ((MapActivityCallback) activity).onMapClick(location);
                }
            }
        });
    }

    public void setCurrentLocation(Location userLocation) {
        // Does nothing without a location, an attached activity or a ready map.
        if (userLocation != null && getActivity() != null && map != null) {
            if (currentLocation != null) {
                currentLocation.remove();
                // Later fixes replace the marker but leave the camera where the user put it.
                currentLocation = map.addMarker(new MarkerOptions().position(LocationUtil.locationToLatLng(userLocation))
                        .icon(getUserIcon()));
            } else {
                currentLocation = map.addMarker(new MarkerOptions().position(LocationUtil.locationToLatLng(userLocation))
                        .icon(getUserIcon()));
                // Only the first fix zooms the camera to the user, at SHOW_LOCATION_ZOOM.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.getPosition(), ParkerConstants.SHOW_LOCATION_ZOOM));
            }
        }
    }

    /**
     * @return number of parking marker
     */
    public int getParkingCount() {
        // Counts entries in parkings, which gains an entry only when a marker was drawn with a map
        // and an activity present.
        return parkings.size();
    }

    /**
     * adds new parking on map
     * 
     * @param parking
     */
    public void addParking(Parking parking) {
        if (parking != null) {
            drawParkerMarker(parking);
        }
    }

    /**
     * adds parking list on map
     * 
     * @param parking list
     */
    public void addParkingList(List<Parking> parking) {
        // The list itself must not be null; null items are skipped by addParking.
        for (Parking item : parking) {
            addParking(item);
        }
    }

    /**
     * initialize map if it null
     */
    private void setUpMapIfNeeded() {
        // Init and listeners run once, on the first resume that gets a non-null map.
        if (map == null) {
            map = getMap();
            if (map != null) {
                initMapView();
                initListener();
            }
        }
    }

    /**
     * Removes every parking marker and the route; selectedParking and the user marker are left as
     * they are.
     */
    public void clearAllParking() {
        for (Marker marker : parkings.values()) {
            marker.remove();
        }
        parkings.clear();
        if (direction != null) {
            direction.remove();
        }
    }

    private BitmapDescriptor getParkingIcon(Parking parking) {
        String price = "";
        Bitmap bitmap;
        // Four icons: priced or not, times selected or not. A price counts only when it is
        // non-null and non-zero, and only its integer part is shown, so 3.75 appears as 3.
        if (parking.getPrice() != null && parking.getPrice() != 0) {
            price = String.format(getActivity().getString(R.string.search_parking_price), String.valueOf(parking.getPrice()
                    .intValue()));
            if (selectedParking != null && selectedParking.equals(parking)) {
                bitmap = BitmapFactory
                        .decodeResource(getActivity().getResources(), R.drawable.ic_map_parkcost_pressed);
            } else {
                bitmap = BitmapFactory
                        .decodeResource(getActivity().getResources(), R.drawable.ic_map_parkcost_enabled);
            }
        } else {
            if (selectedParking != null && selectedParking.equals(parking)) {
                bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_map_park_pressed);
            } else {
                bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_map_park_enabled1);
            }
        }

        BitmapDescriptor descriptor;

        if (price != "") {
            // The label width grows 4 dp per character on a 24 dp base; a 5-character label gives
            // a 44 dp by 34 dp bitmap.
            int widthDp = price.length() * 4 + 24;
            byte[] chunk = bitmap.getNinePatchChunk();
            // The priced drawable is stretched as a nine-patch to the computed size, so the label
            // fits inside it.
            NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            np_drawable.setBounds(0, 0, FontUtil.convertDPtoPixels(widthDp, getActivity()),
                    FontUtil.convertDPtoPixels(34, getActivity()));

            Bitmap output_bitmap = Bitmap.createBitmap(FontUtil.convertDPtoPixels(widthDp, getActivity()),
                    FontUtil.convertDPtoPixels(34, getActivity()), Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(output_bitmap);
            np_drawable.draw(backgroundCanvas);

            Paint p = new Paint();

            p.setTextSize(FontUtil.convertDPtoPixels(14, getActivity()));
            p.setColor(getActivity().getResources().getColor(android.R.color.white));

            Canvas canvas = new Canvas(output_bitmap);
            // White 14 dp text drawn 5 dp from the left with its baseline 18 dp down, over the
            // background drawn on the same bitmap.
            canvas.drawText(price, FontUtil.convertDPtoPixels(5, getActivity()), FontUtil.convertDPtoPixels(18, getActivity()),
                    p);

            descriptor = BitmapDescriptorFactory.fromBitmap(output_bitmap);
        } else {
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return descriptor;
    }

    public GoogleMap getInitializedMap() {
        return map;
    }

    /**
     * @return icon for current user position
     */
    private BitmapDescriptor getUserIcon() {
        // This first copy of the drawable only supplies the intrinsic size of the sprite.
        Drawable d = getResources().getDrawable(R.drawable.ic_map_currpos_colored);
        Bitmap sprite = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.ic_map_currpos_colored);
        Drawable coloredLayer = ld.getDrawable(0);
        // Tints layer 0 with the configured marker color using MULTIPLY, so that layer takes the
        // user's color while other layers keep theirs.
        coloredLayer.setColorFilter(Settings.getMarkerColor(getActivity()), PorterDuff.Mode.MULTIPLY);
        ld.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ld.draw(new Canvas(sprite));

        return BitmapDescriptorFactory.fromBitmap(sprite);
    }

    /**
     * Draw on a map parking marker
     * 
     * @param parking
     */
    private void drawParkerMarker(Parking parking) {
        if (parking != null && map != null) {
            // Removing the old marker before adding a new one keeps one marker per parking.
            Marker marker = parkings.get(parking);

            if (marker != null) {
                marker.remove();
            }

            // getParkingIcon needs the activity for resources, so no new marker is added while
            // detached.
            if (getActivity() != null) {
                parkings.put(
                        parking,
                        map.addMarker(new MarkerOptions().position(parking.getLocation()).icon(getParkingIcon(parking))));
            }
        }
    }

    private Parking getParkingByMarker(Marker marker) {
        // Linear scan, since the map is keyed by Parking and not by Marker; gives null when no
        // entry matches.
        for (Map.Entry<Parking, Marker> entry : parkings.entrySet()) {
            if (marker.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Marker getMarkerByParking(Parking parking) {
        return parkings.get(parking);
    }

    /**
     * Draw direction line/cape/way
     * 
     * @param points
     */
    public void setDirection(ArrayList<LatLng> points) {
        if (map != null) {
            // A 3-pixel line in the configured marker color, through the points in list order.
            PolylineOptions rectLine = new PolylineOptions().width(3).color(Settings.getMarkerColor(getActivity()));
            for (LatLng point : points) {
                rectLine.add(point);
            }

            if (direction != null) {
                // The old route is removed so only the newest one stays.
                direction.remove();
            }

            direction = map.addPolyline(rectLine);
        }
    }

    /**
     * Hosts that implement this receive map and marker taps; others are skipped by the instanceof
     * checks.
     */
    public static interface MapActivityCallback {
        void onMapClick(LatLng point);

        void onMarkerClick(Parking point, boolean selected);
    }
}
