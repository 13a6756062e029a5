/*
 * Holds one location fix, with its own coordinates and fix time plus an optional Android Location
 * and extra metrics, and flattens it into a single delimited line of text. serialize writes this
 * record's fields, then the raw Location's fields. The separators and a default provider name all
 * come from decode, which rebuilds strings from slices of a packed character table through bit,
 * rotation, reversal and shift steps. The creation time is taken from the wall clock at
 * construction.
 */
package fenronor.mobility.internal;

import android.location.Location;

public final class LocationRecord
{
  //region decode data
  
  private static char[] table = {};
  // branch-state counters
  private static int flowCounter = 0;
  private static int flowSeed = 1;
  
  //endregion

  public Location location;

  private double latitude;
  private double longitude;
  private double altitude;
  private long fixTime;
  long createdAt;
  public float accuracyM;
  public long sequenceNumber;
  public long counter;
  public float speedAccuracy;

  public LocationRecord(double latitude, double longitude, double altitude, long fixTime)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.fixTime = fixTime;
    createdAt = System.currentTimeMillis();
  }

  public final String serialize()
  {
    StringBuilder string = new StringBuilder();

    // With no attached Location, a fresh one is built, so the raw fields print as that object's
    // defaults instead of failing on null.
    Location rawLocation = location != null ? location : new Location(decode(false, "", new int[] {}).intern());

    // Fields are positional: each value is followed by a separator, and counter ends the line
    // without one.
    string.append(latitude).append(decode(true, "", new int[] {}).intern())
      .append(longitude).append(decode(true, "", new int[] {}).intern())
      .append(altitude).append(decode(true, "", new int[] {}).intern())
      .append(fixTime).append(decode(true, "", new int[] {}).intern())
      .append(createdAt).append(decode(true, "", new int[] {}).intern())
      .append(speedAccuracy).append(decode(true, "", new int[] {}).intern())
      .append(accuracyM).append(decode(true, "", new int[] {}).intern())
      .append(sequenceNumber).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.getLatitude()).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.getLongitude()).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.getAccuracy()).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.getTime()).append(decode(true, "", new int[] {}).intern());
    if (rawLocation.hasAltitude())
    {
      flowSeed = (flowCounter + 41) % 128;
    }
    // Absent values become sentinels, -9999 for altitude and -1 for speed or bearing; the
    // ternaries promote them, so they print as -9999.0 and -1.0.
    string.append(rawLocation.hasAltitude() ? rawLocation.getAltitude() : -9999).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.hasSpeed() ? rawLocation.getSpeed() : -1).append(decode(true, "", new int[] {}).intern())
      .append(rawLocation.hasBearing() ? rawLocation.getBearing() : -1).append(decode(true, "", new int[] {}).intern())
      .append(counter);

    return string.toString();
  }

  //region decode methods
  
  // Rebuilds a string from a slice of the packed character table
  private static String decode(boolean delta, String s, int[] parameters)
  {
    int offset = 0;
    int size = 0;
    int blockStart = 0;
    int arrayBase = 0;
    try {
      flowCounter = (flowSeed + 29) % 128;
      // Each byte of s supplies one low bit per output char, so s must be at least extractLength
      // bytes long or the indexing throws.
      byte[] inputBytes = s.getBytes("ISO-8859-1");
      // parameters holds, in order, the start in table, the slice length, the amount subtracted at
      // the end and the left rotation.
      int startIndex = parameters[0];
      int extractLength = parameters[1];
      int encodedLength = parameters[2];
      int waveOffset = parameters[3];
      char[] chars = new char[extractLength];
      System.arraycopy(table, startIndex, chars, blockStart, extractLength);
      if (inputBytes != null)
      {
        char[] tmpArray = new char[extractLength];
        for (int i = size; i < extractLength; ++i)
        {
          if (inputBytes[i] == 1)
          {
            // Each output is twice the table char plus the bit, minus the previous output; chars 3
            // then 5 with bits 1 and 0 give 7, then 10 minus 7 gives 3.
            tmpArray[i] = (char) (((chars[i] << 1) + 1) - offset);
          }
          else
          {
            tmpArray[i] = (char) ((chars[i] << 1) - offset);
          }
          offset = tmpArray[i];
        }
        chars = tmpArray;
      }
      if (waveOffset > 0)
      {
        if ((flowCounter = (flowSeed + 19) % 128) % 2 != 0)
        {
        }
        // Rotates left by waveOffset, so abcde with waveOffset 2 becomes cdeab.
        char[] firstHalf = new char[extractLength];
        System.arraycopy(chars, 0, firstHalf, arrayBase, extractLength);
        System.arraycopy(firstHalf, 0, chars, extractLength - waveOffset, waveOffset);
        System.arraycopy(firstHalf, waveOffset, chars, 0, extractLength - waveOffset);
      }
      if (delta)
      {
        if ((flowCounter = (flowSeed + 89) % 128) % 2 == 0)
        {
        }
        // Reversal runs only when delta is set: serialize passes true for every separator and
        // false only for the provider name.
        char[] reversed = new char[extractLength];
        for (int j = size; j < extractLength; ++j)
        {
          reversed[j] = chars[extractLength - j - 1];
        }
        chars = reversed;
      }
      if (encodedLength > 0)
      {
        if ((flowCounter = (flowSeed + 31) % 128) % 2 != 0)
        {
        }
        // Runs only for a positive parameters[2] and subtracts that amount from every char.
        for (int k = size; k < extractLength; ++k)
        {
          chars[k] = (char) (chars[k] - parameters[2]);
        }
      }
      return new String(chars);
    } catch (Throwable e) {
      // Any failure, including bad parameters, is thrown again unchanged as an unchecked throw.
      throw sneakyRethrow(e);
    }
  }

  /**
   * The cast to T lets a checked exception leave without a throws clause, and the RuntimeException
   * return type lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T
  {
    throw (T) t;
  }
  
  //endregion
}
