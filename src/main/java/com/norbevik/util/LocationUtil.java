/*
 * Converts coordinates between Android Address and Location objects and Maps LatLng values,
 * copying only latitude and longitude.
 */
package com.norbevik.util;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class LocationUtil {

    public static LatLng addressToLatLng(Address address) {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    public static Location addressToLocation(Address address) {
        // Uses an empty provider name and sets no timestamp; only latitude and longitude are
        // copied.
        Location loc = new Location("");
        loc.setLatitude(address.getLatitude());
        loc.setLongitude(address.getLongitude());
        return loc;
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static Location latLngToLocation(LatLng latLngPosition) {
        // Names the provider "Test" and stamps the Location with the current clock time, unlike
        // addressToLocation.
        Location location = new Location("Test");
        location.setLatitude(latLngPosition.latitude);
        location.setLongitude(latLngPosition.longitude);
        location.setTime(new Date().getTime());
        return location;
    }
}
