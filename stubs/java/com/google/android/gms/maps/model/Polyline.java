package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services maps' Polyline (not served): a line through points, kept on
 * the map until it is removed.
 */
public final class Polyline {

    private List<LatLng> points;
    private final List<Polyline> owner;

    /**
     * Made by GoogleMap.addPolyline: owner is the map's line list.
     */
    public Polyline(List<LatLng> points, List<Polyline> owner) {
        this.points = new ArrayList<LatLng>(points);
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
