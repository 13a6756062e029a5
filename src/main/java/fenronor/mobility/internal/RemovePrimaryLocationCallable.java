/*
 * Wraps removing a LocationListener from the registry's primaryLocationTracker as a Callable; the
 * tracker is built in the registry constructor, and its remove result is returned.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RemovePrimaryLocationCallable implements Callable {
    private SensorLocationRegistry registry;
    private LocationListener listener;

    public RemovePrimaryLocationCallable(SensorLocationRegistry sensorLocationRegistry, LocationListener locationListener) {
        this.registry = sensorLocationRegistry;
        this.listener = locationListener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.primaryLocationTracker.remove(this.listener);
    }
}
