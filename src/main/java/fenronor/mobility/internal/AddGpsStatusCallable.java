/*
 * Wraps adding a GPS-status listener as a Callable for use in a FutureTask; call registers the
 * listener with the registry's gpsStatusTracker using a DefaultRequest and returns the tracker's
 * result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$14;

import java.util.concurrent.Callable;

public final class AddGpsStatusCallable implements Callable {
    private MobilityService$14 listener;
    private SensorLocationRegistry registry;

    public AddGpsStatusCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$14 listener) {
        this.registry = sensorLocationRegistry;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.gpsStatusTracker.add(this.listener, new DefaultRequest());
    }
}
