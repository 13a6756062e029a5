package com.norbevik.data;

import android.location.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Contains data about part of way.
 * 
 */
public class Section implements Serializable {

    /**
     * Each Section owns its two Location objects. The constructor fills them, and the getters
     * return these same instances, so a caller that changes a returned Location changes the
     * section. Location is not Serializable, so they are written as their coordinates.
     */
    transient Location startCoordinate = new Location("");

    transient Location endCoordinate = new Location("");

    String polyline;

    /**
     * Constructor represents Section object with starting and end coordinate and get polylines points
     * @param startLat startLatitude
     * @param startLong startLongitude
     * @param endlat endLatitude
     * @param endLong endLongitude
     * @param polyline encoded polyline points
     */
    public Section(double startLat, double startLong, double endlat, double endLong, String polyline) {
        startCoordinate.setLatitude(startLat);
        startCoordinate.setLongitude(startLong);
        endCoordinate.setLatitude(endlat);
        endCoordinate.setLongitude(endLong);
        // The polyline points are stored still encoded, exactly as received.
        this.polyline = polyline;
    }

    /**
     * @return the startCoordinate
     */
    public Location getStartCoordinate() {
        return startCoordinate;
    }

    /**
     * @return the endCoordinate
     */
    public Location getEndCoordinate() {
        return endCoordinate;
    }

    /**
     * @return the polylines
     */
    public String getPolylines() {
        return polyline;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeDouble(startCoordinate.getLatitude());
        out.writeDouble(startCoordinate.getLongitude());
        out.writeDouble(endCoordinate.getLatitude());
        out.writeDouble(endCoordinate.getLongitude());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        startCoordinate = new Location("");
        startCoordinate.setLatitude(in.readDouble());
        startCoordinate.setLongitude(in.readDouble());
        endCoordinate = new Location("");
        endCoordinate.setLatitude(in.readDouble());
        endCoordinate.setLongitude(in.readDouble());
    }
    
}
