/*
 * Runs the idle meta-state. Each incoming event is weighed by its confidence, which moves a
 * tracked current event from ENTER through PENDING to a confirmed event, using timers from the
 * base class. A pending candidate is committed to a new state through the state machine once its
 * timer has run out. A weak reading on a confirmed event sends control back to a PENDING state.
 * Log labels are built at run time by decrypt from the static character table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class IdleMetaState extends ActivityState implements MetaStateHandler {
   private static char[] charTable = {};

   public IdleMetaState(StateMachine stateMachine, MobilityServiceCallback callback, AlarmScheduler alarmScheduler, StateFactory stateFactory, MetaState state, long timestamp) {
      super(stateMachine, callback, alarmScheduler, stateFactory, state, timestamp);
   }

   @Override
   public final void onMetaStateEvent(MetaStateEvent event, Object... args) {
      // A timeout, or the same event arriving after the timer ran out, commits the current event
      if(event.equals(MetaStateEvent.TIMEOUT) || expirationTime > 0L && event.equals(currentEvent) && System.currentTimeMillis() > expirationTime) {
         // The factory builds the next handler from the committed event and stateData, and the
         // machine receives both that handler and the event.
         stateMachine.transitionTo(stateFactory.createState(currentEvent, stateData), currentEvent);
         if(!event.equals(MetaStateEvent.TIMEOUT)) {
            cancelTimer();
         }
         // Returning here means the committing event is neither logged nor tested against any
         // confidence rule.
         return;
      }

      // Events without a confidence keep 0.0, and every threshold below becomes -1.0 for them. So
      // they always pass a '>=' test and never a '<' test. When the event has a confidence,
      // args[0] must hold a Float.
      float confidence = 0.0F;
      if(event.hasConfidence()) {
         confidence = (Float)args[0];
      }

      LogManager.getInstance().log(ServiceLoggingSettings.LogType.STATE,
            decrypt(new int[]{}, "", true).intern() + state,
            decrypt(new int[]{}, "", false).intern(), event,
            decrypt(new int[]{}, "", true).intern(), confidence,
            decrypt(new int[]{}, "", true).intern(), currentEvent,
            decrypt(new int[]{}, "", false).intern(), stateInfo,
            decrypt(new int[]{}, "", false).intern(), expirationTime,
            decrypt(new int[]{}, "", true).intern(), timestamp);

      // An ENTER of at least 0.5 stops the timer and resets the state to ENTER. For example, ENTER
      // at 0.6 resets here, while ENTER at 0.4 falls through to the checks below.
      if(event.equals(MetaStateEvent.ENTER) && confidence >= (event.hasConfidence() ? 0.5 : -1.0)) {
         cancelTimer();
         currentEvent = event;
         setActive(false);
         return;
      }

      // Leaving ENTER opens a 180000 ms (three minute) PENDING window. The same call then reaches
      // the PENDING check below, so one strong event can go from ENTER to a candidate in a single
      // step.
      if(currentEvent.equals(MetaStateEvent.ENTER) && !event.equals(MetaStateEvent.ENTER)) {
         startTimer(180000L);
         currentEvent = MetaStateEvent.PENDING;
      }

      if(currentEvent.equals(MetaStateEvent.PENDING) && !event.equals(MetaStateEvent.ENTER)) {
         // EXTENDED needs 0.9 and other events need 0.8. EXTENDED at 0.85 leaves the state PENDING
         // on its three minute timer. EXTENDED at 0.95 shortens the timer with 240000 ms and
         // becomes current.
         if(confidence >= (event.hasConfidence() ? (event.equals(MetaStateEvent.EXTENDED) ? 0.9 : 0.8) : -1.0)) {
            if(!event.equals(MetaStateEvent.EXTENDED)) {
               shortenTimer(120000L);
            } else {
               shortenTimer(240000L);
            }
            currentEvent = event;
         }
         // Whether or not the candidate qualified, a PENDING state never reaches the drop-back
         // checks below.
         return;
      }

      // The threshold comes from the new event: 0.9 if it is EXTENDED, 0.8 otherwise. For example,
      // an EXTENDED reading of 0.85 drops a current EXTENDED back to a new PENDING state.
      if(currentEvent.equals(MetaStateEvent.EXTENDED) && confidence < (event.hasConfidence() ? (event.equals(MetaStateEvent.EXTENDED) ? 0.9 : 0.8) : -1.0)) {
         cancelTimer();
         stateMachine.transitionTo(stateFactory.createState(MetaStateEvent.PENDING, stateData), MetaStateEvent.PENDING);
      } else if(!currentEvent.equals(MetaStateEvent.ENTER) && !currentEvent.equals(MetaStateEvent.PENDING) && confidence < (event.hasConfidence() ? 0.5 : -1.0)) {
         cancelTimer();
         stateMachine.transitionTo(stateFactory.createState(MetaStateEvent.PENDING, stateData), MetaStateEvent.PENDING);
      }
   }

   @Override
   public final MetaState getState() {
      return state;
   }

   /**
    * params holds offset, length, shift and rotation, in that order. length chars are copied from
    * charTable at offset. When flag bytes exist, each char becomes twice its source minus the
    * previously decoded char, plus one where the flag byte is 1. Then the chars are rotated,
    * optionally reversed, and finally reduced by shift.
    */
   private static String decrypt(int[] params, String flags, boolean reverse) {
      try {
         byte[] bytes = flags.getBytes("");
         int offset = params[0];
         int length = params[1];
         int shift = params[2];
         int rotation = params[3];
         char[] source = new char[length];
         System.arraycopy(charTable, offset, source, 0, length);

         char[] decoded;
         if(bytes != null) {
            decoded = new char[length];
            char previous = '\0';
            for(int i = 0; i < length; ++i) {
               if(bytes[i] == 1) {
                  decoded[i] = (char)((source[i] << 1) + 1 - previous);
               } else {
                  decoded[i] = (char)((source[i] << 1) - previous);
               }
               previous = decoded[i];
            }
         } else {
            decoded = source;
         }

         // This is a left rotation by rotation places: with length 5 and rotation 2, "abcde"
         // becomes "cdeab".
         if(rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
         }

         char[] result;
         if(reverse) {
            result = new char[length];
            for(int i = 0; i < length; ++i) {
               result[i] = decoded[length - i - 1];
            }
         } else {
            result = decoded;
         }

         if(shift > 0) {
            for(int i = 0; i < length; ++i) {
               result[i] -= params[2];
            }
         }

         return new String(result);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes this cast unchecked, so the original throwable propagates unwrapped and
      // undeclared.
      throw (T) thrown;
   }
}
