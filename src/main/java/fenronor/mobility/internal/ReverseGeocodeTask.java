/*
 * Reverse-geocodes fixed coordinates on a background thread by fetching a response and parsing it
 * into an address. A null or empty response yields null.
 */
package fenronor.mobility.internal;

import android.os.AsyncTask;

public class ReverseGeocodeTask extends AsyncTask {
    private final double latitude;
    private final double longitude;

    @Override
    protected Object doInBackground(Object[] params) {
        String response = GeocodeUrlBuilder.fetchGeocodeResponse(latitude, longitude);
        return (response == null || response.length() == 0) ? null : GeoAddressParser.parseGeoAddress(response);
    }

    public ReverseGeocodeTask(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
