/*
 * Meta-state handler for the unknown activity state. It keeps one pending event and arms a timer
 * when an event arrives with enough confidence. It hands control to the state machine once that
 * timer fires or the same event repeats after expiry. The thresholds depend on the event: 0.9 for
 * ACTIVITY_HIGH_THRESHOLD, 0.8 for other events that carry a confidence, and −1 for events without
 * one, which therefore always pass. The fields event, expiryTime, active, count and cooldownUntil,
 * and the calls startTimer and stop, come from ActivityState.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class UnknownMetaState extends ActivityState implements MetaStateHandler {
    public UnknownMetaState(StateMachine stateMachine, MobilityServiceCallback mobilityServiceCallback, AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState metaState, long now) {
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
            // The factory picks the next state from the pending event and cooldownUntil. stop()
            // runs only for the repeat-after-expiry case, not for TIMER_EXPIRED.
            stateMachine.onMetaStateEvent(factory.createState(event,cooldownUntil),event);
            if (metaStateEvent.equals(MetaStateEvent.TIMER_EXPIRED))
                return;
            stop();
            return;
        }
        // Stays 0 for events without confidence; when present, args[0] must be a Float or the cast
        // throws.
        float value=0.0f;
        if (metaStateEvent.hasConfidence())
            value=(Float)args[0];
        // Logs the current state, then labelled pairs: incoming event, confidence, pending event,
        // active flag, expiry time and count.
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.META_STATE, new StringBuilder(decodeString(0,'\0',29).intern()).append(state).toString(), decodeString(29,'\ua93b',5).intern(),metaStateEvent,decodeString(34,'\0',10).intern(),Float.valueOf(value),decodeString(44,'\0',9).intern(),event,decodeString(53,'\ud834',15).intern(),active,decodeString(68,'\0',14).intern(),expiryTime,decodeString(82,'\0',17).intern(),count);
        // Drops a pending high event when the new reading misses its own event's threshold. For
        // example, incoming HIGH at 0.85 misses 0.9 and is dropped, while incoming MID at 0.85
        // clears 0.8 and is kept.
        if (event.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD)
                && value < (metaStateEvent.hasConfidence() ? metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD) ? 0.9d : 0.8d : -1.0d)) {
            stop();
            event = MetaStateEvent.NONE;
            return;
        }
        if (event.equals(MetaStateEvent.NONE)) {
            // With nothing pending, a reading must meet its threshold before any timer is armed.
            if (!(value >= (metaStateEvent.hasConfidence() ? metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD) ? 0.9d : 0.8d : -1.0d)))
                return;
            if (!metaStateEvent.equals(MetaStateEvent.ACTIVITY_HIGH_THRESHOLD)) {
                // Non-high events wait 120 s before handing over; high events wait 240 s.
                startTimer(120000L);
                event = metaStateEvent;
                return;
            }
            startTimer(240000L);
            event = metaStateEvent;
            return;
        }
        // Once something is pending, any confident reading below 0.5 cancels it; events without
        // confidence compare 0 against −1 and never cancel.
        if (value < (metaStateEvent.hasConfidence() ? 0.5d : -1.0d)) {
            stop();
            event = MetaStateEvent.NONE;
        }
    }

    private static char[] decodeKey2 = {};
    private static long decodeMultiplier = -6352390073003921990L;

    /**
     * Takes lenx table entries starting at index shift. Each is XORed with i times
     * decodeMultiplier and with mask, and the result is cut to 16 bits.
     */
    private static String decodeString(int shift, char mask, int lenx) {
        char[] c = new char[lenx];
        int i = 0;
        while(i < lenx) {
            c[i] = (char)((decodeKey2[shift + i] ^ (i * decodeMultiplier)) ^ mask);
            ++i;
        }

        return new String(c);
    }

}
