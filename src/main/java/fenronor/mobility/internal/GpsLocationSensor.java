/*
 * Fans out Android location callbacks from one internal LocationListener to every listener in the
 * inherited listeners collection. getListener hands out that single listener, so whatever
 * registers it with a location source gets its callbacks through it. On each new fix, the LOCATION
 * entry of sensorHub.sensorData is updated with the fix and its receipt time before any subscriber
 * is notified. A subscriber that reads the hub from inside its callback therefore already sees the
 * new value.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsLocationSensor extends SensorSourceBase {
    @Override
    public final Object getListener() {
        // Always the same instance built in the constructor, so registering and unregistering it
        // use one identity.
        return listener;
    }

    /**
     * The internal location listener to wrap every listener was subscribed.
     */
    private final LocationListener listener;

    public GpsLocationSensor(final SensorRegistry sensorRegistry) {
        super(sensorRegistry);

        /**
         * Listener to wrap every listener during subscribe to store system location,
         * and pass every location changes to subscribed listeners
         */
        listener = new LocationListener() {
            @Override
            public final void onLocationChanged(final Location location) {
                final LocationData locationData = (LocationData) sensorHub.sensorData.get(SensorType.LOCATION);

                // This is the time of receipt in milliseconds since the epoch, taken from the
                // device clock, not the fix's own Location time.
                locationData.timestamp = System.currentTimeMillis();
                locationData.location = location;

                // Subscribers are called in iteration order on the callback's thread; one that
                // throws stops delivery to the ones after it.
                for (final LocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
                // The status, enable and disable callbacks only forward to subscribers and leave
                // the hub's stored data untouched.
                for (final LocationListener listener : listeners) {
                    listener.onStatusChanged(provider, status, extras);
                }
            }

            @Override
            public final void onProviderEnabled(final String provider) {
                for (final LocationListener listener : listeners) {
                    listener.onProviderEnabled(provider);
                }
            }

            @Override
            public final void onProviderDisabled(final String provider) {
                for (final LocationListener listener : listeners) {
                    listener.onProviderDisabled(provider);
                }
            }
        };
    }
}
