/*
 * Processes accelerometer samples one call at a time. Each call takes the gravity-free magnitude,
 * keeps a moving average, and splits the signal into swings between peaks and valleys. Each swing
 * is scored into ring buffers whose running sums cover only the most recent samples. Thresholds on
 * those sums set activeFlag, update the shared SettingsHolder, raise MobilityService events, play
 * an alarm tone and queue analytics reports. A 16-sample history per axis drives motion-start
 * detection and the orientation check; confirmCount and motionStarted are static and so shared by
 * all instances. reset must run before the first sample, because the buffers are allocated there.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Arrays;

public final class MotionDetector {
	/**
	 * -1 means not yet decided; the first sample sets 1 when the auto-activation watch is armed
	 * and 0 otherwise.
	 */
	private int state = -1;
	
	private long lastToneTime = 0;
	private ToneGenerator toneGenerator;
	private boolean init = false;

	private double avgAccel;
	private double lastMag;

	private int windowSize;
	private int idx;
	private int stepIdx;
	private int peakIdx;

	private double[] xVals;
	private double[] yVals;
	private double[] zVals;

	private int cooldown;
	private int dir;
	private double peakVal;
	private double valleyVal;
	private int holdTime;

	private int eventCount;
	private double energySum;
	public int activeFlag;
	private int lastActiveFlag;

	private double[] energyBuf;
	private int[] stepBuf;
	private int stepSum;

	private int[] peakBuf;
	public int peakCountSum;

	private static boolean motionStarted;

	public int pendingReport;
	public FenronorServiceAnalyticsParams analyticsParams;

	public long lastSeenTime;

	public final void reset() {
		// With a window of 5, the energy ring has 75 slots and the step and peak rings have 100
		// slots each.
		windowSize = 5;
		avgAccel = 0.0;
		this.activeFlag = 0;
		this.eventCount = 0;

		initBuffers();

		motionStarted = false;
	}

	private void initBuffers() {
		this.dir = 1;
		this.idx = 0;
		this.pendingReport = 0;
		this.stepIdx = 0;
		this.peakIdx = 0;

		this.lastActiveFlag = 0;
		this.holdTime = 0;
		this.peakCountSum = 0;
		this.stepSum = 0;
		this.energySum = 0.0;
		this.peakVal = 0.0;
		this.valleyVal = 0.0;
		this.lastMag = 0.0;
		energyBuf = new double[15 * this.windowSize];
		stepBuf = new int[20 * this.windowSize];
		peakBuf = new int[20 * this.windowSize];

		Arrays.fill(this.energyBuf, 0.0);
		Arrays.fill(this.stepBuf, 0);
		Arrays.fill(this.peakBuf, 0);
		
		xVals = new double[16];
		yVals = new double[16];
		zVals = new double[16];
		Arrays.fill(xVals, 0.0);
		Arrays.fill(yVals, 0.0);
		Arrays.fill(zVals, 0.0);
	}

	public final void onAccelerometerSample(MobilityService ctx, float accelX, float accelY, float accelZ) {
		// alpha = 1/(5*5) = 0.04, so the average moves 4% toward each new magnitude.
		double alpha = 1.0/(5*windowSize);
		double alphaNew = 1.0 - alpha;
		// Subtracting 9.8 removes gravity, so a device at rest gives a magnitude near 0.
		double mag = Math.sqrt((double) accelX*accelX + (double) accelY*accelY + (double) accelZ*accelZ) - 9.8;

		if (state < 0) {
			state = MobilityService.isDetectionEnabled() && !SettingsHolder.getInstance().active
					&& MobilityService.getMode().equalsIgnoreCase(ExtrasKeys.monitoredMode) ? 1 : 0;
		}


		boolean motion = mag - lastMag > 1.5;
		
		
		
		if (motion) { 
			cooldown = 10;
		}

		lastMag = mag;
		avgAccel = avgAccel * alphaNew + alpha * mag;

		if (mag > 3.0) { 
			holdTime = 5;
		}

		// Before the slot is reused, its old value is taken out of the running sum, so the sums
		// cover only the last ring-length samples; eventCount drops only if that slot held an
		// energy swing.
		energySum -= energyBuf[idx];
		if (energyBuf[idx] > 0.0){
			eventCount--;
		}
		energyBuf[idx] = 0.0;
		
		stepSum -= stepBuf[stepIdx];
		stepBuf[stepIdx] = 0;
		if (stepSum < 0) { 
			stepSum = 0; 
		}
		
		peakCountSum -= peakBuf[peakIdx];
		peakBuf[peakIdx] = 0;
		if (peakCountSum < 0) {
			peakCountSum = 0;
		}
		
		if (dir == 1) {  // increasing
			if (mag > peakVal){ 
				peakVal = mag;
			}
			// Example: peak 5.2 and valley -0.5 give delta 5.7, an energy swing clamped to [1,6]
			// that also counts as a peak; a delta of 0.8 gives a step and a peak; a delta of 0.3
			// gives only a peak.
			if (mag < avgAccel) {
				// dropped below the average: classify the swing that just ended
				double delta = Math.abs(peakVal - valleyVal);
				if (delta > 3.0) {
					double energy = Math.abs(peakVal - valleyVal);
					energyBuf[idx] = Math.min(Math.max(energy, 1.0), 6.0);
					energySum += energyBuf[idx];
					eventCount++;
				} else if (delta > 0.4) {
					stepBuf[stepIdx] = 1;
					stepSum++;
				}
				if (delta > 0.2) {
					peakBuf[peakIdx] = 1;
					peakCountSum++;
				}
				dir = -1;
				// The next valley search starts from the sample that crossed below the average.
				valleyVal = mag;
			}
		} else if (dir == -1) {  // decreasing: wait for a rise above the average
			if (mag < valleyVal){
				valleyVal = mag;
			}
			if (mag > avgAccel) {
				dir = 1;
				peakVal = mag;
			}
		}

		idx++;
		stepIdx++;
		peakIdx++;
		
		if (idx >= 15 * windowSize) {
			idx = 0;
		}
		if (stepIdx >= 20 * windowSize) {
			stepIdx = 0;
		}
		if (peakIdx >= 20 * windowSize) {
			peakIdx = 0;
		}

		// Reaching 60 takes, for example, ten swings at the 6.0 cap inside the last 75 samples;
		// activeFlag then stays 1 until decrementActiveFlag lowers it.
		if (energySum >= 60.0) {
			activeFlag = 1;
		}
				
		// While armed, energySum must stay above 60 for more than 20 s, measured across samples,
		// before settings are marked active and the watch disarms; any sample below 60 restarts
		// the timer.
		if (state == 1) {
			if (energySum > 60.0) {
				if (lastToneTime == 0) {
					lastToneTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastToneTime > 20000L) {

					SettingsHolder settings = SettingsHolder.getInstance();
					settings.lastUpdate = System.currentTimeMillis();
					settings.active = true;
					MobilityService.onSettingsChanged();
					state = 0;
					LogManager.getInstance().log(ServiceLoggingSettings.LogType.EVENT, decode('\uf63c', 0, 29).intern(),
							decode('\ue0d6', 29, 49).intern());
				}
			} else {
				lastToneTime = 0;
			}
		}
		// Runs only when activeFlag differs from the previous sample. The tone and event 15 fire
		// only on a rise, when the activity state is 1 and nothing suppresses them.
		if (activeFlag != lastActiveFlag) {
			if (activeFlag == 1) {
				if (MobilityService.getActivityState() == 1 && !MobilityService.isSuppressed()) {
					if (MobilityService.isSoundEnabled()) {
						if (toneGenerator == null) {
							// Created once on first need and reused for later tones.
							toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
						}
						toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
					}
					MobilityService.reportEvent(ctx, 15);
				}
			}
			SettingsHolder settings = SettingsHolder.getInstance();
			settings.setEnabled(activeFlag == 1);
			if (activeFlag == 1) {
				if (MobilityService.isDetectionEnabled()) {
					if (MobilityService.getMode().equalsIgnoreCase(ExtrasKeys.monitoredMode)) {
						SettingsHolder settingsHolder = SettingsHolder.getInstance();
						settingsHolder.lastUpdate = System.currentTimeMillis();
						settingsHolder.active = true;
						MobilityService.onSettingsChanged();
						LogManager.getInstance().log(ServiceLoggingSettings.LogType.EVENT, decode('\uf63c', 0, 29).intern(),
								decode('\0', 78, 16).intern());
					}
				}
			}
		}
		boolean useLibrary = MobilityService.isLibraryMode();
		
	    // This increments on every sample while stepSum is at least 15, not once per crossing.
	    if (stepSum >= 15.0) { 
	        AnalyticsParamCodec.incrementCount(FenronorServiceAnalyticsParams.STEPS_ABOVE_15);
	    }
	    
	    // In library mode, 15 steps are enough while not tracking; otherwise 30 are needed.
	    // reportPending and decrementPendingReport consume the pendingReport flag.
	    if (useLibrary) {
	        if (stepSum >= 15.0 && 
	        		!MobilityService.isTracking()) {
	        	pendingReport = 1;
	            analyticsParams = FenronorServiceAnalyticsParams.STEPS_ABOVE_15_UNTRACKED;
	        } else if (stepSum >= 30) {
	        	pendingReport = 1;
	            analyticsParams = FenronorServiceAnalyticsParams.STEPS_ABOVE_30_LIBRARY;
	        }
	    } else {
	    	if (stepSum >= 30) {
	    		pendingReport = 1;
                analyticsParams = FenronorServiceAnalyticsParams.STEPS_ABOVE_30;
	    	}	        
	    }
			
		// countShifts returns at most 8 per axis, so the sum ranges from 0 to 24.
		int weightedMotion = countShifts(xVals) + countShifts(yVals) + countShifts(zVals);
		if (weightedMotion > 15) {

			// Event 16 is raised only on the first detection, until motionStarted is cleared.
			if (!motionStarted && 
						MobilityService.getActivityState() == 1) {
				if (!MobilityService.isSuppressed()) {
					MobilityService.reportEvent(ctx, 16);
				}
			}
			motionStarted = true;
			lastSeenTime = System.currentTimeMillis();
		}
				
		// Shifts each history one slot older, keeping slot 0 for the newest sample.
		for (int i = 15; i > 0; i--) {
			xVals[i] = xVals[i-1];
			yVals[i] = yVals[i-1];
			zVals[i] = zVals[i-1];		
		}
		
		// After the shift, the minimum covers the current sample plus the previous 15 samples; the
		// z axis is not checked.
		double yMin = accelY;
		double xMin = accelX;

	
		for (int i = 15; i > 0; i--) {

			xMin = Math.min(xMin, xVals[i]);
			yMin = Math.min(yMin, yVals[i]);
	
		}
		
		xVals[0] = accelX;
		yVals[0] = accelY;
		zVals[0] = accelZ;
		
		// The High flags need every value above 7.0, while the Low flags need only the lowest
		// value below -7.0.
		boolean yHigh = yMin > 7.0;
		boolean xHigh = xMin > 7.0;
		boolean yLow = yMin < -7.0;
		boolean xLow = xMin < -7.0;
			
		if (yHigh || xHigh || yLow || xLow) { 
			confirmCount = confirmCount + 1; 
		} else {
			confirmCount = 0; 
		}

		// The cap at 10 makes isOrientationConfirmed true after ten qualifying samples in a row,
		// and it stays true until one sample fails.
		if(confirmCount > 10){
			confirmCount = 10;
		}
				
		// Saved after all transition handling, so the next call can see a change.
		lastActiveFlag = activeFlag;
		
		if (MobilityService.isVerboseLogging()) {
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.SENSOR, decode('\ub0c5', 94, 18).intern(),
					decode('\0', 112, 1).intern(), accelX,
					decode('\ubfde', 113, 1).intern(), accelY, decode('\uf8cb', 114, 1).intern(), accelZ,
					decode('\u0422', 115, 9).intern(), mag, decode('\u049e', 124, 10).intern(), cooldown,
					decode('\0', 134, 7).intern(), dir,
					decode('\ub3fe', 141, 8).intern(), energySum, decode('\0', 149, 13).intern(), eventCount,
					decode('\u3b1c', 162, 9).intern(), holdTime, 
					decode('\0', 171, 5).intern(), peakVal,
					decode('\u42bb', 176, 7).intern(), valleyVal);
		}
	}

	private static int confirmCount=0;

	// Larger of the counts of rises and falls above 2.0 between the newer and the older half of the history
	private static int countShifts(double[] values) {
		int countLeft = 0;
		int countRight = 0;
		for (int i = 0; i <= 7; i++) {
			// Compares each of the 8 newest samples with the sample 8 slots older; for example,
			// 9.0 against 6.5 counts as a rise.
			double diff = values[i] - values[i+8];
			if (diff > 2.0) {
				countRight++;
			}
			if (diff < -2.0) {
				countLeft++;
			}
		}
		return countRight > countLeft ? countRight : countLeft;
	}

	public static boolean isOrientationConfirmed() {
		return confirmCount==10;
	}
	public static boolean isMotionStarted() {
		return motionStarted;
	}
	public static void resetMotionStarted() {
		motionStarted = false;
	}

	public final void decrementHoldTime() {
		if (holdTime > 0) {
			holdTime--;
		}
	}

	public final void decrementCooldown() {
		if (cooldown > 0) {
			cooldown--;
		}
	}

	public final void decrementPendingReport() {
		if (pendingReport > 0) {
			pendingReport--;
		}
	}

	public final int getStepSum() {
		return stepSum;
	}

	public final int reportPending() {
		// Counts the analytics parameter on every call while a report is pending; this method does
		// not clear the pending flag.
		if (pendingReport > 0) {
			AnalyticsParamCodec.incrementCount(analyticsParams);
			return 1;
		}else {
			return 0;
		}
	}
	public final int getActiveState() {
		// Any positive activeFlag counts as active.
		return activeFlag > 0 ? 1 : 0;
	}
	public final void decrementActiveFlag() {
		if (activeFlag > 0) {
			activeFlag--;
		}
	}

	public final int getEventCount() {
		return eventCount;
	}

	public final long getLastSeenTime() {
		return lastSeenTime;
	}


	public final void clearEnergy() {
		energySum = 0.0;
	}

	private static char[] cipherChars = {};
	private static long cipherKey = -3343298277835568384L;

	// Decodes a stored string from the cipher table
	private static String decode(char key, int start, int length) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			// Each output char XORs a table char with i times cipherKey and with key, keeping the
			// low 16 bits.
			result[i] = (char) (cipherChars[start + i] ^ i * cipherKey ^ key);
		}
		return new String(result);
	}

}
