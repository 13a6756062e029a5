/*
 * Tracks a meta-state by passing each MetaStateEvent through a small state machine held in the
 * inherited currentEvent, active flag and expiration timer. onMetaStateEvent checks an event's
 * confidence against a 0.5 entry bar and a stricter 0.8 or 0.9 bar. Depending on the result it
 * moves currentEvent between START, PENDING, ENTER and EXTENDED, and starts, refreshes or shortens
 * the timer. A TIMEOUT, or the current event repeating after expiry, switches the state machine to
 * a state that the state factory builds for the current event.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class MetaStateMonitor extends ActivityState implements MetaStateHandler {
   /**
    * Mixed into every character decrypt produces, through the XOR with each offset.
    */
   private static long decodeKey = -1690078516589240234L;

   public MetaStateMonitor(StateMachine stateMachine, MobilityServiceCallback callback, AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState state, long timestamp) {
      super(stateMachine, callback, alarmScheduler, stateFactory, state, timestamp);
   }

   @Override
   public final void onMetaStateEvent(MetaStateEvent event, Object... args) {
      // A timeout, or the same event arriving after the timer ran out, commits the current event
      if(event.equals(MetaStateEvent.TIMEOUT) || expirationTime > 0L && event.equals(currentEvent) && System.currentTimeMillis() > expirationTime) {
         stateMachine.transitionTo(stateFactory.createState(currentEvent, stateData), currentEvent);
         if(!event.equals(MetaStateEvent.TIMEOUT)) {
            // The timer is cancelled only when the commit came from a late repeat event, not from
            // TIMEOUT itself.
            cancelTimer();
         }
         return;
      }

      float confidence = 0.0F;
      if(event.hasConfidence()) {
         // An event with confidence must pass a Float as its first argument. Other events keep
         // 0.0, which always clears the -1.0 bars used below.
         confidence = (Float)args[0];
      }

      if(event.equals(MetaStateEvent.START) && confidence >= (event.hasConfidence() ? 0.5 : -1.0)) {
         cancelTimer();
         currentEvent = event;
         setActive(false);
         return;
      }

      LogManager.getInstance().log(ServiceLoggingSettings.LogType.STATE,
            decrypt("").intern() + state,
            decrypt("").intern(), event,
            decrypt("").intern(), confidence,
            decrypt("").intern(), currentEvent,
            decrypt("").intern(), stateInfo,
            decrypt("").intern(), expirationTime,
            decrypt("").intern(), timestamp);

      if(currentEvent.equals(MetaStateEvent.START) && confidence < (event.hasConfidence() ? 0.5 : -1.0)) {
         currentEvent = MetaStateEvent.PENDING;
         setActive(true);
         // A START that falls below 0.5 becomes PENDING and turns active, with a 300000 ms timer.
         startTimer(300000L);
         return;
      }

      if(!currentEvent.equals(MetaStateEvent.PENDING) && !event.equals(MetaStateEvent.EXTENDED) && !event.equals(MetaStateEvent.ENTER)) {
         if(confidence < (event.hasConfidence() ? 0.5 : -1.0)
               || currentEvent.equals(MetaStateEvent.EXTENDED) && confidence < (event.hasConfidence() ? (event.equals(MetaStateEvent.EXTENDED) ? 0.9 : 0.8) : -1.0)) {
            // Example: with currentEvent EXTENDED, an event at 0.7 passes 0.5 but misses the 0.8
            // bar, so the timer is refreshed to 180000 ms and PENDING resumes.
            refreshTimer(180000L);
            currentEvent = MetaStateEvent.PENDING;
            return;
         }
      }

      if(currentEvent.equals(MetaStateEvent.PENDING) && event.equals(MetaStateEvent.ENTER)) {
         // ENTER is accepted only at 0.8 or more while active. Weaker ENTER events return without
         // changing anything.
         if(confidence >= (event.hasConfidence() ? (event.equals(MetaStateEvent.EXTENDED) ? 0.9 : 0.8) : -1.0) && isActive()) {
            currentEvent = MetaStateEvent.ENTER;
            setActive(false);
         }
         return;
      }

      if(currentEvent.equals(MetaStateEvent.ENTER) || currentEvent.equals(MetaStateEvent.PENDING) && isActive()) {
         if(!event.equals(MetaStateEvent.START) && !event.equals(MetaStateEvent.ENTER)
               && confidence >= (event.hasConfidence() ? (event.equals(MetaStateEvent.EXTENDED) ? 0.9 : 0.8) : -1.0)) {
            // Only shorten the timer when more than the new delay is left
            if(event.equals(MetaStateEvent.EXTENDED)) {
               // Example: with 300000 ms left, an EXTENDED event at 0.95 cuts the timer to 240000
               // ms. With 200000 ms left, it only falls back to PENDING.
               if(expirationTime - System.currentTimeMillis() > 240000L) {
                  shortenTimer(240000L);
                  currentEvent = event;
                  setActive(false);
               } else {
                  currentEvent = MetaStateEvent.PENDING;
               }
            } else if(expirationTime - System.currentTimeMillis() > 120000L) {
               shortenTimer(120000L);
               currentEvent = event;
               setActive(false);
            } else {
               currentEvent = MetaStateEvent.PENDING;
            }
            return;
         }
      }

      if(currentEvent.equals(MetaStateEvent.ENTER) && !event.equals(MetaStateEvent.ENTER)) {
         // An ENTER that is followed by any other event reaching this point reopens PENDING and
         // becomes active again.
         currentEvent = MetaStateEvent.PENDING;
         setActive(true);
      }
   }

   private static String decrypt(String encoded) {
      char[] chars = encoded.toCharArray();
      char[] decoded = CharDecoder.decode(decodeKey, chars);
      // The first four chars are the key block
      for(int i = 4; i < decoded.length; ++i) {
         int index = i - 4;
         decoded[i] = (char)(int)(decoded[i] ^ decoded[i % 4] ^ index * decodeKey);
      }
      return new String(decoded, 4, decoded.length - 4);
   }

   @Override
   public final MetaState getState() {
      return state;
   }
}
