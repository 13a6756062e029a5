/*
 * Wraps adding a sensor listener to the registry's sensorTracker as a Callable, which
 * SensorLocationRegistry.addSensorListener runs through runAndGet. The sensor type and rate reach
 * the tracker as one CellPair request, type first.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$10;

import java.util.concurrent.Callable;

public final class AddSensorCallable implements Callable {
    private int sensorType;
    private SensorLocationRegistry registry;
    private MobilityService$10 listener;
    private int rate;

    public AddSensorCallable(SensorLocationRegistry sensorLocationRegistry, MobilityService$10 sensorListener, int sensorType, int rate) {
        this.registry = sensorLocationRegistry;
        this.listener = sensorListener;
        this.sensorType = sensorType;
        this.rate = rate;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.sensorTracker.add(this.listener, new CellPair(this.sensorType, this.rate));
    }
}
