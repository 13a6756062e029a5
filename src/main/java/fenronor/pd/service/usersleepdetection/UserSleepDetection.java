/*
 * Tracks whether the user sleeps by moving stateInfo between the states e and d each time
 * updateSleepState is called, and sends a sleep probability to the SleepCallback. In state e,
 * motion from the callback or a detector lastSeenTime newer than stateInfo.lastTime switches to d
 * with probability 1. Otherwise the probability is refreshed from the idle time. In state d, a
 * night hour plus more than 30 minutes idle switches back to e. The clock, detector, callback and
 * lastActivityTime are shared by the private helpers, and stateInfo carries the state across calls
 * and through serialization.
 */
package fenronor.pd.service.usersleepdetection;

import fenronor.mobility.internal.BlockDecipher;
import fenronor.mobility.internal.BlockMixer;
import fenronor.mobility.internal.MotionDetector;
import fenronor.mobility.internal.WallClock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public final class UserSleepDetection
{
  /**
   * Supplies device conditions and receives results: isInMotion counts as activity in both states,
   * isCharging adds 0.09 to the computed probability, updateProbability gets probabilities
   * computed in state e, and reportProbability gets the 1.0 sent on the switch to d.
   */
  public interface SleepCallback
  {
    boolean isCharging();

    boolean isInMotion();

    void updateProbability(float value);

    void reportProbability(float value);
  }



  /**
   * A new instance has enabled false, so updateSleepState does nothing until a caller sets it. Its
   * stateInfo has a null state, which must be set to e or d before updates run, or the final
   * branch throws.
   */
  public UserSleepDetection(WallClock clock, MotionDetector dataSource, SleepCallback listener)
  {
    this.dataSource = dataSource;
    this.listener = listener;
    this.clock = clock;
  }

   /**
    * Holds the current state, the last probability and the time of the last state change; this is
    * the part that gets serialized.
    */
   public static class UserSleepStateInfo implements Serializable {
 private static final long serialVersionUID = 1L;
 // Key parts used to decode the string literals of this class.
 private static char key3 = '\uc2bf';
 private static char key0 = '\u9a85';
 private static char key2 = '\u69b9';
 private static char key1 = '\uc3b9';
   public UserSleepState state;
   public float probability;
   public long lastTime;

 /**
  * Writes state, probability and lastTime in this order; readObject must read them back in the
  * same order.
  */
 private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
   aOutputStream.writeObject(this.state);
   aOutputStream.writeFloat(this.probability);
   aOutputStream.writeLong(this.lastTime);
 }

 private static String decryptString(String sCipherText)
 {
   final char[] cData = sCipherText.toCharArray();
   final char[] cPlainText = new char[cData.length];
   final char[] cBlock = new char[2];
   // Works on pairs of chars, so the input length must be even; each pair is deciphered in place
   // in cBlock with the four key parts.
   for (int i = 0; i < cData.length; i += 2) {
     cBlock[0] = cData[i];
     cBlock[1] = cData[i + 1];
     BlockDecipher.decipherBlock(cBlock, key0, key1, key2, key3);
     cPlainText[i] = cBlock[0];
     cPlainText[i + 1] = cBlock[1];
   }
   // The first decoded char holds the length of the text that follows it.
   return new String(cPlainText, 1, cPlainText[0]);
 }

 private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
   this.state = ((UserSleepState)aInputStream.readObject());
   this.probability = aInputStream.readFloat();
   this.lastTime = aInputStream.readLong();
 }
 
 @Override
 public String toString()
 {
   // Joins the state name, probability and lastTime with two decoded separators; it throws if
   // state is still null.
   return this.state.name() + decryptString("").intern() + this.probability + decryptString("").intern() + this.lastTime;
 }
   }
  public final void updateSleepState()
  {
    if (!this.enabled)
      return;
    if (this.stateInfo.state == UserSleepState.e)
    {
      
      boolean active;
      if (this.listener.isInMotion()) {
        active = true;
      }
      else {
        long lastSeenTime = this.dataSource.lastSeenTime;
        // A zero lastSeenTime means the detector has seen nothing, so it counts as activity only
        // when it is nonzero and later than the time state e was entered.
        active = lastSeenTime != 0L && lastSeenTime > this.stateInfo.lastTime;
      }
      if (!active)
      {
        float newProbability = getSleepProbability();
        // Notifies only when the probability moves by more than 0.001, so repeated calls within
        // one idle band send nothing; e.g. idle time passing one hour moves 0.5 to 0.75 and
        // triggers one update.
        if (Math.abs(this.stateInfo.probability - newProbability) > 1.0E-3F)
        {
          branchState = (branchSeed + 117) % 128;
          this.stateInfo.probability = newProbability;
          this.listener.updateProbability(this.stateInfo.probability);
        }
      }
      else
      {
        branchState = (branchSeed + 53) % 128;
        // Leaving e stamps the switch time and reports the full value 1.0 through
        // reportProbability rather than updateProbability.
        this.stateInfo.lastTime = this.clock.getTimestamp();
        this.stateInfo.state = UserSleepState.d;
        this.stateInfo.probability = 1.0F;
        this.listener.reportProbability(this.stateInfo.probability);
      }
    }
    else if (this.stateInfo.state == UserSleepState.d)
    {
      
      boolean is_sleepTime = false;
      if (!this.listener.isInMotion())
      {
        long now = this.clock.getTimestamp();
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY uses the default time zone, so the window runs from 22:00 to 04:59 local
        // time; e.g. hour 23 or hour 4 qualifies, hour 5 does not.
        is_sleepTime = hour >= 22 || hour <= 4;
        // At night, sleep starts only after more than 30 minutes without activity.
        is_sleepTime = is_sleepTime && (getIdleDuration() > 1800000L);
      }
      if (is_sleepTime)
      {
        long now = this.clock.getTimestamp();
        // State and lastTime are set before getSleepProbability runs. So with a zero lastSeenTime,
        // getIdleDuration already takes its state-e branch and uses the smaller of now and
        // lastActivityTime.
        this.stateInfo.lastTime = now;
        this.stateInfo.state = UserSleepState.e;
        this.stateInfo.probability = getSleepProbability();
        this.listener.updateProbability(this.stateInfo.probability);
      }
    }
    else
    {
      // Reached when the state is neither e nor d, including the null state of a fresh
      // UserSleepStateInfo.
      throw new IllegalStateException(decryptString("", "", "").intern() + this.stateInfo.state);
    }
  }
  /**
   * Returns the milliseconds from the last known activity to now. The reference is the detector's
   * lastSeenTime when nonzero, else lastActivityTime; in state e the earlier of that and
   * stateInfo.lastTime is used. E.g. lastActivityTime 1000 and lastTime 500 give reference 500.
   */
  private long getIdleDuration() {
    long referenceTime = this.dataSource.lastSeenTime;
    if (referenceTime == 0L)
    {
      if (this.stateInfo.state == UserSleepState.e) {
        referenceTime = Math.min(this.stateInfo.lastTime, this.lastActivityTime);
      } else
        referenceTime = this.lastActivityTime;
    }
    long now = this.clock.getTimestamp();
    return now - referenceTime;
  }

  /**
   * Maps idle time to 0.5 below one hour, 0.75 below two hours and 0.9 otherwise, plus 0.09 when
   * charging. E.g. 90 minutes idle while charging gives 0.75 + 0.09 = 0.84; the top value 0.99
   * stays below the 1.0 used on activity.
   */
  private float getSleepProbability() {
    long duration = getIdleDuration();

    float probability = 0.5F;
    if (duration < 3600000L)
      probability = 0.5F;
    else if (duration < 7200000L) {
      probability = 0.75F;
    }
    else {
      probability = 0.9F;
    }
    if (this.listener.isCharging()) {
      probability += 0.09F;
    }
    return probability;
  }

  /**
   * Gates updateSleepState; it defaults to false.
   */
  public boolean enabled;
   /**
    * Fallback activity time used by getIdleDuration when the detector's lastSeenTime is zero.
    */
   public long lastActivityTime;
   public WallClock clock;
   private final MotionDetector dataSource;
   private SleepCallback listener;
   public UserSleepStateInfo stateInfo = new UserSleepStateInfo();
 // Counters stepped along some branches; they take no part in any result.
 private static int branchSeed = 0;
 private static int branchState = 1;
/**
 * XORed into each char by the three-argument decryptString; only its low 16 bits survive the cast
 * to char.
 */
private static long seed = 8251019975871159303L;
/**
 * Decodes one char per position: BlockMixer updates the copied subkeys for index i, then the char
 * is XORed with subkey element (3 + i) % 4 and seed. sSubKey needs at least four chars and
 * sBlockMixSubKey at least three, since indices 3 and 2 are read.
 */
private static String decryptString(String sSubKey, String sBlockMixSubKey, String sCipherText)
{
branchState = (branchSeed + 5) % 128;
char[] cData = sCipherText.toCharArray();
branchSeed = (branchState + 59) % 128;
final char[] cBlockMixSubKey = sBlockMixSubKey.toCharArray();
final char[] cSubKey = (char[])sSubKey.toCharArray();
// Working copies keep the mixing state local to this call.
final char[] cBlockMixSubKeyClone = (char[])cBlockMixSubKey.clone();
final char[] cSubKeyClone = (char[])cSubKey.clone();
cSubKeyClone[0] = (char)(cSubKeyClone[0]);


cBlockMixSubKeyClone[2] = (char)(cBlockMixSubKeyClone[2]);
final char[] cPlainText = new char[cData.length];

for (int i = 0; i < cData.length; i++) {
     BlockMixer.mixBlock(cSubKeyClone, cBlockMixSubKeyClone, i);
    cPlainText[i] = (char)(cData[i] ^ cSubKeyClone[(3 + i) % 4] ^ seed);
}
return new String(cPlainText);
}
 }
