/*
 * Snapshots a location fix with optional cell data, a signal payload and lists of user activities
 * and location types; toJson flattens them into one JSONObject and logs it. The constructor copies
 * and time-shifts the fix and pulls cell fields into strings. toJson reads those fields, converts
 * the two lists through its helpers and maps network codes through a static table. JSON keys, the
 * number format and log text come from decode.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a location fix together with cell and user state data into a JSON
 * report.
 */
public final class LocationReport
{

  private static char[] keyTable =
  { };
  private static long key = -3884090339525299999L;

  private static int decodeStateA = 0;
  private static int decodeStateB = 1;

  private String sourceName;
  private String typeName;
  private String carrier;
  private String label;
  private int mode;
  private String payload;
  private ArrayList activities;
  private ArrayList locationTypes;

  long fixTime;
  private long receiveTime;
  private Location location;
  private float accuracy;

  /**
   * Maps network codes 0 to 15 to names; both data.networkType and the active mode are looked up
   * here, and a code outside that range yields null.
   */
  private static final HashMap typeNames = new HashMap();
  static
  {
    {
      typeNames.put(0, decode(219, '\ufe03', 7).intern());
      typeNames.put(1, decode(226, '\uad64', 4).intern());
      typeNames.put(2, decode(230, '\uba5c', 4).intern());
      typeNames.put(3, decode(234, '\0', 4).intern());
      typeNames.put(4, decode(238, '\0', 4).intern());
      typeNames.put(5, decode(242, '\0', 6).intern());
      typeNames.put(6, decode(248, '\0', 6).intern());
      typeNames.put(7, decode(254, '\0', 5).intern());
      typeNames.put(8, decode(259, '\u373a', 5).intern());
      typeNames.put(9, decode(264, '\uc047', 5).intern());
      typeNames.put(10, decode(269, '\u6cdd', 4).intern());
      typeNames.put(11, decode(273, '\ua10a', 4).intern());
      typeNames.put(12, decode(277, '\0', 6).intern());
      typeNames.put(13, decode(283, '\u27a5', 3).intern());
      typeNames
          .put(14, decode(286, '\0', 5).intern());
      typeNames.put(15, decode(291, '\0', 5).intern());
    }

  }

  /**
   * Constructor.
   * 
   * @param location
   *          the Location
   * @param data
   *          the CellData
   */
  public LocationReport(Location location, CellData data, float accuracy,
      ArrayList<UserStateActivityType> activities,
      ArrayList<UserStateLocationType> locationTypes)
  {
    sourceName = "";
    typeName = "";
    carrier = "";
    label = "";
    mode = 0;
    // These defaults keep toJson usable without CellData: empty strings, mode 0, and array text
    // that new JSONArray can parse.
    payload = "[]";
    // Both times start from one clock reading; only fixTime is then shifted, so receiveTime stays
    // plain epoch milliseconds. With the default zone at UTC+2 the shift adds 7,200,000 ms.
    receiveTime = (fixTime = System.currentTimeMillis());

    // times are stored shifted by the default time zone offset
    fixTime = fixTime
        + TimeZone.getDefault().getOffset(fixTime);

    // The copy constructor keeps setTime from altering the caller's Location; the copy gets the
    // same zone shift.
    this.location = new Location(location);
    this.location.setTime(this.location.getTime()
        + TimeZone.getDefault().getOffset(this.location.getTime()));
    this.accuracy = accuracy;
    if (data != null)
    {
      sourceName = data.operatorName;
      typeName = (String) typeNames.get(data.networkType);
      carrier = data.mcc;
      label = data.mnc;
      mode = data.activeNetworkType;
      // Kept as text and parsed back in toJson, so this toString must yield a JSON array.
      payload = data.signal.getSignal().toString();
    }

    // Kept by reference and iterated only in toJson, so a null list fails there.
    this.activities = activities;
    this.locationTypes = locationTypes;
  }

  private static String decode(int offset, char mask, int length)
  {
    char[] decodeBuffer = new char[length];
    int index = 0;
    while (index < length)
    {
      int state = decodeStateA + 95;
      decodeStateB = state % 128;

      decodeBuffer[index] = (char) (keyTable[offset + index]
          ^ index * key ^ mask);
      ++index;
    }

    return (new String(decodeBuffer));
  }

  /**
   * Turns each activity into a one-key object holding its enum name; a JSONException drops only
   * that entry.
   */
  private JSONArray activitiesJson()
  {
    JSONArray list = new JSONArray();
    for (Iterator i = activities.iterator(); i.hasNext();)
    {
      UserStateActivityType type = (UserStateActivityType) i.next();
      JSONObject object = new JSONObject();
      try
      {
        object.put(decode(0, '\ue392', 12).intern(), type.name());
        list.put(object);
      } catch (JSONException e)
      {
      }
    }
    return list;
  }

  private JSONArray locationTypesJson()
  {
    JSONArray list = new JSONArray();
    for (Iterator i = locationTypes.iterator(); i.hasNext();)
    {
      int state = decodeStateB + 5;
      decodeStateA = state % 128;

      UserStateLocationType type = (UserStateLocationType) i.next();
      JSONObject object = new JSONObject();
      try
      {
        object.put(decode(12, '\0', 12).intern(), type.name());
        list.put(object);
      } catch (JSONException e)
      {
      }
    }
    return list;
  }

  public JSONObject toJson()
  {
    JSONObject object = new JSONObject();
    try
    {
      // Locale.US fixes the decimal separator whatever the device locale; the value is the shifted
      // fixTime in seconds.
      object.put(
          decode(24, '\0', 10).intern(),
          String.format(Locale.US, decode(34, '\0', 4).intern(), fixTime
              / 1000.0));

      // Subtracting the offset undoes the constructor's shift; Calendar.getInstance uses the
      // default zone, so day of week and hour come out local.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(fixTime
          - TimeZone.getDefault().getOffset(fixTime));

      object.put(
          decode(38, '\u1e10', 10).intern(),
          String.format(Locale.US, decode(34, '\0', 4).intern(), receiveTime
              / 1000.0));
      object.put(
      decode(48, '\u5f8b', 3).intern(), calendar.get(Calendar.DAY_OF_WEEK));
      object
          .put(decode(51, '\0', 4).intern(), calendar.get(Calendar.HOUR_OF_DAY));
      // Coordinates become integer microdegrees, truncated toward zero: latitude 52.5200089 gives
      // 52520008.
      object.put(decode(55, '\0', 3).intern(), (int) (location.getLatitude() * 1E6));
      object
      .put(decode(58, '\u1d17', 4).intern(), (int) (location.getLongitude() * 1E6));

      String altitudeKey = decode(62, '\0', 3).intern();
      double altitude;
      if (location.hasAltitude())
      {
        int state = decodeStateB + 109;
        decodeStateA = state % 128;
        altitude = location.getAltitude();
      } else
      {
        // -9999 marks a fix without altitude, as -1 does below for missing speed and bearing.
        altitude = -9999d;
      }
      object.put(altitudeKey, altitude);

      object.put(
          decode(65, '\0', 12).intern(),
          String.format(Locale.US, decode(34, '\0', 4).intern(), location
              .getTime() / 1000.0));
      // The fix's own accuracy is truncated to whole metres; the constructor's accuracy argument
      // goes out separately under the next key.
      object.put(decode(77, '\0', 8).intern(), (int) location.getAccuracy());

      object.put(decode(85, '\0', 3).intern(), accuracy);
      object.put(decode(88, '\u7e5d', 5).intern(), location.hasSpeed() ? location.getSpeed() : -1d);
      object.put(decode(93, '\0', 7).intern(), location.hasBearing() ? location.getBearing() : -1d);
      object.put(decode(100, '\u8cc3', 8).intern(), location.getProvider());

      // Extras are read for one provider only; each defaults to -1 and is written only when
      // positive, so zero or missing values leave the key out.
      if (location.getProvider().equals(
          decode(108, '\0', 3).intern()))
      {
        int state = decodeStateB + 77;
        decodeStateA = state % 128;

        if (location.getExtras() != null)
        {
          int extraInt = location.getExtras().getInt(
              ExtrasKeys.PROVIDER_INT_EXTRA, -1);
          if (extraInt > 0)
          {
            object.put(decode(111, '\uadb2', 8).intern(),
                extraInt);
          }

          float extraFloat = location.getExtras().getFloat(
              ExtrasKeys.PROVIDER_FLOAT_EXTRA, -1);
          if (extraFloat > 0)
          {
            state = decodeStateB + 81;
            decodeStateA = state % 128;

            object.put(decode(119, '\u7eab', 6).intern(),
                extraFloat);
          }
        }
      }

      object.put(decode(125, '\0', 14).intern(), activitiesJson());
      object.put(decode(139, '\u951a', 13).intern(),
          locationTypesJson());
      object.put(decode(152, '\ud658', 11).intern(),
          typeName);
      object.put(decode(163, '\u485b', 3).intern(), carrier);
      object.put(decode(166, '\0', 3).intern(), label);
      // mode is the active network code, mapped through the same table as typeName.
      object.put(decode(169, '\ue0ea', 13).intern(),
          typeNames.get(mode));
      object.put(decode(182, '\u7ab7', 8).intern(),
          sourceName);
      // Invalid payload text, like any failing put, jumps to the catch below, so later keys are
      // missing from the returned object.
      object.put(decode(190, '\u026e', 8).intern(),
          new JSONArray(payload));

    } catch (JSONException e)
    {
    }

    // Logged whether the object is complete or was cut short.
    LogManager
        .getInstance()
        .log(
            ServiceLoggingSettings.LogType.LOCATION,
            decode(198, '\0', 21).intern(),
            object.toString());
    return object;
  }

}
