package fenronor.pd.service;

import fenronor.mobility.internal.Logger2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class MobilityService$15
  implements LocationListener
{
  private static char keyChar = '\u0005';
  private static char[] keyChars = {};
  private static int seed = 0;
  private static int counter = 1;
  private MobilityService owner;
  
  MobilityService$15(MobilityService service)
  {
    this.owner = service;
  }
  
  @Override
  public final void onLocationChanged(Location location)
  {
    if (location.getProvider().equalsIgnoreCase(decode((byte)102, "", 3).intern()))
    {
      int i = counter + 69;
      seed = i % 128;
      if (i % 2 != 0) {}
      Logger2.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode((byte)79, "", 16).intern(), decode((byte)49, "", 20).intern());
      MobilityService.tracker.stateListener.onLocationChanged(location);
      return;
    }
    if (location.getProvider().equalsIgnoreCase(decode((byte)24, "", 7).intern()))
    {
      int i = seed + 59;
      counter = i % 128;
      if (i % 2 == 0) {}
      Logger2.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decode((byte)79, "", 16).intern(), decode((byte)55, "", 24).intern());
      MobilityService.tracker.eventListener.onLocationChanged(location);
    }
  }
  
  @Override
  public final void onProviderDisabled(String provider) {}
  
  @Override
  public final void onProviderEnabled(String provider) {}
  
  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {}
  
  // Decodes an obfuscated string constant pair by pair against a square character grid
  private static String decode(byte paramByte, String paramString, int paramInt)
  {
    char[] arrayOfChar = paramString.toCharArray();
    char[] grid = keyChars;
    char gridSize = keyChar;
    char[] result = new char[paramInt];
    // An odd trailing character is only shifted
    if (paramInt % 2 != 0)
    {
      int i = seed + 115;
      counter = i % 128;
      if (i % 2 == 0) {}
      paramInt--;
      result[paramInt] = ((char)(arrayOfChar[paramInt] - paramByte));
    }
    if (paramInt > 1)
    {
      int i = seed + 53;
      counter = i % 128;
      int j;
      if (i % 2 != 0) {
        j = 0;
      } else {
        j = 0;
      }
      while (j < paramInt)
      {
        char first = arrayOfChar[j];
        char second = arrayOfChar[j + 1];
        if (first != second)
        {
          int firstRow = first / gridSize;
          int firstColumn = first % gridSize;
          int secondRow = second / gridSize;
          int secondColumn = second % gridSize;
          if (firstColumn != secondColumn)
          {
            if (firstRow == secondRow)
            {
              int k = (firstColumn + gridSize - 1) % gridSize;
              int m = (secondColumn + gridSize - 1) % gridSize;
              result[j] = grid[(k + firstRow * gridSize)];
              result[(j + 1)] = grid[(m + secondRow * gridSize)];
            }
            else
            {
              result[j] = grid[(firstRow * gridSize + secondColumn)];
              result[(j + 1)] = grid[(firstColumn + secondRow * gridSize)];
            }
          }
          else
          {
            int k = (firstRow + gridSize - 1) % gridSize;
            int m = (secondRow + gridSize - 1) % gridSize;
            result[j] = grid[(k * gridSize + firstColumn)];
            result[(j + 1)] = grid[(m * gridSize + secondColumn)];
          }
        }
        else
        {
          int k = counter + 89;
          seed = k % 128;
          if (k % 2 == 0) {}
          result[j] = ((char)(first - paramByte));
          result[(j + 1)] = ((char)(second - paramByte));
        }
        j += 2;
      }
    }
    return new String(result);
  }
}
