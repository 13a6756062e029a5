/*
 * Wraps removing controller callbacks as a Callable. controllerTracker is not set by the registry
 * constructor but by AddControllerCallbacksCallable, so an add must have run before this call.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveControllerCallbacksCallable implements Callable {
    private Controller$3 callbacks;
    private SensorLocationRegistry registry;

    public RemoveControllerCallbacksCallable(SensorLocationRegistry sensorLocationRegistry, Controller$3 controllerCallbacks) {
        this.registry = sensorLocationRegistry;
        this.callbacks = controllerCallbacks;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.controllerTracker.remove(this.callbacks);
    }
}
