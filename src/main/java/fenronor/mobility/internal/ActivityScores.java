/*
 * Holds one set of activity scores, made of a count, per-activity probability and confidence
 * arrays and a version, and formats the arrays as percent lists. Each listed value is followed by
 * a separator from decodeString, which maps a two-character pair through a square character grid.
 */
package fenronor.mobility.internal;

public final class ActivityScores
{
  //region decode data
  
  private static char cipherGridSize = 2;
  private static char[] cipherTable = {};
  // branch-state counters
  private static int flowCounter = 0;
  private static int flowSeed = 1;

  //endregion

  int version;
  public int count;
  public double[] probabilities;
  public double[] confidences;

  public ActivityScores(int count, double[] probabilities, double[] confidences, int version)
  {
    this.count = count;
    this.probabilities = probabilities;
    this.confidences = confidences;
    this.version = version;
  }

  /**
   * A count of -1 and null arrays mark an empty set, which formats as empty strings.
   */
  public ActivityScores()
  {
    count = -1;
    probabilities = null;
    confidences = null;
    version = 0;
  }

  /**
   * Truncates each value to a whole percent, so 0.999 gives 99, with a separator after every value
   * including the last; null gives an empty string.
   */
  public final String formatProbabilities()
  {
    String string = "";
    if (probabilities != null)
    {
      for (double v : probabilities)
      {
        flowSeed = (flowCounter + 103) % 128;
        string += (int) (v * 100) + decodeString("").intern();
      }
    }
    else
    {
      flowCounter = (flowSeed + 61) % 128;
    }
    return string;
  }

  public final String formatConfidences()
  {
    String string = "";
    if (confidences != null)
    {
      for (double v : confidences)
      {
        string += (int) (v * 100) + decodeString("").intern();
      }
    }
    return string;
  }

  //region decode methods

  // Deciphers a two-character pair using a square character grid
  private static String decodeString(String s)
  {
    char[] firstTwo = s.toCharArray();
    char[] alphabet = cipherTable;
    char dim = cipherGridSize;
    char[] decoded = new char[2];
    // Runs exactly one pass: i starts at 0, and the check at i equal to 2 ends the loop, so only
    // the first two chars of s are read.
    for (int i = 0; ; i += 2)
    {
      if (i >= 2)
      {
        break;
      }
      char a = firstTwo[0];
      char b = firstTwo[1];
      // A pair of equal chars skips the grid and shifts both chars down by 73.
      if (a != b)
      {
        // Each char is a grid cell index, with column as index mod dim and row as index div dim;
        // with dim 5, index 7 is row 1, column 2.
        int colA = a % dim;
        int row1 = a / dim;
        int colB = b % dim;
        int row2 = b / dim;
        if (colA != colB)
        {
          if (row1 != row2)
          {
            // Different rows and columns: each char takes the cell in its own row and the other's
            // column, so (1,2) with (3,0) give (1,0) and (3,2).
            decoded[0] = alphabet[(row1 * dim) + colB];
            decoded[1] = alphabet[(row2 * dim) + colA];
          }
          else
          {
            // Same row: each char moves one column left, and column 0 wraps to dim minus 1.
            decoded[0] = alphabet[((row1 * dim) + ((colA + dim) - 1) % dim)];
            decoded[1] = alphabet[((row2 * dim) + ((colB + dim) - 1) % dim)];
          }
        }
        else
        {
          // Same column: each char moves one row up, and row 0 wraps to dim minus 1.
          decoded[0] = alphabet[(colA + (((row1 + dim) - 1) % dim) * dim)];
          decoded[1] = alphabet[(colB + (((row2 + dim) - 1) % dim) * dim)];
        }
      }
      else
      {
        flowCounter = (flowSeed + 123) % 128;
        decoded[0] = (char) (a - 73);
        decoded[1] = (char) (b - 73);
      }
    }
    return new String(decoded);
  }
  
  //endregion
}
