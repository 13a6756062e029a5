/*
 * Meta-state handler for walking. It tracks a pending event plus an active flag from
 * ActivityState, and arms hand-over timers when confident readings arrive. The thresholds are 0.5
 * for low readings, 0.9 for ACTIVITY_HIGH_THRESHOLD, and 0.8 for other events with confidence.
 * Events without confidence compare 0 against −1. A confident low reading suspends the state. A
 * later weak reading resumes it with a 300 s start. High or mid readings can set a 240 s or 120 s
 * hand-over timer. TIMER_EXPIRED, or the pending event repeating after expiry, passes control to
 * the next state.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class WalkingMetaState extends ActivityState implements MetaStateHandler {
    public WalkingMetaState(StateMachine stateMachine, MobilityServiceCallback mobilityServiceCallback, AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState metaState, long now) {
        super(stateMachine,mobilityServiceCallback,alarmScheduler,stateFactory,
                metaState,now);
    }

    @Override
    public final MetaState getState() {
        return state;
    }

    @Override
    public final void onEvent(MetaStateEvent metaStateEvent, Object... args) {
        // A timer event, or a repeat of the current event after the expiry time, hands over to the next state
        if (metaStateEvent.equals(MetaStateEvent.TIMER_EXPIRED)
                || (expiryTime > 0L && metaStateEvent.equals(event) && System.currentTimeMillis() > expiryTime)) {
            // Asks the factory for the state matching the pending event, then stops the timer only
            // when the trigger was not TIMER_EXPIRED.
            stateMachine.onMetaStateEvent(factory.createState(event,cooldownUntil),event);
            if (!metaStateEvent.equals(MetaStateEvent.TIMER_EXPIRED)) {
                stop();
            }
            return;
        }
        float confidence = 0.0f;
        if (metaStateEvent.hasConfidence()) {
            // args[0] must be a Float when the event carries confidence.
            confidence = (Float) args[0];
        }
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, new StringBuilder(decodeString("", 29, 140,22,true).intern()).append(state).toString(), decodeString("", 5,157, 1,true).intern(), metaStateEvent, decodeString("", 10,151,5,false).intern(), Float.valueOf(confidence), decodeString("", 9,150, 6,false).intern(), event, decodeString("", 15,150,12,true).intern(), active, decodeString("", 14, 149, 9,false).intern(), expiryTime, decodeString("", 17,151,9,false).intern(), count);
        // A confident low reading (0.5 or more) cancels any timer, records LOW and marks the state
        // inactive.
        if (metaStateEvent.equals(MetaStateEvent.ACTIVITY_LOW_THRESHOLD)
                && confidence >= (metaStateEvent.hasConfidence() ? 0.5d : -1.0d)) {
            stop();
            event = metaStateEvent;
            setActive(false);
            return;
        }
        // Leaves the low-pending state once a reading falls below 0.5, reactivating and restarting
        // with a 300 s period.
        if (event.equals(MetaStateEvent.ACTIVITY_LOW_THRESHOLD)
                && confidence < (metaStateEvent.hasConfidence() ? 0.5d : -1.0d)) {
            event = MetaStateEvent.NONE;
            setActive(true);
            start(300000L);
            return;
        }
        // Applies only to readings other than high or mid, while something is pending.
        if (!event.equals(MetaStateEvent.NONE)
                && !metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD)
                && !metaStateEvent.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD)) {
            if (confidence < (metaStateEvent.hasConfidence() ? 0.5d : -1.0d)) {
                // A weak reading refreshes the 180 s timer and clears the pending event.
                refreshTimer(180000L);
                event = MetaStateEvent.NONE;
                return;
            }
            // A pending high event is also dropped when a confident reading stays under 0.8.
            if (event.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD)
                    && confidence < (metaStateEvent.hasConfidence() ? metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD) ? 0.9d : 0.8d : -1.0d)) {
                refreshTimer(180000L);
                event = MetaStateEvent.NONE;
                return;
            }
        }
        if (event.equals(MetaStateEvent.NONE) && metaStateEvent.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD)) {
            // A mid reading is taken only at 0.8 or more and while active; otherwise it is
            // ignored, since the method returns either way.
            if (confidence >= (metaStateEvent.hasConfidence() ? metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD) ? 0.9d : 0.8d : -1.0d)
                    && isActive()) {
                event = MetaStateEvent.ACTIVITY_MID_THRESHOLD;
                setActive(false);
            }
            return;
        }
        if ((event.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD) || (event.equals(MetaStateEvent.NONE) && isActive()))
                && !metaStateEvent.equals(MetaStateEvent.ACTIVITY_LOW_THRESHOLD)
                && !metaStateEvent.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD)) {
            if (confidence >= (metaStateEvent.hasConfidence() ? metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD) ? 0.9d : 0.8d : -1.0d)) {
                if (metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD)) {
                    // The remaining time to expiry must exceed 240 s. With expiryTime at 0 the
                    // difference is negative, so the pending event is just cleared. For example,
                    // 300 s remaining arms a new 240 s timer.
                    if (expiryTime - System.currentTimeMillis() <= 240000L) {
                        event = MetaStateEvent.NONE;
                        return;
                    }
                    startTimer(240000L);
                    event = metaStateEvent;
                    setActive(false);
                    return;
                }
                // Same rule for non-high readings, with 120 s.
                if (expiryTime - System.currentTimeMillis() <= 120000L) {
                    event = MetaStateEvent.NONE;
                    return;
                }
                startTimer(120000L);
                event = metaStateEvent;
                setActive(false);
                return;
            }
        }
        // Any other reading while mid is pending clears it and reactivates.
        if (event.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD) && !metaStateEvent.equals(MetaStateEvent.ACTIVITY_MID_THRESHOLD)) {
            event = MetaStateEvent.NONE;
            setActive(true);
        }
    }

    /**
     * Subtracted from every char after the offset is added.
     */
    private static int decodeShift = 48;
    private static int counter = 0;
    private static int counterModulus = 1;

    /**
     * Each char gets offset added and decodeShift subtracted, then the array is rotated left by
     * shift and optionally reversed. For example, with length 5 and shift 2, "abcde" becomes
     * "cdeab", and reversed it becomes "baedc".
     */
    private static String decodeString(final String str, final int length, final int offset, final int shift, final boolean build) {
        counter = (counterModulus+63) % 128;
        char[] inputBuff = str.toCharArray();
        char[] decodeBuff = new char[length];
        int i=0;
        while (i < length) {
            decodeBuff[i] = (char) (inputBuff[i]+offset);
            decodeBuff[i] -= decodeShift;
            i++;
        }
        // rotate left by shift positions
        if (shift > 0) {
            final char[] part1 = new char[length];
            System.arraycopy(decodeBuff, 0, part1, 0, length);
            System.arraycopy(part1, 0, decodeBuff, length-shift, shift);
            System.arraycopy(part1, shift, decodeBuff, 0, length-shift);
        }
        if (build) {
            i=0;
            char[] reversed = new char[length];
            while (i < length) {
                reversed[i] = decodeBuff[length-i-1];
                i++;
            }
            return new String(reversed);
        } else {
            return new String(decodeBuff);
        }
    }
}
