/*
 * Holds one RequestTracker per kind of listener and runs add and remove callables on the main
 * thread. The constructor gets SensorManager and LocationManager from the service and bundles them
 * with a RegistryState into ServiceComponents. It then builds six trackers, each from a source
 * object, a dispatcher held by both that source and the tracker, and an aggregator. Two more
 * trackers are left null until their add callables build them. runAndGet posts a FutureTask to the
 * main thread and blocks its caller until the result is ready.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityService$10;
import fenronor.pd.service.ServiceLoggingSettings;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.concurrent.FutureTask;

public final class SensorLocationRegistry {
    private static int[] keyTable = {};
    /**
     * Null until AddSampleListenerCallable builds it on first use.
     */
    RequestTracker<SampleListener> sensorRegistry;
    /**
     * Null until AddControllerCallbacksCallable builds it on first use.
     */
    RequestTracker<ControllerCallbacks> controllerTracker;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    public RegistryState state;
    ServiceComponents components;
    RequestTracker<LocationListener> primaryLocationTracker;
    RequestTracker<LocationListener> secondaryLocationTracker;
    RequestTracker<GpsStatus.Listener> gpsStatusTracker;
    RequestTracker<SensorEventListener> sensorTracker;
    RequestTracker<LocationListener> passiveLocationTracker;
    RequestTracker<SensorEventListener> barometerTracker;

    public SensorLocationRegistry(MobilityService service) {
        this.sensorManager = (SensorManager) service.getSystemService(decode(new int[]{}, 6).intern());
        this.locationManager = (LocationManager) service.getSystemService(decode(new int[]{}, 8).intern());
        this.state = new RegistryState();
        // Components must exist before any tracker, because every tracker below takes its context,
        // managers or state from them.
        this.components = new ServiceComponents(service, this.locationManager, this, this.sensorManager, this.state);
        NetworkListenerDispatcher networkDispatcher = new NetworkListenerDispatcher(this.components.state);
        // The three location trackers use TimedValueAggregator, the GPS status and barometer
        // trackers use GpsInfoAggregator, and the motion sensor tracker uses IndexAggregator.
        this.primaryLocationTracker = new RequestTracker<>(new NetworkListener(this.components.context, this.components.locationManager, networkDispatcher), networkDispatcher, new TimedValueAggregator());
        LocationProviderDispatcher locationDispatcher = new LocationProviderDispatcher(this.components.state);
        this.secondaryLocationTracker = new RequestTracker<>(new LocationProvider(this.components.context, this.components.locationManager, locationDispatcher), locationDispatcher, new TimedValueAggregator());
        GpsProviderDispatcher gpsDispatcher = new GpsProviderDispatcher(this.components.state);
        this.gpsStatusTracker = new RequestTracker<>(new GpsProvider(this.components.context, this.components.locationManager, gpsDispatcher), gpsDispatcher, new GpsInfoAggregator());
        MotionSubscriberDispatcher motionDispatcher = new MotionSubscriberDispatcher(this.components.state);
        this.sensorTracker = new RequestTracker<>(new MotionSubscriber(this.components.sensorManager, motionDispatcher), motionDispatcher, new IndexAggregator());
        SensorObserverDispatcher observerDispatcher = new SensorObserverDispatcher(this.components.state);
        this.passiveLocationTracker = new RequestTracker<>(new SensorObserver(this.components.context, this.components.locationManager, observerDispatcher), observerDispatcher, new TimedValueAggregator());
        BarometerSubscriberDispatcher barometerDispatcher = new BarometerSubscriberDispatcher(this.components.state);
        this.barometerTracker = new RequestTracker<>(new BarometerSubscriber(this.components.sensorManager, barometerDispatcher), barometerDispatcher, new GpsInfoAggregator());
    }

    // Decodes an obfuscated string literal.
    private static String decode(int[] encoded, int length) {
        // Reads the ints two at a time and splits each into high and low 16-bit chars, so one pair
        // fills a four-char block. Each block is decrypted with a fresh copy of keyTable, which
        // leaves the static table untouched. Since decoded holds two chars per int, length trims
        // the result.
        char[] block = new char[4];
        char[] decoded = new char[(encoded.length << 1)];
        int[] key = (int[]) keyTable.clone();
        int index = 0;
        while (true) {
            switch (index >= encoded.length ? 1 : 0) {
                case 0:
                    block[0] = (char) (encoded[index] >>> 16);
                    block[1] = (char) encoded[index];
                    block[2] = (char) (encoded[index + 1] >>> 16);
                    block[3] = (char) encoded[index + 1];
                    BlockCipher.decrypt(block, key);
                    decoded[index << 1] = block[0];
                    decoded[(index << 1) + 1] = block[1];
                    decoded[(index << 1) + 2] = block[2];
                    decoded[(index << 1) + 3] = block[3];
                    index += 2;
                    continue;
                default:
                    return new String(decoded, 0, length);
            }
        }
    }

    /**
     * Runs futureTask on the main thread through Utils.runOnMainThread and blocks on get until it
     * completes. Any exception from the callable or from waiting is logged as an error and
     * reported as false; a null result also yields false, through the unboxing exception.
     */
    public final boolean runAndGet(FutureTask<Boolean> futureTask) {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                futureTask.run();
            }
        });
        try {
            return futureTask.get().booleanValue();
        } catch (Exception e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(new int[]{}, 25).intern(), e);
            return false;
        }
    }

    /**
     * Adds the listener for sensorType at rate on the main thread, returning the tracker's answer
     * or false on failure.
     */
    public final boolean addSensorListener(MobilityService$10 sensorListener, int sensorType, int rate) {
        return runAndGet(new FutureTask<Boolean>(new AddSensorCallable(this, sensorListener, sensorType, rate)));
    }

    /**
     * Removes the listener on the main thread, with the same false-on-failure rule as the add.
     */
    public final boolean removeSensorListener(MobilityService$10 sensorListener) {
        return runAndGet(new FutureTask<Boolean>(new RemoveSensorCallable(this, sensorListener)));
    }
}
