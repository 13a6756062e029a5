/*
 * Drives a meta-state machine for the mobility service and broadcasts its state changes. The
 * constructor wires a store, alarm scheduler, string decoder, StateMachine and StateFactory
 * together, then restores the last state from the machine's store. dispatchEvent and getMetaState
 * delegate to whichever StateHandler is current. The machine reports each change to
 * TransitionListener, which logs it and broadcasts the ended and the started state through
 * sendMetaStateBroadcast, skipping UNKNOWN and IDLE. Log texts, the action and the extra key all
 * come from decode routines over packed tables.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.api.metastate.MetaStateData;
import fenronor.pd.service.metastate.MetaStateEvent;

import android.content.Intent;

public final class MetaStateController {
   private StateMachine machine;
   private StateFactory dispatcher;
   private EventQueue queue;
   private MetaStateStore dataStore;
   public AlarmScheduler alarms;
   private StringDecoder decoder;
   /**
    * Created by a field initializer, so it already exists when the constructor hands it to the
    * StateMachine.
    */
   private MetaStateController.TransitionListener stateListener = new TransitionListener((byte) 0);

   /**
    * Order matters: the machine needs the listener and store, the factory needs the machine,
    * callback and alarms, and the store receives the factory only once it exists. The initial
    * state is loaded last, from machine.store, and cast to StateNode.
    */
   public MetaStateController(MobilityService service, DeviceState callback) {
      dataStore = new MetaStateStore(service);
      alarms = new AlarmScheduler(service);
      decoder = new StringDecoder(service);
      dataStore = new MetaStateStore(service);
      machine = new StateMachine(stateListener, dataStore);
      dispatcher = new StateFactory(machine, callback, alarms);
      queue = new EventQueue();
      dataStore.factory = dispatcher;
      machine.currentState = (StateNode) machine.store.loadState();
   }

   /**
    * Logs the meta state, then sends an Intent whose action and extra key come from
    * StringDecoder.decode and whose extra carries the MetaStateData. The broadcast goes out
    * through the service held by the decoder.
    */
   private void sendMetaStateBroadcast(MetaStateData data) {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decode(new int[]{}, null, true).intern(),
            data.getMetaState());
      Intent intent = new Intent(StringDecoder.decode(new int[]{}, 43).intern());
      intent.putExtra(StringDecoder.decode(new int[]{}, 9).intern(), data);
      decoder.service.sendBroadcast(intent);
   }

   /**
    * currentState is cast to StateHandler on every call, so a current state that does not
    * implement it throws ClassCastException.
    */
   public final void dispatchEvent(MetaStateEvent event, Object... args) {
      LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decode(new int[]{}, "", false).intern(), event);

         ((StateHandler) machine.currentState).handleEvent(event, args);

   }

   public final MetaState getMetaState() {
      // Read at call time, so it reflects any transition a previous dispatchEvent caused.
      return ((StateHandler) machine.currentState).getMetaState();
   }
   
   private static char[] decodeTable = new char[]{};
   // Counters advanced by the string decoder
   private static int predicateSeed = 0;
   private static int predicateState = 1;
   
   // Decodes a string constant from the lookup table: optional bit mask, rotation, reversal and shift
   private static String decode(int[] spec, String mask, boolean reverse) {
      try {
         int shiftCase = 1;
         int pos = 0;
         Object maskData;
         // A null mask leaves maskData null, which skips the unmask step below; a non-null mask
         // becomes one byte per char through ISO-8859-1.
         switch (mask != null ? 32 : 94) {
            case 94:
               maskData = mask;
               break;
            default:
               {
                  int guard = predicateSeed + 37;
                  predicateState = guard % 128;
                  if (guard % 2 == 0) {}
                  maskData = mask.getBytes("ISO-8859-1");
                  break;
               }
         }
         byte[] maskBytes = (byte[]) maskData;
         // spec holds the table start, the length, the shift and the rotation, in that order, and
         // needs at least four entries.
         int start = spec[0];
         int length = spec[1];
         int shift = spec[2];
         int rotation = spec[3];
         char[] table = MetaStateController.decodeTable;
         char[] chars = new char[length];
         System.arraycopy(table, start, chars, 0, length);
         unmask: switch (maskBytes != null ? 1 : 0) {
            case 1:
               {
                  int guard = predicateSeed + 73;
                  predicateState = guard % 128;
                  if (guard % 2 == 0) {}
                  // Each output char is twice the table char minus the previous output char, plus
                  // one where the mask byte is 1. For example, table chars 5 and 7 with mask bytes
                  // 1 and 0 give 11, then 14 - 11 = 3. Both parity branches give the same result,
                  // and the mask needs at least length bytes.
                  char[] unmasked = new char[length];
                  int index = 0;
                  char previous = '\0';
                  while (true) {
                     switch (index < length ? 22 : 44) {
                        case 44:
                           chars = unmasked;
                           break unmask;
                        default:
                           {
                              int check = predicateSeed + 39;
                              predicateState = check % 128;
                              computed: {
                                 bitSet: {
                                    switch (check % 2 == 0 ? 19 : 59) {
                                       case 19:
                                          switch (maskBytes[index] == 1 ? 1 : 0) {
                                             case 1:
                                                break bitSet;
                                             default:
                                                break;
                                          }
                                          break;
                                       default:
                                          switch (maskBytes[index] == 1 ? 0 : 1) {
                                             case 1:
                                                break;
                                             default:
                                                break bitSet;
                                          }
                                          break;
                                    }
                                    unmasked[index] = (char) ((chars[index] << 1) - previous);
                                    break computed;
                                 }
                                 unmasked[index] = (char) ((chars[index] << 1) + 1 - previous);
                              }
                              previous = unmasked[index];
                              index++;
                              continue;
                           }
                     }
                  }
               }
            default:
               break;
         }
         switch (rotation > 0 ? 21 : 35) {
            case 35:
               break;
            default:
               {
                  // Moves the first rotation chars to the end; for example, length 5 and rotation
                  // 2 turn abcde into cdeab. rotation must not exceed length.
                  char[] copy = new char[length];
                  System.arraycopy(chars, 0, copy, 0, length);
                  System.arraycopy(copy, 0, chars, length - rotation, rotation);
                  System.arraycopy(copy, rotation, chars, 0, length - rotation);
                  break;
               }
         }
         reversal: switch (reverse ? 29 : 36) {
            case 29:
               {
                  int guard = predicateSeed + 45;
                  predicateState = guard % 128;
                  if (guard % 2 == 0) {}
                  // Writes the chars back to front when reverse is set.
                  char[] reversed = new char[length];
                  int index = 0;
                  while (true) {
                     switch (index < length ? 0 : 1) {
                        case 0:
                           reversed[index] = chars[length - index - 1];
                           index++;
                           continue;
                        default:
                           chars = reversed;
                           break reversal;
                     }
                  }
               }
            default:
               break;
         }
         // A positive shift subtracts spec[2] from every char; pos starts at 0 and is used only by
         // this loop.
         shifting: switch (shift <= 0 ? 0 : shiftCase) {
            case 1:
               {
                  int guard = predicateSeed + 49;
                  predicateState = guard % 128;
                  if (guard % 2 == 0) {}
                  while (true) {
                     switch (pos < length ? 46 : 51) {
                        case 51:
                           break shifting;
                        default:
                           {
                              int check = predicateState + 7;
                              predicateSeed = check % 128;
                              if (check % 2 != 0) {}
                              chars[pos] -= spec[2];
                              pos++;
                              continue;
                           }
                     }
                  }
               }
            default:
               break;
         }
         return new String(chars);
      } catch (Throwable thrown) {
         // Any checked exception, such as an unsupported charset, is rethrown unchanged without
         // being declared.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
    * return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Receives transitions from the StateMachine and turns them into log lines and broadcasts
    * through the enclosing controller.
    */
   final class TransitionListener implements StateMachine.TransitionCallback {
      private static int[] cipherKey = {};
      // Counters advanced by the string decoder
      private static int predicateSeed = 0;
      private static int predicateState = 1;
      /**
       * Holds the enclosing instance, so broadcasts go out through the controller that created
       * this listener.
       */
      private MetaStateController controller = MetaStateController.this;

      private TransitionListener() {}

      /**
       * The byte argument is ignored; it only gives the controller a non-private way to build the
       * listener.
       */
      TransitionListener(byte unused) {
         this();
      }

      @Override
      public final void onTransition(StateNode from, StateNode to) {
         long duration = 0L;
         durationCheck: switch (from.endTime <= 0L ? 0 : 1) {
            case 0:
               break;
            default:
               {
                  int guard = predicateSeed + 115;
                  predicateState = guard % 128;
                  switch (guard % 2 != 0 ? 61 : 47) {
                     case 61:
                        switch (from.startTime <= 0L ? 29 : 38) {
                           case 29:
                              break durationCheck;
                           default:
                              break;
                        }
                        break;
                     default:
                        switch (from.startTime <= 0L ? 66 : 43) {
                           case 43:
                              break;
                           default:
                              break durationCheck;
                        }
                        break;
                  }
                  duration = from.endTime - from.startTime;
                  break;
               }
         }
         // Logs the duration, both states, and the end and start times of the state left, each
         // after a decoded label.
         LogManager.getInstance().log(ServiceLoggingSettings.LogType.DEBUG,
               decode(new int[]{}, 29).intern(), decode(new int[]{}, 8).intern(), duration,
               decode(new int[]{}, 14).intern(), from.getState(),
               decode(new int[]{}, 9).intern(),
               to.getState(),
               decode(new int[]{}, 16).intern(), from.endTime,
               decode(new int[]{}, 17).intern(), from.startTime);
         // Report the state that ended, unless it was UNKNOWN or IDLE
         switch (from.getState().equals(MetaState.UNKNOWN) ? 75 : 18) {
            case 75:
               break;
            default:
               switch (from.getState().equals(MetaState.IDLE) ? 0 : 1) {
                  case 1:
                     {
                        // The ended state is reported with its duration, its endTime and false as
                        // the last flag.
                        controller.sendMetaStateBroadcast(new MetaStateData(from.getState(), duration, from.endTime, false));
                        break;
                     }
                  default:
                     break;
               }
               break;
         }
         // Report the state that started, unless it is UNKNOWN or IDLE
         switch (to.getState().equals(MetaState.UNKNOWN) ? 0 : 1) {
            case 1:
               switch (to.getState().equals(MetaState.IDLE) ? 9 : 88) {
                  case 88:
                     {
                        int guard = predicateSeed + 85;
                        predicateState = guard % 128;
                        switch (guard % 2 != 0 ? 15 : 20) {
                           case 15:
                              {
                                 // The started state is reported with duration 0, its startTime
                                 // and true; both parity branches send the same data and return.
                                 controller.sendMetaStateBroadcast(new MetaStateData(to.getState(), 0L, to.startTime, true));
                                 return;
                              }
                           default:
                              {
                                 controller.sendMetaStateBroadcast(new MetaStateData(to.getState(), 0L, to.startTime, true));
                                 return;
                              }
                        }
                     }
                  default:
                     return;
               }
            default:
               break;
         }
      }

      // Deciphers packed string data two ints (four chars) at a time
      private static String decode(int[] data, int length) {
         char[] block = new char[4];
         // Output has two chars per int, so data needs an even length and length may not exceed
         // twice data.length; for example, four ints give eight chars, cut to length.
         char[] output = new char[data.length << 1];
         // Works on a copy of the shared key, so any change encipherBlock makes to it stays within
         // this call.
         int[] key = cipherKey.clone();
         int index = 0;
         while (true) {
            switch (index < data.length ? 59 : 53) {
               case 59:
                  {
                     int guard = predicateState + 95;
                     predicateSeed = guard % 128;
                     if (guard % 2 != 0) {}
                     // Each int is split into its high and low 16 bits, and two ints form one
                     // four-char block that is enciphered in place.
                     block[0] = (char) (data[index] >>> 16);
                     block[1] = (char) data[index];
                     block[2] = (char) (data[index + 1] >>> 16);
                     block[3] = (char) data[index + 1];
                     FeistelCipher.encipherBlock(block, key);
                     output[index << 1] = block[0];
                     output[(index << 1) + 1] = block[1];
                     output[(index << 1) + 2] = block[2];
                     output[(index << 1) + 3] = block[3];
                     index += 2;
                     continue;
                  }
               default:
                  return new String(output, 0, length);
            }
         }
      }
   }

}
