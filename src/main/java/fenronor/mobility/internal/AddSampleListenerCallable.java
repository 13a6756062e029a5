/*
 * Adds a SampleListener to the registry's sensorRegistry tracker. On the first call it creates
 * that tracker from the shared service components, using an ActivityRecognitionAdapter, its
 * dispatcher and a TimestampAggregator.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class AddSampleListenerCallable implements Callable {
    private long interval;
    private SensorLocationRegistry registry;
    private SampleListener listener;

    public AddSampleListenerCallable(SensorLocationRegistry sensorLocationRegistry, SampleListener sampleListener, long interval) {
        this.registry = sensorLocationRegistry;
        this.listener = sampleListener;
        this.interval = interval;
    }

    @Override
    public final Object call() throws Exception {
        // The tracker is created lazily on first use.
        if (this.registry.sensorRegistry == null) {
            ServiceComponents components = this.registry.components;
            ActivityRecognitionDispatcher dispatcher = new ActivityRecognitionDispatcher(components.state);
            this.registry.sensorRegistry = new RequestTracker<>(new ActivityRecognitionAdapter(components.context, dispatcher, components.state), dispatcher, new TimestampAggregator());
        }
        // The caller's interval is wrapped in an UpdateInterval request, and the tracker's add
        // result goes back unchanged as the Callable's result.
        return this.registry.sensorRegistry.add(this.listener, new UpdateInterval(this.interval));
    }
}
