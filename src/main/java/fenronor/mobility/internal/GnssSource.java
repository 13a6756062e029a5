/*
 * Keeps the GNSS slot of the shared SensorDataMap current and passes each batch of samples on to
 * subscribers. The SampleListener built in the constructor is returned by getListener. It
 * overwrites the slot's timestamp and values, then forwards the same arguments to every registered
 * listener.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

public final class GnssSource extends SensorSourceBase {
    private final SampleListener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public GnssSource(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new SampleListener() {
            @Override
            public final void onSamples(final long timestamp, final int[] values) {
                // Relies on an IntArraySensorData already stored under GNSS; a missing or
                // differently typed entry makes the callback throw.
                final IntArraySensorData sensorData =
                        (IntArraySensorData) sensorHub.sensorData.get(SensorType.GNSS);

                sensorData.timestamp = timestamp;
                // Only the array reference is stored, so later changes to the caller's array show
                // through in the slot.
                sensorData.values    = values;

                for (final Object l : listeners) {
                    ((SampleListener) l).onSamples(timestamp, values);
                }
            }
        };
    }
}
