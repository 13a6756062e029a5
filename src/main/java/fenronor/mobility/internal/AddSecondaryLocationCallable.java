/*
 * Wraps adding a LocationListener to the registry's secondaryLocationTracker as a Callable. Unlike
 * the primary and passive variants, the request carries the caller's values: minTime and
 * minDistance become the TimedValue, in that order.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class AddSecondaryLocationCallable implements Callable {
    private float minDistance;
    private SensorLocationRegistry registry;
    private LocationListener listener;
    private long minTime;

    public AddSecondaryLocationCallable(SensorLocationRegistry sensorLocationRegistry, LocationListener locationListener, long minTime, float minDistance) {
        this.registry = sensorLocationRegistry;
        this.listener = locationListener;
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.secondaryLocationTracker.add(this.listener, new TimedValue(this.minTime, this.minDistance));
    }
}
