package fenronor.pd.service.reversegeocoding;

import java.io.Serializable;

/**
 * A geographic position.
 */
public class GeoLocation implements Serializable {

    /**
     * Latitude of the position.
     */
    private double latitude = -1000.0d;
    /**
     * Longitude of the position.
     */
    private double longitude = -1000.0d;

    public GeoLocation(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
