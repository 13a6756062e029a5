/*
 * Registers controller callbacks with the registry's controllerTracker, building that tracker on
 * the first call from the shared service components. The tracker is made of a MotionStateSensor
 * source, a dispatcher and an EmptyAggregator.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class AddControllerCallbacksCallable implements Callable {
    private long period;
    private int firstArg;
    private Controller$3 callbacks;
    private SensorLocationRegistry registry;
    private int secondArg;

    public AddControllerCallbacksCallable(SensorLocationRegistry sensorLocationRegistry, Controller$3 controllerCallbacks, int firstArg, int secondArg, long period) {
        this.registry = sensorLocationRegistry;
        this.callbacks = controllerCallbacks;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.period = period;
    }

    @Override
    public final Object call() throws Exception {
        // The tracker is created lazily on first use.
        if (this.registry.controllerTracker == null) {
            ServiceComponents components = this.registry.components;
            MotionStateSensorDispatcher dispatcher = new MotionStateSensorDispatcher(components.state);
            // The same dispatcher instance is handed to both the MotionStateSensor and the
            // tracker.
            this.registry.controllerTracker = new RequestTracker<>(new MotionStateSensor(components.context, dispatcher, components.registry, components.state), dispatcher, new EmptyAggregator());
        }
        // The two ints and the period reach the tracker as one CellRecord request, in constructor
        // order, and the tracker's add result is returned as is.
        return this.registry.controllerTracker.add(this.callbacks, new CellRecord(this.firstArg, this.secondArg, this.period));
    }
}
