/*
 * Wraps removing a sensor listener from the registry's sensorTracker as a Callable.
 * SensorLocationRegistry.removeSensorListener runs it through runAndGet and returns its result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$10;

import java.util.concurrent.Callable;

public final class RemoveSensorCallable implements Callable {
    private SensorLocationRegistry registry;
    private MobilityService$10 listener;

    public RemoveSensorCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$10 sensorListener) {
        this.registry = sensorLocationRegistry;
        this.listener = sensorListener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.sensorTracker.remove(this.listener);
    }
}
