/*
 * Schedules and cancels one broadcast alarm aimed at AlarmReceiver for the mobility service. Both
 * scheduleAlarm and cancelAlarm build the same Intent with request code 3000000, so the
 * PendingIntent they look up always refers to the same alarm slot. Scheduling first cancels
 * whatever that slot holds and then registers a new trigger. The AlarmManager is fetched once in
 * the constructor and reused by both methods.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

public final class AlarmScheduler {
	   private MobilityService service;
	   private AlarmManager alarmManager;

	   public AlarmScheduler(MobilityService service) {
	      this.service = service;
	      // The service name comes from decode, and the result is cast to AlarmManager, so the
	      // lookup must yield that type or the constructor throws ClassCastException.
	      this.alarmManager = (AlarmManager) service.getSystemService(decode(0, '\u526f', 5).intern());
	   }

	   /**
	    * Replaces any pending alarm with one that fires delay milliseconds after the current
	    * wall-clock time; for example, delay 60000 at time T fires at T + 60000.
	    */
	   public final void scheduleAlarm(long delay) {
	      int exactCase = 1;
	      Intent intent = new Intent(service, AlarmReceiver.class);
	      PendingIntent existing = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	      // Cancel any alarm that is still pending before setting a new one
	      switch (existing != null ? 0 : 1) {
	         case 1:
	            break;
	         default:
	            {
	               // Advances the shared counters; the parity test has no effect, and the alarm
	               // and its PendingIntent are cancelled either way.
	               int guard = predicateSeed + 17;
	               predicateState = guard % 128;
	               if (guard % 2 == 0) {}
	               alarmManager.cancel(existing);
	               existing.cancel();
	               break;
	            }
	      }
	      // The request code is also attached as an integer extra under a decoded key.
	      intent.putExtra(decode(5, '\0', 7).intern(), 3000000);
	      // Fetched again after the extra is added; FLAG_UPDATE_CURRENT makes a matching
	      // PendingIntent take the new extras.
	      PendingIntent pending = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	      if (pending != null) {
	         int alarmType = AlarmTypes.select(service);
	         // exactCase is 1, so KitKat and later always take setExact, and earlier releases use
	         // set, which on those releases fires at the given time.
	         switch (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : exactCase) {
	            case 1:
	               {
	                  int guard = predicateState + 87;
	                  predicateSeed = guard % 128;
	                  if (guard % 2 != 0) {}
	                  alarmManager.setExact(alarmType, System.currentTimeMillis() + delay, pending);
	                  break;
	               }
	            default:
	               alarmManager.set(alarmType, System.currentTimeMillis() + delay, pending);
	               break;
	         }
	      }
	   }

	   /**
	    * Cancels the slot shared with scheduleAlarm. Android matches a PendingIntent by component
	    * and request code 3000000 and ignores extras, so this finds the alarm even though the
	    * extra is missing here.
	    */
	   public final void cancelAlarm() {
	      Intent intent = new Intent(service, AlarmReceiver.class);
	      PendingIntent pending = PendingIntent.getBroadcast(service, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	      if (pending != null) {
	         alarmManager.cancel(pending);
	         pending.cancel();
	      }

	   }

	   private static char[] decodeTable = new char[]{};
	   private static long decodeKey = -3653102192722248514L;
	   // Counters advanced around the alarm calls
	   private static int predicateSeed = 0;
	   private static int predicateState = 1;

	   // Decodes a string constant from the lookup table with the given offset, mask and length
	   private static String decode(int offset, char mask, int length) {
	      // Each output char is the table char at offset + index, XORed with index times the key
	      // and with the mask; the long result is truncated back to a char.
	      char[] chars = new char[length];
	      int index = 0;

	      while (true) {
	         switch (index < length ? 1 : 0) {
	         case 1:
	            chars[index] = (char) (decodeTable[offset + index] ^ index * decodeKey ^ mask);
	            ++index;
	            continue;
	         default:
	            return new String(chars);
	         }
	      }
	   }
	   
}
