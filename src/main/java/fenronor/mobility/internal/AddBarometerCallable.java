/*
 * Wraps one barometer registration as a Callable so the registry can run it in a FutureTask; call
 * adds the barometer to the registry's barometerTracker with a DefaultRequest and returns the
 * tracker's result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.Barometer;

import java.util.concurrent.Callable;

public final class AddBarometerCallable implements Callable {
    private SensorLocationRegistry registry;
    private Barometer barometer;

    public AddBarometerCallable(SensorLocationRegistry sensorLocationRegistry, Barometer barometer) {
        this.registry = sensorLocationRegistry;
        this.barometer = barometer;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.barometerTracker.add(this.barometer, new DefaultRequest());
    }
}
