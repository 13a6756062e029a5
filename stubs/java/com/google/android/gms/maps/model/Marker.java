package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services maps' Marker (not served): a point shown on the map until it
 * is removed.
 */
public final class Marker {

    private final LatLng position;
    private final List<Marker> owner;
    private final Runnable redraw;

    /**
     * Made by GoogleMap.addMarker: owner is the map's marker list, redraw repaints the map.
     */
    public Marker(LatLng position, List<Marker> owner, Runnable redraw) {
        this.position = position;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
