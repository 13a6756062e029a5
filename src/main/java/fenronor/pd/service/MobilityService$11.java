/*
 * Counts location updates, stores each non-null fix as sensorState.lastLocation, and passes it to
 * access$6600 and access$3800 with code 8.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$11
    implements LocationListener
{
    private MobilityService service;

    MobilityService$11(MobilityService service)
    {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        long start = System.nanoTime();
        // Counted before the null check, so null updates are included in locationUpdates.
        MobilityService.userState.locationUpdates = 1L + MobilityService.userState.locationUpdates;
        if (location != null)
        {
            MobilityService.sensorState.lastLocation = location;
            MobilityService.access$6600(service, location);
            MobilityService.access$3800(service, 8);
        }
        // Called for null updates too, with the nanoTime taken on entry.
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
