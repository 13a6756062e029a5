/*
 * Wraps adding a passive location subscriber to the registry's passiveLocationTracker as a
 * Callable. The request is always a TimedValue of zero time and zero distance, because the caller
 * supplies no parameters.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$15;

import java.util.concurrent.Callable;

public final class AddPassiveLocationCallable implements Callable {
    private MobilityService$15 subscriber;
    private SensorLocationRegistry registry;

    public AddPassiveLocationCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$15 locationSubscriber) {
        this.registry = sensorLocationRegistry;
        this.subscriber = locationSubscriber;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.passiveLocationTracker.add(this.subscriber, new TimedValue(0L, 0.0f));
    }
}
