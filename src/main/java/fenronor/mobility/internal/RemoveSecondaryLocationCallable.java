/*
 * Wraps removing a LocationListener from the registry's secondaryLocationTracker as a Callable;
 * the tracker is built in the registry constructor, and its remove result is returned.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RemoveSecondaryLocationCallable implements Callable {
    private SensorLocationRegistry registry;
    private LocationListener listener;

    public RemoveSecondaryLocationCallable(SensorLocationRegistry sensorLocationRegistry, LocationListener locationListener) {
        this.registry = sensorLocationRegistry;
        this.listener = locationListener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.secondaryLocationTracker.remove(this.listener);
    }
}
