/*
 * Converts barometric readings to altitude and stores both in the shared PRESSURE slot. Every
 * event and accuracy change is then forwarded to registered SensorEventListeners. Readings below
 * 400 or above 1400 skip the update but are still forwarded, which leaves the last stored sample
 * in place.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class PressureSource extends SensorSourceBase {
    private final SensorEventListener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public PressureSource(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new SensorEventListener() {
            @Override
            public final void onSensorChanged(final SensorEvent event) {
                final float pressure = event.values[0];

                // The bounds are inclusive. Because the check uses negated comparisons, a NaN
                // reading makes both comparisons false and is accepted.
                if (!(pressure > 1400.0f) && !(pressure < 400.0f)) {
                    // The standard atmosphere, 1013.25 hPa, is used as sea level. For example, a
                    // reading of 1013.25 gives about 0 m, and lower pressures give higher
                    // altitudes.
                    final float altitude =
                            SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                                                      pressure
                            );

                    final OrientationData sensorData =
                            (OrientationData) sensorHub.sensorData.get(SensorType.PRESSURE);

                    sensorData.timestamp = System.currentTimeMillis();
                    // Altitude goes into the pitch field and raw pressure into roll.
                    sensorData.pitch     = altitude;
                    sensorData.roll      = pressure;
                }

                for (final Object l : listeners) {
                    ((SensorEventListener) l).onSensorChanged(event);
                }
            }

            @Override
            public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
                for (final Object l : listeners) {
                    ((SensorEventListener) l).onAccuracyChanged(sensor, accuracy);
                }
            }
        };
    }
}
