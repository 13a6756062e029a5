package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Connects {@link AccelerometerLabelingImpl} with the sensor registry, the label preferences
 * and the activation record file handled by {@link ActivationStore}.
 */
public final class AccelerometerLabelingController {
    private final AccelerometerLabelingImpl.LabelListener labelListener = new AccelerometerLabelingImpl.LabelListener() {
        @Override
        public final void onLabel(ArrayList<LocationRecord> locationRecords, Label label) {
            preferences.prefs.edit().putBoolean(label.name(), true).commit();
            final ActivationStore activationStore = store;
            final String content = ActivationStore.formatRecord(locationRecords, label, AccelerometerLabelingImpl.ActivationMode.AUTOMATIC);
            try (final FileOutputStream outputStream = activationStore.service.openFileOutput(ActivationStore.decode(16, '\u0000', 14).intern(), Context.MODE_APPEND);
                 final OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
                writer.write(content);
            } catch (IOException e) {
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, ActivationStore.decode(38, '\u07d7', 222).intern(), e.getMessage());
            }
        }
    };
    private final SensorCallbacks sensorCallbacks = new SensorCallbacks() {
        @Override
        public final void scheduleSample(int samplingRateSeconds, int samplingLengthSeconds, long samplingDelaySeconds) {
            final SensorLocationRegistry registry = executor;
            registry.runAndGet(new FutureTask<Boolean>(new AddTriggerCallable(registry, controllerCallbacks, samplingRateSeconds, samplingLengthSeconds, samplingDelaySeconds)));
        }

        @Override
        public final void requestStop() {
            final SensorLocationRegistry registry = executor;
            registry.runAndGet(new FutureTask<Boolean>(new RemoveTriggerCallable(registry, controllerCallbacks)));
        }

        @Override
        public final boolean isSensorActive() {
            return ((BooleanSensorData) executor.sensors.byType.get(SensorType.ACCELEROMETER)).flag;
        }
    };

    public SensorLocationRegistry executor;
    public final SensorRegistryWrapper sensorHub;
    public final ControllerCallbacks controllerCallbacks;
    public final ActivationStore store;
    public final SampleListener sampleListener;
    public final AccelerometerLabelingImpl labeling;
    final LabelPreferences preferences;

    public AccelerometerLabelingController(MobilityService context, SensorLocationRegistry executor, ScanRecordFactory activationConfiguration) {
        controllerCallbacks = new ControllerCallbacks(this);
        sampleListener = new SampleListener() {
            @Override
            public final void onSamples(long timestamp, int[] samples) {
                labeling.onSamples(timestamp, samples);
            }
        };

        sensorHub = new SensorRegistryWrapper(executor);
        this.executor = executor;
        preferences = new LabelPreferences(context);
        labeling = new AccelerometerLabelingImpl(labelListener, preferences, sensorCallbacks, activationConfiguration, executor.sensors);
        store = new ActivationStore(context);
        executor.runAndGet(new FutureTask<Boolean>(new SampleFetchCallable(executor, sampleListener, activationConfiguration.samplingPeriod)));
    }

    public final void updateConfig(ScanRecordFactory activationConfiguration) {
        labeling.configure(activationConfiguration);
    }

    public final void start() {
        executor.runAndGet(new FutureTask<Boolean>(new RemoveTriggerCallable(executor, controllerCallbacks)));
        executor.runAndGet(new FutureTask<Boolean>(new RemoveSampleListenerCallable(executor, sampleListener)));
    }

    public final void stop() {
        labeling.stop();
        preferences.prefs.edit().clear().commit();
        store.delete();
    }
}
