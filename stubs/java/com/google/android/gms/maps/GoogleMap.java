package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps' GoogleMap (not served). It draws no map: its area is a
 * flat colour (by map type) with a dot at each marker. It keeps the markers, lines and camera
 * (centre and zoom) that it is given, and places points on the area with a Web Mercator
 * projection around the camera centre at the camera zoom. A tap on a marker's dot goes to the
 * marker click listener, any other tap to the map click listener with the point under the tap.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Width of the whole world at zoom 0, in dp. */
    private static final double WORLD_SIZE_DP = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Mercator cannot show the poles; latitudes are cut here. */
    private static final double MAX_LATITUDE = 85.05112878;
    private static final float MARKER_DOT_RADIUS_DP = 6;
    /** A tap this close to a marker's dot hits the marker. */
    private static final float MARKER_TOUCH_RADIUS_DP = 24;

    public interface OnMarkerClickListener {
        /**
         * @return true if the click is handled; false lets the map centre on the marker
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    /** The area that shows the map now; null until SupportMapFragment makes its view. */
    private Area area;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (area != null) {
                area.invalidate();
            }
        }
    };

    GoogleMap() {
    }

    /**
     * Makes a new area showing this map, for the map fragment's view.
     */
    View newView(Context context) {
        area = new Area(context);
        return area;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Moves the camera at once (there is no animation).
     */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            if (area != null && area.getWidth() > 0 && area.getHeight() > 0) {
                zoom = clampZoom(boundsZoom(update));
            }
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
            zoom = clampZoom(zoom + update.zoomBy);
        }
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * @return the markers on the map, oldest first
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * @return the lines on the map, oldest first
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** A zoom out of range, or NaN, is taken as the nearest allowed zoom. */
    private static float clampZoom(float zoom) {
        return zoom > MAX_ZOOM ? MAX_ZOOM : (zoom >= MIN_ZOOM ? zoom : MIN_ZOOM);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Width of the whole world at the given zoom, in pixels of the area. */
    private double worldSize(float zoom) {
        return WORLD_SIZE_DP * area.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /**
     * The highest zoom at which the update's bounds fit in the area less the padding.
     */
    private float boundsZoom(CameraUpdate update) {
        double width = Math.abs(mercatorX(update.bounds.northeast.longitude) - mercatorX(update.bounds.southwest.longitude));
        double height = Math.abs(mercatorY(update.bounds.northeast.latitude) - mercatorY(update.bounds.southwest.latitude));
        double scale = Math.min((area.getWidth() - 2 * update.padding) / width,
                (area.getHeight() - 2 * update.padding) / height);
        return (float) (Math.log(scale / worldSize(0)) / Math.log(2));
    }

    private PointF toScreen(LatLng point) {
        double world = worldSize(zoom);
        return new PointF((float) ((mercatorX(point.longitude) - mercatorX(target.longitude)) * world + area.getWidth() / 2.0),
                (float) ((mercatorY(point.latitude) - mercatorY(target.latitude)) * world + area.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize(zoom);
        double mercatorX = mercatorX(target.longitude) + (x - area.getWidth() / 2.0) / world;
        double mercatorY = mercatorY(target.latitude) + (y - area.getHeight() / 2.0) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY)))), mercatorX * 360 - 180);
    }

    private void onTap(float x, float y) {
        float touchRadius = MARKER_TOUCH_RADIUS_DP * area.getResources().getDisplayMetrics().density;
        // The newest marker is drawn on top, so it is hit first.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = toScreen(marker.getPosition());
            if (Math.hypot(point.x - x, point.y - y) <= touchRadius) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /**
     * The view that shows the map: a flat colour with a dot at each marker.
     */
    private final class Area extends View {

        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;

        Area(Context context) {
            super(context);
            dotPaint.setColor(0xFFD32F2F);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3E4A3A : 0xFFECE8DF);
            float radius = MARKER_DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
            for (Marker marker : markers) {
                PointF point = toScreen(marker.getPosition());
                canvas.drawCircle(point.x, point.y, radius, dotPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A finger that moved away is not a tap.
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                        onTap(event.getX(), event.getY());
                    }
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
