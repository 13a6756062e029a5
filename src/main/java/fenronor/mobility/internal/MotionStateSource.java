/*
 * Tracks a boolean motion state in the shared MOTION_STATE slot and relays trigger and reset
 * callbacks. The TriggerListener built in the constructor sets the flag to true on onTrigger and
 * to false on onReset. Each time it stamps the current wall-clock time, then calls the same method
 * on every subscriber.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

public final class MotionStateSource extends SensorSourceBase {
    private TriggerListener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public MotionStateSource(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new TriggerListener() {
            @Override
            public final void onTrigger() {
                final BooleanSensorData sensorData = (BooleanSensorData) sensorHub.sensorData.get(
                        SensorType.MOTION_STATE
                );

                // The slot is updated before any listener runs, so a subscriber that reads the map
                // sees the new flag and time.
                sensorData.timestamp = System.currentTimeMillis();
                sensorData.flag      = true;

                for (final Object l : listeners) {
                    ((TriggerListener) l).onTrigger();
                }
            }

            @Override
            public final void onReset() {
                final BooleanSensorData sensorData = (BooleanSensorData) sensorHub.sensorData.get(
                        SensorType.MOTION_STATE
                );

                sensorData.timestamp = System.currentTimeMillis();
                sensorData.flag      = false;

                for (final Object l : listeners) {
                    ((TriggerListener) l).onReset();
                }
            }
        };
    }
}
