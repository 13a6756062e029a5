package com.norbevik.data;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One parking search: its centre and the parkings found around it. The list is filled by several
 * provider threads at once, so it is synchronized. Equality is identity.
 */
public class TapCircle implements Serializable {

    private final double latitude;
    private final double longitude;
    private final List<Parking> parkingList = Collections.synchronizedList(new ArrayList<Parking>());

    public TapCircle(Location center) {
        latitude = center.getLatitude();
        longitude = center.getLongitude();
    }

    public List<Parking> getParkingList() {
        return parkingList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
