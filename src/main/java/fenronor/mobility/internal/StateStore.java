/*
 * Persists the last-run times of scheduled tasks in private SharedPreferences, keyed by each
 * task's toString. saveAll writes a whole list and commits. save adds one record to an editor the
 * caller owns and must commit. load fills a CallbackRecord's lastRunTime and falls back to the
 * Clock or zero when nothing is stored. The preferences file name comes from decode.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public final class StateStore {
   private Clock clock;
   public SharedPreferences prefs;
   /**
    * Public and not touched by any method of this class.
    */
   public HashSet pending = new HashSet();
   
   public StateStore(MobilityService service, Clock clock) {
      // MODE_PRIVATE limits the file to this app.
      prefs = service.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
      this.clock = clock;
   }
   
   /**
    * One editor collects every task's time, and commit writes them all at once. The list must hold
    * only ScheduledTask objects or the loop throws ClassCastException, and tasks with equal
    * toString overwrite each other, so the later one wins.
    */
   final void saveAll(ArrayList tasks) {
      SharedPreferences.Editor editor = prefs.edit();
      for (ScheduledTask task : (ArrayList<ScheduledTask>) tasks) {
         editor.putLong(task.toString(), task.lastRunTime);
      }
      editor.commit();
   }
   
   /**
    * Does not commit; callers batch several records on one editor and commit it themselves.
    */
   public static void save(SharedPreferences.Editor editor, CallbackRecord record) {
      editor.putLong(record.toString(), record.lastRunTime);
   }
   
   public final void load(CallbackRecord record) {
      // -1 marks a missing key, so a stored value of -1 is treated as missing too.
      long time = prefs.getLong(record.toString(), -1L);
      if (time == -1L) {
         // Nothing stored yet: start from now, or from zero for immediate records
         if (!record.runImmediately) {
            time = clock.getTimestamp();
         } else {
            time = 0L;
         }
      }
      // Always set, either from storage or from the fallback above.
      record.lastRunTime = time;
   }
   
   /**
    * Both flags start true, so decode takes the byte-table branch.
    */
   private static boolean fallbackMode = true;
   private static boolean byteTableMode = true;
   private static char[] decodeTable = {};
   private static int decodeOffset = 270;
   // Counters advanced by the string decoder
   private static int predicateSeed = 0;
   private static int predicateState = 1;
   
   // Decodes an obfuscated string constant through the lookup table
   private static String decode(String encoded) {
      try {
         int index = 0;
         // ISO-8859-1 maps each char to one byte, giving values from -128 to 127.
         byte[] bytes = encoded.getBytes("ISO-8859-1");
         char[] table = StateStore.decodeTable;
         int offset = StateStore.decodeOffset;
         String result;
         switch (byteTableMode ? 57 : 31) {
            case 57:
               {
                  int length = bytes.length;
                  char[] chars = new char[length];
                  int pos = 0;
                  while (true) {
                     switch (pos < length ? 27 : 26) {
                        case 27:
                           // Reads the input back to front. Each byte plus 127 indexes the table,
                           // giving indices -1 to 254, and decodeOffset 270 is subtracted from the
                           // entry; for example, a last byte of -127 reads table[0] into the first
                           // output char.
                           chars[pos] = (char) (table[bytes[length - 1 - pos] + 127] - offset);
                           pos++;
                           continue;
                        default:
                           result = new String(chars);
                           return result;
                     }
                  }
               }
            default:
               switch (StateStore.fallbackMode ? 0 : 1) {
                  case 0:
                     {
                        int guard = predicateSeed + 57;
                        predicateState = guard % 128;
                        if (guard % 2 == 0) {}
                        int length = ((Object[]) null).length;
                        char[] chars = new char[length];
                        while (true) {
                           switch (index < length ? 54 : 8) {
                              case 54:
                                 {
                                    int check = predicateState + 9;
                                    predicateSeed = check % 128;
                                    if (check % 2 != 0) {}
                                    chars[index] = (char) (table[((char[]) null)[length - 1 - index] - 127] - offset);
                                    index++;
                                    continue;
                                 }
                              default:
                                 result = new String(chars);
                                 return result;
                           }
                        }
                     }
                  default:
                     {
                        int length = ((Object[]) null).length;
                        char[] chars = new char[length];
                        int pos = 0;
                        while (true) {
                           switch (pos < length ? 90 : 55) {
                              case 90:
                                 {
                                    int check = predicateState + 37;
                                    predicateSeed = check % 128;
                                    switch (check % 2 != 0 ? 0 : 1) {
                                       case 0:
                                          chars[pos] = (char) (table[((int[]) null)[length - 1 - pos] - 127] - offset);
                                          pos++;
                                          continue;
                                       default:
                                          chars[pos] = (char) (table[((int[]) null)[length - 1 - pos] - 127] - offset);
                                          pos++;
                                          continue;
                                    }
                                 }
                              default:
                                 result = new String(chars);
                                 return result;
                           }
                        }
                     }
               }
         }
      } catch (Throwable thrown) {
         // Checked exceptions such as an unsupported charset pass through undeclared.
         throw sneakyThrow(thrown);
      }
   }
   
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
