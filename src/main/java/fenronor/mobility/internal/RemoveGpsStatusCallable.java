/*
 * Wraps removing a GPS-status listener as a Callable; call removes it from the registry's
 * gpsStatusTracker, which the registry constructor creates, and returns whatever remove returns.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$14;

import java.util.concurrent.Callable;

public final class RemoveGpsStatusCallable implements Callable {
    private SensorLocationRegistry registry;
    private MobilityService$14 listener;

    public RemoveGpsStatusCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$14 listener) {
        this.registry = sensorLocationRegistry;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.gpsStatusTracker.remove(this.listener);
    }
}
