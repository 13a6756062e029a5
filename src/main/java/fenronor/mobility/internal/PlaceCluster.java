/*
 * Holds a numbered group of entries, with latitude, longitude and pointCount left at zero until
 * callers assign them.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public final class PlaceCluster {
    public ArrayList entries;
    public int id;
    public double latitude;
    public double longitude;
    public int pointCount;

    public PlaceCluster(int id, ArrayList entries) {
        this.id = id;
        this.entries = entries;
    }
}
