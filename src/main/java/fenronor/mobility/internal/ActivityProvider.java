/*
 * Drives threshold-based motion detection with one ThresholdDetector, built from the settings and
 * the motion source's listener. start configures the detector and stop resets it. Each change is
 * handed to the SensorLocationRegistry as a callable, and its boolean result is returned. Support
 * is decided by the activity-recognition provider's check. start expects an UpdateInterval as its
 * parameter.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import java.util.concurrent.FutureTask;

/**
 * Implements logic to start/stop threshold based motion detection sequence.
 *
 */
public final class ActivityProvider extends AbstractSensorSource {
	private static int[] cipherKey = {};
	private MobilityService service;
	private MotionStateSource source;
	private SensorLocationRegistry executor;
	private ThresholdDetector thresholdDetector;

	public ActivityProvider(MobilityService service, //
	                        MotionStateSource source, SensorLocationRegistry executor, //
	                        SensorRegistry settings) {
		super();
		this.service = service;
		this.executor = executor;
		this.source = source;
		// One detector lives for the whole provider and is reused across start/stop cycles, which
		// is why stop clears its state.
		thresholdDetector = new ThresholdDetector(settings,
				(TriggerListener) this.source.getListener());
	}

	@Override
	public final boolean isEnabled() {
		return ActivityRecognitionProvider.isSupported(service);
	}

	@Override
	public final boolean start(Equatable param) {
		if (!super.start(param)) {
			return false;
		}
		UpdateInterval timestamp = (UpdateInterval) param;
		ThresholdDetector detector = thresholdDetector;
		int window = timestamp.window;
		int count = timestamp.count;
		long time = timestamp.time;
		Logger.getInstance().log(ServiceLoggingSettings.LogType.INFO,
				ThresholdDetector.decode('\u1e2b', "", "", "", 0).intern(),
				((SensorState) detector.settings.sensors.get(SensorType.ACTIVITY)).status);
		Logger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
				ThresholdDetector.decode('\u683f', "", "", "", 0).intern(),
				ThresholdDetector.decode('\0', "", "", "", 625308374).intern(), window,
				ThresholdDetector.decode('\0', "", "", "", -1992006290).intern(), count,
				ThresholdDetector.decode('\u6ad1', "", "", "", -1059089590).intern(), time);
		// Window, count and time are written onto the detector before the fetch callable is
		// submitted, so it runs with the new interval.
		detector.window = window;
		detector.count = count;
		detector.time = time;

		return executor.runAndGet(new FutureTask<Boolean>(new AuFetchCallable(executor,
				detector, 0L)));
	}

	@Override
	public final boolean stop() {
		if (!super.stop()) {
			return false;
		}
		ThresholdDetector detector = thresholdDetector;
		Logger.getInstance().log(ServiceLoggingSettings.LogType.INFO,
				ThresholdDetector.decode('\u055b', "", "", "", 0).intern());
		// Clearing the last event time, event count, triggered flag and history keeps leftovers
		// from this run out of the next start.
		detector.lastEventTime = 0L;
		detector.eventCount = 0;
		detector.triggered = false;
		Logger.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
				ThresholdDetector.decode('\0', "", "", "", 0).intern());
		detector.history.clear();
		return executor.runAndGet(new FutureTask<Boolean>(new RemoveAuCallable(executor,
				detector)));
	}

	@Override
	public final String getProviderName() {
		int[] encoded = {};
		char[] buffer = new char[4];
		char[] output = new char[28];
		// The cipher receives only a copy, never the shared static key array.
		int[] key = cipherKey.clone();
		int i = 0;
		// Decodes two ints (four chars) per step.
		while (i < 14) {
			buffer[0] = (char) (encoded[i] >>> 16);
			buffer[1] = (char) encoded[i];
			buffer[2] = (char) (encoded[i + 1] >>> 16);
			buffer[3] = (char) encoded[i + 1];
			FeistelCipher.encipherBlock(buffer, key);
			output[i << 1] = buffer[0];
			output[(i << 1) + 1] = buffer[1];
			output[(i << 1) + 2] = buffer[2];
			output[(i << 1) + 3] = buffer[3];
			i += 2;
		}
		// The loop runs for i = 0, 2, ..., 12. That is seven steps of four slots each, with i = 12
		// filling 24..27, so 28 chars are produced and the first 26 form the name.
		return new String(output, 0, 26).intern();
	}
}
