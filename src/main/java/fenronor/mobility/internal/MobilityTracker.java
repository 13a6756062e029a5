/*
 * Holds the shared mutable state of a mobility-tracking service as public fields: location
 * readings, speed and distance totals, activity and state counters, timestamps, and references to
 * the service's callback, receiver and observer objects. No method here reads or updates these
 * fields, so other code assigns them directly. The single method, xorDecode, turns an encoded
 * literal into text and is used only to initialise presetText.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$1;
import fenronor.pd.service.MobilityService$10;
import fenronor.pd.service.MobilityService$11;
import fenronor.pd.service.MobilityService$12;
import fenronor.pd.service.MobilityService$14;
import fenronor.pd.service.MobilityService$15;
import fenronor.pd.service.MobilityService$18;
import fenronor.pd.service.MobilityService$2;
import fenronor.pd.service.MobilityService$22;
import fenronor.pd.service.MobilityService$4;
import fenronor.pd.service.MobilityService$5;
import fenronor.pd.service.MobilityService$6;
import fenronor.pd.service.MobilityService$7;
import fenronor.pd.service.MobilityService$8;
import fenronor.pd.service.MobilityService$9;

import android.location.Location;

public final class MobilityTracker {
	private static long xorKey = 3558464023213694931L;

	/**
	 * Copies both key strings into working arrays and perturbs one element of each. Then, for each
	 * text position, it lets BlockMixer.mixBlock update the two arrays with that index before
	 * xoring the text character with one element of state0 and with xorKey. It reads state0[0],
	 * state0[(i+3)%4] and state1[2], so the key lengths must cover those indexes.
	 */
	private static String xorDecode(String text, String keyA, String keyB) {
		char[] chars;
        {
            chars = (char[]) keyB.toCharArray();
        }
		char[] keyPart = (char[]) keyA.toCharArray();
		char[] textArr = (char[]) text.toCharArray();
		char[] state0 = (char[]) keyPart.clone();
		char[] state1 = (char[]) chars.clone();
		// Both adjustments happen once before the loop, so the first mixBlock call already sees
		// the changed values.
		state0[0] = (char) (state0[0] ^ 0x162f);
		state1[2] = (char) (state1[2] + 0x2a11);
		int len = textArr.length;
		char[] out = new char[len];
		int i = 0;
		while (i < len) {
			BlockMixer.mixBlock(state0, state1, i);
			// The key index cycles 3, 0, 1, 2: position 0 uses state0[3], position 1 uses
			// state0[0], and position 5 uses state0[0] again.
			int ki = (i + 3) % 4;
			// The xor is computed as a long because xorKey is long, and the char cast keeps only
			// the low 16 bits.
			out[i] = (char) (textArr[i] ^ state0[ki] ^ xorKey);
			i++;
		}
		return new String(out);
	}

	/**
	 * Fields without initialisers default to 0, false or null. The initialised fields below set
	 * explicit starting values, with state starting at 1.
	 */
	public int sampleCount;
	public int windowSize;
	public float speedThreshold;
	public int trackingMode;
	public long startTime;
	public boolean isActive;
	public boolean isPaused;
	public boolean isReady;
	public boolean isNewFix;
	public boolean isMoving;
	public long sessionStart;
	/**
	 * This and every other callback, receiver and observer reference start null until other code
	 * assigns them.
	 */
	public MobilityService$10 sensorCallback = null;
	public float distanceMeters = 0.0F;
	public float maxSpeed = 0.0F;
	public float avgSpeed = 0.0F;
	public long lastUpdate = 0L;
	public int counter = 0;
	public long lastFixTime = 0L;
	public int fixCount = 0;
	public int state = 1;
	public MobilityService$11 locationCallback = null;
	public MobilityService$12 activityCallback = null;
	public MobilityService$15 geofenceCallback = null;
	public MobilityService$7 alarmCallback = null;
	public MobilityService$14 timerCallback = null;
	/**
	 * Both coordinates start at -1000.0, outside the ±90 latitude and ±180 longitude ranges of
	 * real readings.
	 */
	public double lastLatitude = -1000.0;
	public double lastLongitude = -1000.0;
	public Location lastLocation = null;
	public double totalDistance = 0.0;
	public float bearing = 0.0F;
	public double altitude = 0.0;
	public float accuracy = 0.0F;
	public long firstSeen = 0L;
	public long lastSeen = 0L;
	public long elapsedTime = 0L;
	public String lastEventName = "";
	public int stateCount = 0;
	public int transitionCount = 0;
	public boolean hasLocation = false;
	public Location previousLocation = null;
	public long durationMs = 0L;
	public boolean backgroundFlag = false;
	public MobilityService$4 screenReceiver = null;
	public MobilityService$22 batteryReceiver = null;
	public MobilityService$5 connectivityReceiver = null;
	public MobilityService$1 bluetoothReceiver = null;
	public MobilityService$6 powerReceiver = null;
	public MobilityService$8 wifiReceiver = null;
	public MobilityService$9 bootReceiver = null;
	public MobilityService$2 configReceiver = null;
	public MobilityService$18 settingsObserver = null;
	public boolean pendingReadCallback = false;
	public boolean needsShutter = false;
	public long movementStart = 0L;
	/**
	 * These two timestamps start at -1, unlike the other time fields, which start at 0.
	 */
	public long lastEventTime = -1L;
	public long lastTransition = -1L;
	public int aggregatedState = 0;
	public int movementCount = 0;
	public int stillCount = 0;
	public int dwellCount = 0;
	public int priorAggregateState = 0;
	public boolean lowPowerMode = false;
	public int lastActivityType = -1;
	public int lastConfidence = -1;
	/**
	 * Decoded each time an instance is constructed, then interned so equal strings share one
	 * pooled copy.
	 */
	public String presetText = xorDecode("",
			"", "").intern();
	public boolean stationary = false;
	public String statusText = "";
	public boolean serviceRunning = false;
	public long lastStatusTime = 0L;
	public long lastCheckTime = 0L;

}
