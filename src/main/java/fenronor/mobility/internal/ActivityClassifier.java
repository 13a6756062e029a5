/*
 * Tracks the classified activity around an ActivityTracker and renders that state as text.
 * register hands a listener to the tracker and starts it once, and reset stops it and clears the
 * state, so a later register starts it again. The string builders return content only while
 * started, and they join their parts with pieces produced by decode, which deciphers two-character
 * blocks under a four-part key.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$3;
import fenronor.pd.service.activityclassification.IActivityClassification;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityClassifier implements IActivityClassification
{
  //region decode data and listener
  private static char keyPartFour = 5059;
  private static char keyPartOne = 64762;
  private static char keyPartThree = 953;
  private static char keyPartTwo = 29495;
  // branch-state counters
  private static int flowCounter = 0;
  private static int flowSeed = 1;

  /**
   * Takes the place of a null listener in register, so the listener field is never null.
   */
  private static final ActivityListener NO_OP_LISTENER = new ActivityListener()
  {
    @Override
    public final void onActivitiesUpdated(ArrayList arrayList)
    {
    }
  };

  //endregion

  public boolean started = false;
  private ActivityListener listener = NO_OP_LISTENER;
  public ActivityTracker tracker;

  public double[] probabilities = null;
  public double[] confidences = null;

  /**
   * -1 is the key that activityById maps to NONE, so the reset state and the map agree.
   */
  public int currentActivityId = -1;
  public Activity currentActivity = Activity.NONE;
  public Activity previousActivity = Activity.NONE;

  public double confidence = 0.0;
  public double lastScore = 0.0;
  public double score = 0.0;

  public HashMap<Integer, Activity> activityById;

  public ActivityClassifier()
  {
    activityById = new HashMap<Integer, Activity>();
    tracker = new ActivityTracker();
    activityById.put(-1, Activity.NONE);
    activityById.put(0, Activity.ID_0);
    activityById.put(1, Activity.ID_1);
    activityById.put(2, Activity.ID_2);
    activityById.put(3, Activity.ID_3);
    // Ids 4 and 5 both map to the same constant, so the map has seven keys but six distinct
    // values.
    activityById.put(4, Activity.ID_4_5);
    activityById.put(5, Activity.ID_4_5);
  }

  /**
   * Always stores the new listener, with null replaced by NO_OP_LISTENER, but passes it to the
   * tracker only on the first call after construction or reset. Returns 1 when this call started
   * the tracker and 0 when it was already running.
   */
  public final int register(MobilityService$3 activityListener)
  {
    listener = activityListener;
    if (listener == null)
    {
      listener = NO_OP_LISTENER;
    }
    if (started)
    {
      return 0;
    }
    tracker.start(listener);
    started = true;
    return 1;
  }

  /**
   * Stops the tracker only if it is running, so a second call does not stop it again and the next
   * register restarts it. score, lastScore and the stored listener are left unchanged.
   */
  public final void reset()
  {
    probabilities = null;
    confidences = null;
    if (started)
    {
      started = false;
      tracker.stop();
    }
    currentActivityId = -1;
    currentActivity = Activity.NONE;
    previousActivity = Activity.NONE;
    confidence = 0.0;
  }

  public final String buildSummary()
  {
    String string = "";
    if (started)
    {
      string += decode("").intern();
      string += decode("").intern();
      string += decode("").intern();
      string += decode("").intern();
    }
    else
    {
      flowSeed = (flowCounter + 61) % 128;
    }
    return string;
  }

  public final String describeActivity()
  {
    String string = "";
    if (started)
    {
      string += currentActivity.name();
      // Confidence becomes a whole percent by truncation, so 0.876 gives 87, placed between two
      // decoded pieces.
      string += decode("").intern() + (int) (confidence * 100) + decode("").intern();
    }
    return string;
  }

  public final String probabilitiesAsString()
  {
    String string = "";
    if (started && probabilities != null)
    {
      for (double v : probabilities)
      {
        flowSeed = (flowCounter + 67) % 128;
        // Each value is truncated to a percent and followed by a separator, so the string ends
        // with one; {0.25, 0.756} gives 25 and 75, each followed by it.
        string += (int) (v * 100) + decode("").intern();
      }
    }
    return string;
  }

  public final String confidencesAsString()
  {
    String string = "";
    if (started)
    {
      // A null confidences array while started gives an empty string, the same as when not
      // started.
      if (confidences == null)
      {
        flowCounter = (flowSeed + 83) % 128;
      }
      else
      {
        for (double v : confidences)
        {
          string += (int) (v * 100) + decode("").intern();
        }
      }
    }
    else
    {
      flowCounter = (flowSeed + 15) % 128;
    }
    return string;
  }

  //region decode methods

  // Deciphers the input two characters at a time; the first result character holds the length
  public static String decode(String s)
  {
    if ((flowCounter = (flowSeed + 23) % 128) % 2 != 0)
    {
    }
    // The input must have even length, because each pass reads a[i] and a[i+1]; an odd length
    // throws ArrayIndexOutOfBoundsException.
    char[] a = s.toCharArray();
    char[] b = new char[a.length];
    char[] c = new char[2];
    for (int i = 0; i < a.length; i++)
    {
      c[0] = a[i];
      i++;
      c[1] = a[i];
      BlockDecipher.decipherBlock(c, keyPartOne, keyPartTwo, keyPartThree, keyPartFour);
      b[i - 1] = c[0];
      b[i] = c[1];
    }
    // The first deciphered char is read as the length, so the result is chars 1 to b[0] of the
    // buffer; a b[0] above length minus one throws.
    return new String(b, 1, b[0]);
  }

  //endregion
}
