/*
 * Wraps one Android LocationListener around the listeners registered on the base class. Each new
 * fix is first recorded in the shared LOCATION entry of the sensor data map, then every callback
 * is forwarded to those listeners. getListener exposes this wrapper, so whoever registers it
 * drives both the stored data and the forwarding.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationSensor extends SensorSourceBase {
    private final LocationListener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public LocationSensor(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new LocationListener() {
            @Override
            public final void onLocationChanged(final Location location) {
                // The map must already hold a LocationData under LOCATION; both the cast and the
                // field writes depend on it.
                final LocationData sensorData =
                        (LocationData) sensorHub.sensorData.get(SensorType.LOCATION);

                // This records the wall-clock time the fix was received, not the fix's own time.
                sensorData.timestamp = System.currentTimeMillis();
                sensorData.location  = location;

                // Stored data is updated before forwarding, so forwarded listeners already see it.
                // Every entry in listeners must be a LocationListener.
                for (final Object l : listeners) {
                    ((LocationListener) l).onLocationChanged(location);
                }
            }

            @Override
            public final void onStatusChanged(
                    final String provider, final int status, final Bundle extras
            ) {
                for (final Object l : listeners) {
                    ((LocationListener) l).onStatusChanged(provider, status, extras);
                }
            }

            @Override
            public final void onProviderEnabled(final String provider) {
                for (final Object l : listeners) {
                    ((LocationListener) l).onProviderEnabled(provider);
                }
            }

            @Override
            public final void onProviderDisabled(final String provider) {
                for (final Object l : listeners) {
                    ((LocationListener) l).onProviderDisabled(provider);
                }
            }
        };
    }
}
