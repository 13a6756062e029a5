/*
 * Shows a Google map with two tinted markers, one for the user's position and one for the car,
 * plus an optional route line, inside a view that inflates its own layout and map fragment.
 * Callers push positions through setCarLocation and setCurrentLocation. Each of these stores a
 * non-null value and rebuilds the matching marker, and the first user position triggers a camera
 * fit to both points. The GoogleMap is fetched once during construction; if it is unavailable,
 * every map operation is skipped, so markers and routes do nothing. A NavigatorBar in the same
 * layout drives zooming and re-fitting the camera to both markers.
 */
package com.norbevik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.raldato.ui.layout.NavigatorBar;
import com.raldato.util.PolylineDecoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norbevik.R;
import com.norbevik.data.Section;
import com.norbevik.util.LocationUtil;
import com.norbevik.util.PLog;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to contain visual presentation of searching car route in one
 * fragment.
 * 
 */
public class SearchCarMapView extends FrameLayout {

    private static final String TAG = SearchCarMapView.class.getSimpleName();

    private SupportMapFragment mapFragment;

    private GoogleMap map;

    /**
     * Last known user and car positions are null until first set, and a null argument to a setter
     * never clears them.
     */
    private LatLng currentLocation = null;

    private LatLng carLocation = null;

    /**
     * Marker handles are kept so the previous marker can be removed before a new one is added,
     * leaving at most one marker per position on the map.
     */
    private Marker carMarker = null;

    private Marker currentMarker = null;

    /**
     * The route line is created on the first setDirection call that has a ready map, and is reused
     * afterwards.
     */
    private Polyline direction;

    private NavigatorBar navigatiorBar;

    public SearchCarMapView(Context context) {
        super(context);
        initialize();
    }

    public SearchCarMapView(Context context, Location carLocation) {
        super(context);
        initialize();
        // The car position is applied after initialize, so the map fragment and map lookup already
        // exist when the marker is added.
        setCarLocation(LocationUtil.locationToLatLng(carLocation));
    }

    public SearchCarMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void setCurrentLocation(LatLng newCurrentLocation) {
        // This is captured before the assignment, so the camera fit runs only while no user
        // position was stored yet; after the first non-null location, later updates move the
        // marker but leave the camera where the user put it.
        Boolean needChangeCamera = currentLocation == null;
        if (newCurrentLocation != null) {
            this.currentLocation = newCurrentLocation;
        }
        updateMyLocation();
        if (needChangeCamera) {
            // Posted: the first location comes in onResume, before this view is shown and laid out.
            post(new Runnable() {
                public void run() {
                    showBothMarkers();
                }
            });
        }
    }

    /**
     * Call to apply and show car location changes based on the LatLng
     * object from method's parameter.
     * 
     * @param carLocation Location to show car geo position.
     */
    public void setCarLocation(LatLng carLocation) {
        if (carLocation != null) {
            this.carLocation = carLocation;
        }
        updateCarLocation();
    }

    /**
     * Call to apply and show current location changes based on extended Location
     * object from method's parameter.
     * 
     * @param currentLocation Location to show current geo position of user.
     */
    public void setCurrentLocation(Location currentLocation) {
        setCurrentLocation(LocationUtil.locationToLatLng(currentLocation));
    }

    /**
     * Called on initialization of this view.
     */
    private void initialize() {
        // The context must be a FragmentActivity, otherwise this cast throws; the map fragment is
        // looked up in that activity's fragment manager.
        FragmentManager manager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.search_car_map_view, this);
        // The lookup follows the inflate call because the fragment id belongs to the inflated
        // layout.
        mapFragment = (SupportMapFragment)manager.findFragmentById(R.id.search_car_map_fragment);
        setUpMapIfNeeded();
        navigatiorBar = (NavigatorBar)findViewById(R.id.search_car_map_view_navigator_bar);
        initListeners();
        // This does nothing unless the view is shown and both positions are already stored, which
        // is normally not the case during construction.
        showBothMarkers();
    }

    /**
     * Obtains the map from the map fragment if it isn't obtained yet.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (map == null) {
            // Try to obtain the map from the MapFragment.
            map = mapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                // Only initialize calls this method, so a map that is unavailable here is never
                // fetched again, and every map-dependent method below stays inert.
                initMapView();
            }
        }
    }

    /**
     * Moves the camera so that both markers are visible.
     */
    public void showBothMarkers() {
        // The fit is skipped while the view is not on screen, because fitting bounds needs a
        // laid-out map; this is why setCurrentLocation posts its call.
        if (isShown()) {
            if (currentLocation != null && carLocation != null) {
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                bounds.include(currentLocation);
                bounds.include(carLocation);
                if (map != null) {
                    // Padding converts the constant from density-independent units to pixels; for
                    // example, 40 at density 1.5 gives 60 pixels of margin around the two points.
                    int boundsInPx = (int)(ParkerConstants.SHOW_LOCATION_BOUNDS_PX
                            * getContext().getResources().getDisplayMetrics().density);
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), boundsInPx));
                }
                PLog.d(TAG, "show both markers " + currentLocation + "   " + carLocation);
            }
        }
    }

    /**
     * Initialize start state of map view.
     */
    private void initMapView() {
        // The map type follows the stored satellite preference, which is read only once when the
        // map is set up.
        if (Settings.getUseSattelite(getContext())) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            map
                    .setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        UiSettings settings = map.getUiSettings();
        // The built-in zoom controls and compass are off; the NavigatorBar supplies the zoom
        // buttons instead.
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
    }

    /**
     * Initializes all listeners related to navigatior button click events.
     */
    private void initListeners() {
        navigatiorBar.setOnZoomInClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click checks the map again, since the map may never have been obtained.
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomIn());
                }
            }
        });
        navigatiorBar.setOnZoomOutClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }
        });
        navigatiorBar.setOnCheckedClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBothMarkers();
            }
        });
    }

    /**
     * Used to add new direction to the map view.
     * 
     * @param sectionList List with current route section list.
     */
    public void setDirection(List<Section> sectionList) {
        if (map != null) {
            // Decoded points from each section's encoded polyline are appended in list order, so
            // the sections must be ordered along the route.
            List<LatLng> directionPoints = new ArrayList<LatLng>();
            for (Section step : sectionList) {
                directionPoints.addAll(PolylineDecoder.decodePoly(step.getPolylines()));
            }
            // Color and width are applied only when the line is created, so a later marker-color
            // change does not recolor an existing route.
            if (direction == null) {
                PolylineOptions polylineOptions = new PolylineOptions().addAll(directionPoints);
                polylineOptions.color(Settings.getMarkerColor(getContext()));
                // The width is given in screen pixels and is not scaled by display density.
                polylineOptions.width(8);
                direction = map.addPolyline(polylineOptions);
            }
            // An empty result keeps the previously drawn route instead of clearing it.
            if (!directionPoints.isEmpty()) {
                direction.setPoints(directionPoints);
            }
        }
    }

    public void updateMyLocation() {
        // Removing before re-adding keeps a single marker; the icon is rebuilt on every call, so
        // it follows the current marker color.
        if (currentMarker != null) {
            currentMarker.remove();
        }
        if (currentLocation != null && map != null) {
            currentMarker = map.addMarker(new MarkerOptions().position(currentLocation).icon(
                    getMyPositionIcon()));
        }
    }

    /**
     * Updates visual representation of car's position.
     */
    public void updateCarLocation() {
        if (carMarker != null) {
            carMarker.remove();
        }
        if (carLocation != null && map != null) {
            carMarker = map.addMarker(new MarkerOptions().position(carLocation).icon(
                    getCarPositionIcon()));
        }
    }

    private BitmapDescriptor getCarPositionIcon() {
        // This drawable is used only for its intrinsic size; the layered copy below is the one
        // that is tinted and drawn.
        Drawable d = getResources().getDrawable(R.drawable.ic_map_destination_colored);
        Bitmap carSprite = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        LayerDrawable ld = (LayerDrawable)getResources().getDrawable(
                R.drawable.ic_map_destination_colored);
        // Layer 1 is the tinted part of the car icon, while the position icon tints layer 0, so
        // the layer order inside each drawable resource matters.
        Drawable coloredLayer = ld.getDrawable(1);
        // MULTIPLY scales each channel of the layer by the marker color, so white pixels take that
        // color and dark pixels stay dark; for example, a white channel of 255 with a color
        // channel of 128 becomes 128.
        coloredLayer.setColorFilter(Settings.getMarkerColor(getContext()), PorterDuff.Mode.MULTIPLY);
        ld.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Drawing into an ARGB_8888 bitmap keeps the transparency around the icon shape.
        ld.draw(new Canvas(carSprite));
        return BitmapDescriptorFactory.fromBitmap(carSprite);
    }

    private BitmapDescriptor getMyPositionIcon() {
        Drawable d = getResources().getDrawable(R.drawable.ic_map_currpos_colored);
        Bitmap sprite = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        LayerDrawable ld = (LayerDrawable)getResources()
                .getDrawable(R.drawable.ic_map_currpos_colored);
        Drawable coloredLayer = ld.getDrawable(0);
        coloredLayer.setColorFilter(Settings.getMarkerColor(getContext()), PorterDuff.Mode.MULTIPLY);
        ld.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ld.draw(new Canvas(sprite));
        return BitmapDescriptorFactory.fromBitmap(sprite);
    }

}
