/*
 * Reacts to GPS satellite-status events from the owner's location manager by counting satellites
 * that report a signal. Each handled event stamps tracker.lastGpsStatusTime, bumps tracker.counter
 * and appends a string plus that count to tracker.tag; once the counter has passed 7, each
 * signalled satellite also sets tracker.isActive and has its SNR stored in the shared satelliteSnr
 * map under its PRN.
 */
package fenronor.pd.service;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

public final class MobilityService$14
  implements GpsStatus.Listener
{
  private static char[] keyChars = { ' ' };
  private static long keyMask = -5152627945795738883L;
  private static int seed = 1;
  private MobilityService owner;
  
  MobilityService$14(MobilityService service)
  {
    this.owner = service;
  }
  
  @Override
  public final void onGpsStatusChanged(int event)
  {
    if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
      return;
    }
    GpsStatus gpsStatus = null;
    try
    {
      // A failure here is printed and leaves gpsStatus null, so the event is dropped below.
      gpsStatus = this.owner.locationManager.getGpsStatus(null);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    if (gpsStatus == null) {
      return;
    }
    if ((seed + 79) % 2 != 0) {}
    MobilityService.tracker.lastGpsStatusTime = System.currentTimeMillis();
    Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
    MobilityService.tracker.counter += 1;
    int satellitesWithSignal = 0;
    while (iterator.hasNext())
    {
      GpsSatellite satellite = iterator.next();
      // Only satellites with a signal are counted
      if (satellite.getSnr() > 0.0F)
      {
        if ((seed + 113) % 2 != 0) {}
        // Until counter passes 7, satellites are counted but no SNR is stored.
        if (MobilityService.tracker.counter > 7)
        {
          MobilityService.tracker.isActive = true;
          MobilityService.satelliteSnr.put(satellite.getPrn(), satellite.getSnr());
        }
        satellitesWithSignal += 1;
      }
    }
    MobilityService.tracker.tag = (MobilityService.tracker.tag + decodeString().intern() + satellitesWithSignal);
  }
  
  // Decodes an obfuscated string constant
  private static String decodeString()
  {
    char[] arrayOfChar = new char[1];
    int i = 0;
    while (i <= 0)
    {
      arrayOfChar[0] = ((char)(int)(keyChars[0] ^ 0L * keyMask));
      i += 1;
    }
    return new String(arrayOfChar);
  }
}
