/*
 * Handles each accelerometer event and spreads it to several consumers in a fixed order. It feeds
 * the activity classifier's buffers, optionally writes the sample to a file, and reruns
 * classification once classificationIntervalMs has passed. It then records labeled samples with
 * location and orientation when labeling is on. Finally it tracks sample intervals in the static
 * sensorState to derive a decimation factor, and forwards only every decimation-th sample to
 * accelerationListener. All timing and counter state lives in the static
 * MobilityService.sensorState and userState.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.AccelerometerLabelingController;
import fenronor.mobility.internal.AccelerometerSample;
import fenronor.mobility.internal.ActivityClassifier;
import fenronor.mobility.internal.ActivityScores;
import fenronor.mobility.internal.ActivityTracker;
import fenronor.mobility.internal.BlockMixer;
import fenronor.mobility.internal.FileLogger;
import fenronor.mobility.internal.LabelingContext;
import fenronor.mobility.internal.LocationData;
import fenronor.mobility.internal.Logger2;
import fenronor.mobility.internal.OrientationData;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.util.Log;

public final class MobilityService$10
    implements SensorEventListener
{
    /**
     * XORed into every output character of decode after the per-character state value.
     */
    private static char mask = '\ud371';
    private MobilityService service;

    // Decodes an obfuscated string with a key that is re-mixed for every character.
    private static String decode(char keyXor, String keySeed, String stateSeed, int keyShift, String encoded)
    {
        // The seed arrays are cloned, so the caller's strings and later calls are unaffected by
        // the mixing.
        char[] data = encoded.toCharArray();
        char[] stateChars = stateSeed.toCharArray();
        char[] keyChars = keySeed.toCharArray();
        char[] state = stateChars.clone();
        char[] key = keyChars.clone();
        state[0] ^= keyXor;
        key[2] += (char) keyShift;
        int length = data.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++)
        {
            // BlockMixer.mix updates state and key in place for position i; output character i
            // uses state[(i + 3) % 4] after that update.
            BlockMixer.mix(state, key, i);
            result[i] = (char) (int) ((long) (data[i] ^ state[(i + 3) % 4]) ^ mask);
        }
        return new String(result);
    }

    MobilityService$10(MobilityService service)
    {
        this.service = service;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        // Only accelerometer events are handled; an event with fewer than three values is dropped
        // before any state changes.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        if (event.values.length < 3)
            return;
        long timestamp = event.timestamp;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        ActivityClassifier classifier = service.activityClassifier;
        if (classifier.running)
        {
            try
            {
                ActivityTracker tracker = classifier.tracker;
                // event.timestamp is in nanoseconds, so dividing by 1e9 gives seconds for the
                // 120-second gap check below.
                double seconds = timestamp / 1E09;
                // Samples older than two minutes are discarded
                if (seconds - tracker.lastTime > 120.0)
                {
                    tracker.xValues.clear();
                    tracker.yValues.clear();
                    tracker.zValues.clear();
                    tracker.times.clear();
                }
                // lastTime is set after the check, so buffers are cleared only when the gap since
                // the previous buffered sample exceeds 120 seconds.
                tracker.lastTime = seconds;
                tracker.xValues.add(Double.valueOf(x));
                tracker.yValues.add(Double.valueOf(y));
                tracker.zValues.add(Double.valueOf(z));
                tracker.times.add(Double.valueOf(seconds));
            }
            catch (Exception e)
            {
                // Failures are logged with their stack trace and swallowed, so the file,
                // classification and decimation steps below still run.
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.SERVICE, ActivityClassifier.decode("").intern() + Log.getStackTraceString(e));
            }
        }
        if (MobilityService.userState.recordingEnabled && MobilityService.userState.accelerometerLoggingEnabled)
        {
            // Writes the timestamp in milliseconds followed by x, y and z, joined by the same
            // decoded separator.
            FileLogger.write(decode('\u8091', "", "", -986443950, "").intern(), timestamp / 1000000L + decode('\ud96f', "", "", 1174696485, "").intern() + x + decode('\ud96f', "", "", 1174696485, "").intern() + y + decode('\ud96f', "", "", 1174696485, "").intern() + z);
        }
        // The first event only seeds the timestamp; classification first runs once an interval has
        // passed after it.
        if (MobilityService.sensorState.lastClassificationTimestamp == 0L)
        {
            MobilityService.sensorState.lastClassificationTimestamp = event.timestamp;
        } else
        if ((event.timestamp - MobilityService.sensorState.lastClassificationTimestamp) / 1000000L > MobilityService.userState.classificationIntervalMs)
        {
            ActivityClassifier currentClassifier = service.activityClassifier;
            if (currentClassifier.running)
            {
                try
                {
                    // classify() fills tracker.result; a null result leaves the classifier's
                    // previous fields unchanged.
                    currentClassifier.tracker.classify();
                    ActivityScores scores = currentClassifier.tracker.result;
                    if (scores != null)
                    {
                        currentClassifier.bestIndex = scores.bestIndex;
                        currentClassifier.scores = scores.scores;
                        currentClassifier.details = scores.details;
                        // runningScore and scoreChange are reset to zero on every new result.
                        currentClassifier.runningScore = 0.0;
                        currentClassifier.scoreChange = 0.0;
                        if (currentClassifier.scores != null)
                        {
                            // A negative bestIndex means no winner: the activity becomes UNKNOWN
                            // with score 0, and lastActivity keeps the previous winner.
                            if (currentClassifier.bestIndex < 0)
                            {
                                currentClassifier.currentActivity = IActivityClassification.Activity.UNKNOWN;
                                currentClassifier.currentScore = 0.0;
                            } else
                            {
                                currentClassifier.currentScore = currentClassifier.scores[currentClassifier.bestIndex];
                                // bestIndex indexes both scores and the activities list, so the
                                // two must stay in the same order.
                                currentClassifier.currentActivity = currentClassifier.activities.get(currentClassifier.bestIndex);
                                currentClassifier.lastActivity = currentClassifier.currentActivity;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger2.getInstance().log(ServiceLoggingSettings.LogType.SERVICE, ActivityClassifier.decode("").intern() + Log.getStackTraceString(e));
                }
            }
            // Advanced even when the classifier is stopped or classification failed, so the next
            // attempt waits a full interval.
            MobilityService.sensorState.lastClassificationTimestamp = event.timestamp;
        }
        // Taken after classification and passed to access$3300 at the end.
        long start = System.nanoTime();
        // Labeling needs both access$5000 to return true and a controller to exist; samples are
        // added only while its recorder is recording.
        if (MobilityService.access$5000(service) && service.labelingController != null)
        {
            AccelerometerLabelingController labelingController = service.labelingController;
            double ax = event.values[0];
            double ay = event.values[1];
            double az = event.values[2];
            long timestampMs = event.timestamp / 1000000L;
            if (labelingController.recorder.isRecording())
            {
                LabelingContext labelingContext = labelingController.context;
                AccelerometerSample sample = new AccelerometerSample(ax, ay, az, timestampMs);
                // Each labeled sample is stamped with the latest location and orientation readings
                // held in the sensor hub, cast to their data types.
                LocationData locationData = (LocationData) labelingContext.manager.sensorHub.readings.get(SensorType.LOCATION);
                sample.latitude = locationData.latitude;
                sample.longitude = locationData.longitude;
                sample.locationAccuracy = locationData.accuracy;
                OrientationData orientationData = (OrientationData) labelingContext.manager.sensorHub.readings.get(SensorType.ORIENTATION);
                sample.azimuth = orientationData.azimuth;
                sample.orientationAccuracy = orientationData.accuracy;
                labelingController.recorder.add(sample, timestampMs);
            }
        }
        MobilityService.sensorState.lastSampleTime = SystemClock.elapsedRealtime();
        // -1 marks that no earlier sample exists, so the first event adds no interval.
        if (MobilityService.sensorState.previousSampleTime != -1L)
        {
            MobilityService.sensorState.intervalSum = MobilityService.sensorState.intervalSum + (MobilityService.sensorState.lastSampleTime - MobilityService.sensorState.previousSampleTime);
            MobilityService.sensorState.intervalCount = 1 + MobilityService.sensorState.intervalCount;
        }
        // Every 20 intervals the sum is turned into an average in milliseconds and the window
        // restarts.
        if (MobilityService.sensorState.intervalCount == 20)
        {
            long count = MobilityService.sensorState.intervalCount;
            // The decimation below uses the average from before this update
            long previousAverageInterval = MobilityService.sensorState.averageInterval;
            if (count > 0L)
            {
                MobilityService.sensorState.averageInterval = MobilityService.sensorState.intervalSum / count;
                if (MobilityService.userState.sampleRateStatsEnabled)
                {
                    if (MobilityService.sensorState.averageInterval > 0L)
                    {
                        // Example: an average of 20 ms gives round(1000 / 20) = 50 samples per
                        // second, added to the running sum and count.
                        int sampleRate = Math.round(1000F / MobilityService.sensorState.averageInterval);
                        MobilityService.userState.sampleRateSum = (long) sampleRate + MobilityService.userState.sampleRateSum;
                        MobilityService.userState.sampleRateCount = 1 + MobilityService.userState.sampleRateCount;
                        Logger2.getInstance().logMeasurement(ServiceLoggingSettings.LogType.SENSOR, decode('\0', "", "", 720245600, "").intern(), sampleRate + decode('\u1c4e', "", "", -253244988, "").intern(), decode('\u10c6', "", "", 537566850, "").intern(), (float) MobilityService.sensorState.averageInterval);
                    } else
                    {
                        // An average of 0 arises when 20 intervals sum to under 20 ms under
                        // integer division, e.g. 15 / 20 = 0; a plain event is logged instead of a
                        // rate.
                        Logger2.getInstance().logEvent(ServiceLoggingSettings.LogType.SENSOR, decode('\0', "", "", 720245600, "").intern(), decode('\uf7a2', "", "", 0, "").intern());
                    }
                }
            }
            MobilityService.sensorState.intervalSum = 0L;
            MobilityService.sensorState.intervalCount = 0;
            if (previousAverageInterval > 0L)
            {
                // Sets the decimation from the previous window's average so forwarded samples are
                // about 200 ms apart, e.g. 5 ms gives 200 / 5 = 40, plus 0.5, cast to 40.
                MobilityService.sensorState.decimation = (int) (200L / previousAverageInterval + 0.5D);
            }
        }
        // Keeps the largest gap between consecutive samples, in milliseconds of elapsedRealtime.
        if (MobilityService.sensorState.previousSampleTime > 0L && MobilityService.sensorState.lastSampleTime - MobilityService.sensorState.previousSampleTime > MobilityService.userState.maxSampleGap)
        {
            MobilityService.userState.maxSampleGap = MobilityService.sensorState.lastSampleTime - MobilityService.sensorState.previousSampleTime;
        }
        MobilityService.sensorState.previousSampleTime = MobilityService.sensorState.lastSampleTime;
        MobilityService.sensorState.decimationCounter = 1 + MobilityService.sensorState.decimationCounter;
        // Only every decimation-th sample is copied into sensorState and passed to
        // accelerationListener.onSample; the counter then restarts at zero.
        if (MobilityService.sensorState.decimationCounter >= MobilityService.sensorState.decimation)
        {
            MobilityService.sensorState.decimationCounter = 0;
            MobilityService.sensorState.timestamp = event.timestamp;
            MobilityService.sensorState.x = event.values[0];
            MobilityService.sensorState.y = event.values[1];
            MobilityService.sensorState.z = event.values[2];
            MobilityService.accelerationListener.onSample(service, MobilityService.sensorState.x, MobilityService.sensorState.y, MobilityService.sensorState.z);
        }
        MobilityService.access$3300(start);
    }
}
