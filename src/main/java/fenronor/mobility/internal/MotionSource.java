/*
 * Copies each motion SensorEvent into the shared MOTION PositionSample, then forwards the event to
 * registered SensorEventListeners. Accuracy changes are only forwarded and change no stored data.
 * The constructor builds the single listener returned by getListener.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class MotionSource extends SensorSourceBase {
    private final SensorEventListener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public MotionSource(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new SensorEventListener() {
            @Override
            public final void onSensorChanged(final SensorEvent event) {
                // The event must carry at least three values. A shorter array throws
                // ArrayIndexOutOfBoundsException before anything is written or forwarded.
                final float x = event.values[0];
                final float y = event.values[1];
                final float z = event.values[2];
                // Under the Android API the event timestamp is in nanoseconds; it is stored
                // unchanged as elapsedTime.
                final long elapsedTime = event.timestamp;

                final PositionSample positionSample =
                        (PositionSample) sensorHub.sensorData.get(SensorType.MOTION);

                final long now = System.currentTimeMillis();
                // timestamp takes its own clock reading, so it can differ slightly from time,
                // which is set from now.
                positionSample.timestamp = System.currentTimeMillis();

                // The x, y and z axis values are stored in the fields named accuracy, speed and
                // bearing, in that order, so readers must map them back the same way.
                positionSample.accuracy    = x;
                positionSample.speed       = y;
                positionSample.bearing     = z;
                positionSample.elapsedTime = elapsedTime;
                positionSample.time        = now;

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
