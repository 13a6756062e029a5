/*
 * Builds a DRIVING activity state from driving events by adding up one contribution for each group
 * of sources before handing the total to the state listener. The constructor registers only the
 * driving activity source. A driving activity event contributes its first value; the score,
 * context, trigger and refresh branches each contribute the battery level through computeWeight,
 * which also logs that level.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class DrivingDetector extends BaseDetector {

    /**
     * This key table and multiplier are read only by decryptString, which builds the log message
     * text.
     */
    private static char[] keyChars = {};
    private static long keyLong = -3517370248642918562L;

    public DrivingDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateChangeDetector userStateChangeDispatcher, MobilityServiceCallback callback) {
        super(eventDispatcher, userStateChangeDispatcher, callback);
        ArrayList<EventSource> sources = new ArrayList<>();
        sources.add(EventSource.DRIVING_ACTIVITY);
        registerSources(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... data) {
        float drivingWeight;
        float weight = 0.0f;
        // The timestamp is read once, so all three branches share the same time.
        long now = System.currentTimeMillis();
        float previousWeights = 0.0f;
        if (source == EventSource.DRIVING_SCORE) {
            weight = 0.0f + (((Float) data[0]).floatValue() * 0.0f);
            this.stateStore.isBatteryCharging();
            this.stateStore.isWifiEnabled();
            drivingWeight = ((weight + 0.0f) + 0.0f) + computeWeight();
        } else {
            drivingWeight = 0.0f;
        }
        // At this point weight holds the first group's contribution, and previousWeights is still
        // 0.
        weight = previousWeights + drivingWeight;
        if (source == EventSource.DRIVING_ACTIVITY) {
            drivingWeight = 0.0f + ((Float) data[0]).floatValue();
            if (this.stateStore.isNetworkAvailable()) {
                drivingWeight += 0.0f;
            }
            this.stateStore.isBatteryCharging();
            this.stateStore.isWifiEnabled();
            drivingWeight += 0.0f;
        } else {
            drivingWeight = 0.0f;
        }
        // Trace for a driving activity reading of 0.9: the first group gives 0, this group gives
        // 0.9, so previousWeights becomes 0.9 and the final weight is 0.9.
        previousWeights = weight + drivingWeight;
        if (source == EventSource.DRIVING_CONTEXT || source == EventSource.DRIVING_TRIGGER || source == EventSource.DRIVING_REFRESH) {
            this.stateStore.isNetworkAvailable();
            drivingWeight = 0.0f + computeWeight();
        } else {
            drivingWeight = 0.0f;
        }
        // The reported weight is the sum of the three group contributions.
        this.handler.onStateChanged(new ActivityStateModel(now, previousWeights + drivingWeight, UserStateActivityType.DRIVING), data);
    }

    /**
     * Returns the battery level as a float, so a level of 75 gives 75.0, and logs that level under
     * the state-detection log type.
     */
    private float computeWeight() {
        float deviceWeight = ((0.0f + 0.0f) + 0.0f) + 1.0f * this.stateStore.getBatteryLevel();
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.STATE_DETECTION, decryptString().intern(), this.stateStore.getBatteryLevel());
        return deviceWeight;
    }

    // Decodes the obfuscated log message.
    private static String decryptString() {
        // Each of the 19 characters mixes the keyChars entry, its position times keyLong and a
        // fixed constant.
        char[] cArr = new char[19];
        int i = 0;
        while (true) {
            if (i < cArr.length) {
                cArr[i] = (char) (int) (((long) keyChars[i]) ^ (((long) i) * keyLong) ^ 40369L);
                i++;
            } else {
                return new String(cArr);
            }
        }
    }
}
