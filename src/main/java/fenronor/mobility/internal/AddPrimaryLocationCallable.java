/*
 * Wraps adding a LocationListener to the registry's primaryLocationTracker as a Callable. Unlike
 * the secondary variant, the request carries no caller values: it is always a TimedValue of 0 and
 * 0.0f.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class AddPrimaryLocationCallable implements Callable {
    private LocationListener listener;
    private SensorLocationRegistry registry;

    public AddPrimaryLocationCallable(SensorLocationRegistry sensorLocationRegistry, LocationListener locationListener) {
        this.registry = sensorLocationRegistry;
        this.listener = locationListener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.primaryLocationTracker.add(this.listener, new TimedValue(0L, 0.0f));
    }
}
