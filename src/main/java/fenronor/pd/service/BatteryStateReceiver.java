/*
 * Tracks battery broadcasts for the mobility service and mirrors plug state, charge status and
 * charge level into the shared static MobilityService.deviceState. For a matching action,
 * onReceive compares the new power state with the stored one and maps the status extra to
 * chargeState and a status message. It then turns level/scale into a percentage that drives the
 * drain-rate statistics. A falling level updates average, minimum and interval-maximum rates
 * against stored baselines, while a rising level resets every baseline. Every call ends by
 * reporting its start time to the service.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public final class BatteryStateReceiver extends BroadcastReceiver {
    private static int roundCounter = 1;

    private MobilityService service;
    private static int parityCounter = 0;
    private static char[] encodedChars = {};
    private static long xorKey = 3492165750810949882L;

    /**
     * Builds a string of length chars from encodedChars starting at offset, XOR-ing each char with
     * index * xorKey and the mask; the cast to char keeps only the low 16 bits of that long
     * result.
     */
    private static String decryptString(int offset, char mask, int length) {
        char[] decoded = new char[length];
        int index = 0;
        while (index < length) {
            decoded[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ mask);
            index++;
        }
        return new String(decoded);
    }

    /**
     * The service is kept so triggerUpdate can be called with it and its chargeStatusMessage can
     * be set.
     */
    BatteryStateReceiver(MobilityService service) {
        this.service = service;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        long nanoTime = System.nanoTime();
        // Only one action is handled; any other broadcast skips straight to the timing report at
        // the end.
        if (intent.getAction().equals(decryptString(0, '\0', 37).intern())) {
            parityCounter = (roundCounter + 41) % 128;
            // Captured before chargeState is overwritten below, so it holds the state from the
            // previous broadcast.
            int previousState = MobilityService.deviceState.chargeState;
            // A missing level extra reads as 0, and a missing scale reads as 100, so the level is
            // then used directly as a percentage.
            int rawLevel = intent.getIntExtra(decryptString(37, '\0', 5).intern(), 0);
            int scale = intent.getIntExtra(decryptString(42, '\0', 5).intern(), 100);
            // Plug state is taken from the service, not the intent; only a change in either
            // direction logs and triggers update 4, and a notifyMode of 1 suppresses the trigger.
            boolean powerConnected = MobilityService.isPowerConnected();
            if (powerConnected) {
                parityCounter = (roundCounter + 45) % 128;
                if (!MobilityService.deviceState.powerConnected) {
                    Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(47, '\0', 21).intern());
                    if (MobilityService.deviceState.notifyMode != 1L) {
                        roundCounter = (parityCounter + 5) % 128;
                        MobilityService.triggerUpdate(this.service, 4);
                    }
                }
            } else if (MobilityService.deviceState.powerConnected) {
                roundCounter = (parityCounter + 39) % 128;
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(68, '\0', 22).intern());
                if (MobilityService.deviceState.notifyMode != 1L) {
                    MobilityService.triggerUpdate(this.service, 4);
                }
            }
            // Stored only after the comparison so the next broadcast can detect the next
            // transition.
            MobilityService.deviceState.powerConnected = powerConnected;
            // The default of 1 matches none of the cases below and ends with chargeState 4.
            int chargeStatus = intent.getIntExtra(decryptString(90, '\u8bc0', 6).intern(), 1);
            // Status 2 sets chargeState 0 and requests a baseline reset, so the next drop in level
            // restarts the drain measurements instead of computing rates.
            if (chargeStatus == 2) {
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(96, '\0', 23).intern());
                MobilityService.deviceState.chargeState = 0;
                MobilityService.deviceState.resetBaseline = true;
                this.service.chargeStatusMessage = decryptString(96, '\0', 23).intern();
            } else if (chargeStatus == 3) {
                roundCounter = (parityCounter + 15) % 128;
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(119, '\0', 26).intern());
                this.service.chargeStatusMessage = decryptString(119, '\0', 26).intern();
                MobilityService.deviceState.chargeState = 1;
            } else if (chargeStatus == 4) {
                roundCounter = (parityCounter + 113) % 128;
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(145, '\u8cdb', 27).intern());
                this.service.chargeStatusMessage = decryptString(145, '\u8cdb', 27).intern();
                MobilityService.deviceState.chargeState = 2;
            } else {
                statusUpdated: {
                    // Status 5 takes effect only when the stored message differs; a repeated 5
                    // falls through to chargeState 4. The first 5 also resets baselines and stamps
                    // fullChargeTime with wall-clock time.
                    if (chargeStatus == 5) {
                        parityCounter = (roundCounter + 83) % 128;
                        if (!this.service.chargeStatusMessage.equalsIgnoreCase(decryptString(172, '\0', 19).intern())) {
                            roundCounter = (parityCounter + 47) % 128;
                            Logger2.getInstance().log(ServiceLoggingSettings.LogType.BATTERY, decryptString(172, '\0', 19).intern());
                            this.service.chargeStatusMessage = decryptString(172, '\0', 19).intern();
                            MobilityService.deviceState.chargeState = 3;
                            MobilityService.deviceState.resetBaseline = true;
                            MobilityService.deviceState.fullChargeTime = System.currentTimeMillis();
                            break statusUpdated;
                        }
                    }
                    MobilityService.deviceState.chargeState = 4;
                }
            }
            stateCheck: {
                previousCheck: {
                    if (previousState != 0) {
                        parityCounter = (roundCounter + 41) % 128;
                        if (previousState != 3) {
                            parityCounter = (roundCounter + 59) % 128;
                            if (MobilityService.deviceState.chargeState != 0) {
                                parityCounter = (roundCounter + 49) % 128;
                                if (MobilityService.deviceState.chargeState != 3) {
                                    break previousCheck;
                                }
                            }
                            break stateCheck;
                        }
                    }
                }
                if (previousState != 0) {
                    parityCounter = (roundCounter + 7) % 128;
                    if (previousState != 3) {
                        break stateCheck;
                    }
                }
                if (MobilityService.deviceState.chargeState != 0) {
                    parityCounter = (roundCounter + 81) % 128;
                }
            }
            // Example: rawLevel 45 with scale 50 gives 90.0; a scale of 0 gives Infinity, or NaN
            // when rawLevel is also 0.
            float level = (rawLevel * 100.0f) / scale;
            if (level < MobilityService.deviceState.lastLevel) {
                Logger2.getInstance().logFormatted(ServiceLoggingSettings.LogType.BATTERY, decryptString(191, '\0', 12).intern(), decryptString(203, '\0', 5).intern(), level);
                // After a reset, the current level and time become the discharge, interval and
                // last-reading baselines, and no rate is computed.
                if (MobilityService.deviceState.resetBaseline) {
                    MobilityService.deviceState.dischargeStartLevel = level;
                    MobilityService.deviceState.lastLevel = level;
                    MobilityService.deviceState.intervalStartLevel = level;
                    MobilityService.deviceState.lastLevelTime = SystemClock.elapsedRealtime();
                    MobilityService.deviceState.intervalStartTime = SystemClock.elapsedRealtime();
                    MobilityService.deviceState.dischargeStartTime = SystemClock.elapsedRealtime();
                } else if (level < MobilityService.deviceState.dischargeStartLevel) {
                    parityCounter = (roundCounter + 125) % 128;
                    // Drain rate in percent per hour (3.6E6 ms per hour)
                    MobilityService.deviceState.averageDrainRate = ((MobilityService.deviceState.dischargeStartLevel - level) * 3600000.0f) / ((SystemClock.elapsedRealtime() - MobilityService.deviceState.dischargeStartTime) + 1L);
                }
                if (!MobilityService.deviceState.resetBaseline) {
                    // Rate between this reading and the previous one; the minimum is replaced when
                    // this rate is lower or none is recorded yet.
                    float drainRate = ((MobilityService.deviceState.lastLevel - level) * 3600000.0f) / ((SystemClock.elapsedRealtime() - MobilityService.deviceState.lastLevelTime) + 1L);
                    // A negative value means no minimum has been recorded yet
                    boolean updateMin = MobilityService.deviceState.minDrainRate > drainRate;
                    if (!updateMin) {
                        roundCounter = (parityCounter + 113) % 128;
                        updateMin = MobilityService.deviceState.minDrainRate < 0.0f;
                    }
                    if (updateMin) {
                        MobilityService.deviceState.minDrainRate = drainRate;
                    }
                    // Intervals are only closed after more than 720000 ms, e.g. 90 to 88 over
                    // 900,000 ms gives ≈ 8.0 %/h. The interval then restarts from this reading.
                    long intervalMillis = (SystemClock.elapsedRealtime() - MobilityService.deviceState.intervalStartTime) + 1L;
                    if (intervalMillis > 720000.0f) {
                        float intervalDrainRate = ((MobilityService.deviceState.intervalStartLevel - level) * 3600000.0f) / intervalMillis;
                        // A negative value means no maximum has been recorded yet
                        boolean updateMax = true;
                        if (!(MobilityService.deviceState.maxIntervalDrainRate < intervalDrainRate)) {
                            roundCounter = (parityCounter + 39) % 128;
                            updateMax = MobilityService.deviceState.maxIntervalDrainRate < 0.0f;
                        }
                        if (updateMax) {
                            MobilityService.deviceState.maxIntervalDrainRate = intervalDrainRate;
                        }
                        MobilityService.deviceState.intervalStartTime = SystemClock.elapsedRealtime();
                        MobilityService.deviceState.intervalStartLevel = level;
                    }
                }
                // This reading becomes the last one, so lastLevel equals level and the rise check
                // below cannot also fire.
                MobilityService.deviceState.resetBaseline = false;
                MobilityService.deviceState.lastLevel = level;
                MobilityService.deviceState.lastLevelTime = SystemClock.elapsedRealtime();
            }
            // Any rise, such as charging, moves every baseline to the new level and time and flags
            // a reset, so the next drop starts fresh measurements.
            if (level > MobilityService.deviceState.lastLevel) {
                parityCounter = (roundCounter + 85) % 128;
                MobilityService.deviceState.lastLevel = level;
                MobilityService.deviceState.intervalStartLevel = level;
                MobilityService.deviceState.dischargeStartLevel = level;
                MobilityService.deviceState.lastLevelTime = SystemClock.elapsedRealtime();
                MobilityService.deviceState.intervalStartTime = SystemClock.elapsedRealtime();
                MobilityService.deviceState.dischargeStartTime = SystemClock.elapsedRealtime();
                MobilityService.deviceState.resetBaseline = true;
            }
        }
        // Runs for every broadcast, handled or not, with the time captured on entry.
        MobilityService.reportReceiverTime(nanoTime);
    }
}
