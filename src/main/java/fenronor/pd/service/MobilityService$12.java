/*
 * Takes position fixes that pass a validity filter and copies their coordinates, speed, bearing,
 * altitude and accuracy into the static sensorState. It mirrors latitude and longitude into
 * userState and stamps the fix time with elapsedRealtime. Accepted fixes are passed to access$6600
 * and access$3800 with code 7.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

public final class MobilityService$12
    implements LocationListener
{
    private MobilityService service;

    MobilityService$12(MobilityService service)
    {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        long start = System.nanoTime();
        // Counted before filtering, so rejected fixes are included in positionUpdates.
        MobilityService.userState.positionUpdates = 1L + MobilityService.userState.positionUpdates;
        // Rejects null fixes, NaN coordinates and a latitude or longitude of exactly -1000.
        if (location != null && location.getLatitude() != -1000D && location.getLongitude() != -1000D && !Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLongitude()))
        {
            MobilityService.sensorState.latitude = location.getLatitude();
            MobilityService.sensorState.longitude = location.getLongitude();
            MobilityService.sensorState.altitude = location.getAltitude();
            MobilityService.sensorState.speed = location.getSpeed();
            // Bearing and accuracy are reset to 0 first and set only when the fix reports them, so
            // values from an earlier fix never carry over.
            MobilityService.sensorState.bearing = 0.0F;
            MobilityService.sensorState.accuracy = 0.0F;
            MobilityService.sensorState.lastFix = location;
            MobilityService.userState.lastLatitude = MobilityService.sensorState.latitude;
            MobilityService.userState.lastLongitude = MobilityService.sensorState.longitude;
            if (location.hasBearing())
                MobilityService.sensorState.bearing = location.getBearing();
            if (location.hasAltitude())
                MobilityService.sensorState.altitude = location.getAltitude();
            if (location.hasAccuracy())
                MobilityService.sensorState.accuracy = location.getAccuracy();
            // Milliseconds since boot, not the fix's own time.
            MobilityService.sensorState.locationTime = SystemClock.elapsedRealtime();
            MobilityService.access$6600(service, location);
            MobilityService.access$3800(service, 7);
        }
        // Runs for rejected fixes too, with the nanoTime taken on entry.
        MobilityService.access$3300(start);
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
