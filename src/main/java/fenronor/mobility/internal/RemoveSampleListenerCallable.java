/*
 * Wraps removing a SampleListener as a Callable. sensorRegistry is set by
 * AddSampleListenerCallable, not by the registry constructor, so an add must have run first.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveSampleListenerCallable implements Callable {
    private SensorLocationRegistry registry;
    private SampleListener listener;

    public RemoveSampleListenerCallable(SensorLocationRegistry sensorLocationRegistry, SampleListener sampleListener) {
        this.registry = sensorLocationRegistry;
        this.listener = sampleListener;
    }

    @Override
    public final Object call() throws Exception {
        return this.registry.sensorRegistry.remove(this.listener);
    }
}
