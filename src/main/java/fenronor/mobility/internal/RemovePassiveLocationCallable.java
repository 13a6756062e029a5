/*
 * Wraps removing a passive location subscriber as a Callable; call removes it from the registry's
 * passiveLocationTracker, which the registry constructor creates, and returns the tracker's
 * result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$15;

import java.util.concurrent.Callable;

public final class RemovePassiveLocationCallable implements Callable {
    private SensorLocationRegistry registry;
    private MobilityService$15 subscriber;

    public RemovePassiveLocationCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$15 locationSubscriber) {
        this.registry = sensorLocationRegistry;
        this.subscriber = locationSubscriber;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.passiveLocationTracker.remove(this.subscriber);
    }
}
