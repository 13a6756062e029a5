/*
 * Runs motion-state detection through the Activity Recognition API. The first start creates an
 * ActivityRecognitionManager and keeps it. Each start then either sets up the manager's API client
 * and broadcast receiver or, if it is already running, just requests updates at the new interval.
 * stop undoes that setup and clears the started flag, so the next start builds a fresh client and
 * registers the receiver again. Support needs both a loadable API class and a granted permission.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * ActivityRecognition API based implementation of motion state detection
 * service.
 *
 */
public final class ActivityRecognitionProvider extends
        AbstractSensorSource {

    private static int[] cipherKey = {};
    private MobilityService service;
    private GnssSource source;
    /**
     * Created by the first start and kept across later stop/start cycles.
     */
    private ActivityRecognitionManager recognizer;
    private SensorRegistry settings;

    public ActivityRecognitionProvider(
            MobilityService service,
            GnssSource source, //
            SensorRegistry settings) {
        super();
        this.service = service;
        this.source = source;
        this.settings = settings;
    }

    /**
     * @param service provides context
     * @return <code>true</code> if Activity Recognition API is supported on this
     *         device
     */
    public static boolean isSupported(Context service) {
        return isInstalled(service);
    }

    @Override
    public final boolean isEnabled() {
        return isSupported(service);
    }

    private static boolean isInstalled(Context service) {
        try {
            // Any Throwable while loading the class, including a missing class, reports the API as
            // unsupported.
            Class.forName(decode(new int[]{}, 57).intern());
        } catch (Throwable e) {
            return false;
        }
        // API is available only with permission
        return SerializationUtil.hasPermission(service,
                decode(new int[]{}, 54).intern());
    }

    @Override
    public final boolean start(Equatable param) {
        if (!super.start(param)) {
            return false;
        }
        ActivityRecognitionManager manager = recognizer;
        if (manager == null) {
            manager = new ActivityRecognitionManager(service,
                    (ActivityListener) source.getListener(), //
                    settings); //
            recognizer = manager;
        }
        // start expects a TimeParam, and its time becomes the manager's update interval.
        long time = ((TimeParam) param).time;
        Logger.getInstance().log(ServiceLoggingSettings.LogType.INFO,
                ActivityRecognitionManager.decode(92, '\0', 43).intern() + time);
        manager.interval = time;
        if (!manager.started) {
            // The manager serves as both connection callback and failure listener. connect only
            // begins the connection, which completes asynchronously.
            manager.apiClient = new GoogleApiClient.Builder(manager.context).addConnectionCallbacks(manager)
                    .addOnConnectionFailedListener(manager)
                    .addApi(ActivityRecognition.API).build();
            manager.apiClient.connect();
            manager.context.registerReceiver(manager.receiver,
                    new IntentFilter(ActivityRecognitionManager.decode(135, '\u049f', 38).intern()));
            manager.started = true;
        } else {
            // When already running, only the interval changes, so updates are re-requested instead
            // of building another client.
            manager.requestUpdates(manager.interval);
        }
        return true;
    }

    @Override
    public final boolean stop() {
        if (!super.stop()) {
            return false;
        }
        ActivityRecognitionManager manager = recognizer;
        // Clearing started makes the next start rebuild the client and re-register the receiver
        // that is unregistered just below.
        manager.started = false;
        manager.context.unregisterReceiver(manager.receiver);
        Logger.getInstance().log(ServiceLoggingSettings.LogType.INFO,
                ActivityRecognitionManager.decode(293, '\u1088', 31).intern(),
                ((SensorState) manager.settings.sensors.get(SensorType.ACTIVITY)).status);
        if (manager.apiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(manager.apiClient,
                    manager.getPendingIntent());
        }
        // also ends a connection still under way
        manager.apiClient.disconnect();
        return true;
    }

    @Override
    public final String getProviderName() {
        return decode(new int[]{}, 17).intern();
    }

    private static String decode(int[] encoded, int length) {
        int off = 0;
        int i = 0;
        // Each int yields two chars, so four ints give eight chars in two steps.
        char[] output = new char[encoded.length << 1];
        int[] key = cipherKey.clone();
        char[] buffer = new char[4];

        // off and i advance together by two, so each step reads ints off and off + 1 and writes
        // output slots 2i to 2i + 3.
        while (off < encoded.length) {
            buffer[0] = (char) (encoded[off] >>> 16);
            buffer[1] = (char) encoded[off];
            buffer[2] = (char) (encoded[off + 1] >>> 16);
            buffer[3] = (char) encoded[off + 1];
            FeistelCipher.encipherBlock(buffer, key);
            output[i << 1] = buffer[0];
            output[(i << 1) + 1] = buffer[1];
            output[(i << 1) + 2] = buffer[2];
            output[(i << 1) + 3] = buffer[3];
            i += 2;
            off += 2;
        }
        // Only the first length chars are returned, so length may not exceed twice the number of
        // ints.
        return new String(output, 0, length);
    }

}
