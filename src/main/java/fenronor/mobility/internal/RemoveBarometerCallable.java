/*
 * Wraps removing a barometer listener as a Callable; call asks the registry's barometerTracker to
 * drop it and returns the tracker's result for a FutureTask to carry back.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.Barometer;

import java.util.concurrent.Callable;

public final class RemoveBarometerCallable implements Callable {
    private Barometer barometer;
    private SensorLocationRegistry registry;

    public RemoveBarometerCallable(SensorLocationRegistry sensorLocationRegistry, Barometer barometer) {
        this.registry = sensorLocationRegistry;
        this.barometer = barometer;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.barometerTracker.remove(this.barometer);
    }
}
