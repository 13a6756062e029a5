/*
 * Stand-in for the parking-detection SDK's MobilityService (not in the build: the SDK sources under
 * src/main/java/fenronor/ stay out of it, see the README). A plain service that detects parking from
 * location fixes alone: GPS and network fixes come in; a fix at driving speed marks the user as
 * driving; after driving, once the fixes have stayed below driving speed for STOP_PERIOD (timed by
 * the fixes' own times), the car is parked where the stop began. It then broadcasts PARKING_EVENT and
 * PARKING_UPDATE and keeps the parked position and time in its own preferences. A driving fix while
 * parked is a departure: DEPART_EVENT and PARKING_UPDATE with -1000/-1000. GET_PARKING_UPDATE answers
 * with PARKING_UPDATE for the stored state; StopMobilityService stops the updates and the service.
 * When FENRONOR_DATA/disable_parking_notification is true the service stops itself on start.
 */
package fenronor.pd.service;

import java.util.HashMap;
import java.util.Map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class MobilityService extends Service implements LocationListener
{
    private static final String TAG = "MobilityService";

    static final float DRIVING_SPEED = 5f;           // m/s: a fix at or above it is driving
    static final float STOPPED_SPEED = 1.5f;         // m/s: a fix below it may begin a stop
    static final long STOP_PERIOD = 2 * 60 * 1000L;  // ms below driving speed before parking
    static final long UPDATE_INTERVAL = 5000L;       // ms between location updates
    static final double NO_LOCATION = -1000;

    static final String ACTION_STOP = "fenronor.pd.service.StopMobilityService";
    static final String ACTION_GET_PARKING_UPDATE = "fenronor.pd.service.GET_PARKING_UPDATE";
    static final String PARKING_UPDATE = "fenronor.pd.service.intent.PARKING_UPDATE";
    static final String PARKING_EVENT = "fenronor.pd.service.intent.PARKING_EVENT";
    static final String DEPART_EVENT = "fenronor.pd.service.intent.DEPART_EVENT";

    static final String PREFS = "MOBILITY_DATA";
    static final String KEY_LAT = "parked_lat";
    static final String KEY_LONG = "parked_long";
    static final String KEY_TIME = "parked_time";

    private boolean listening;
    private boolean driving;
    private Location stopStart;
    private final Map<String, Location> lastFixes = new HashMap<String, Location>();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent == null ? null : intent.getAction();
        boolean disabled = getSharedPreferences("FENRONOR_DATA", Context.MODE_PRIVATE)
                .getBoolean("disable_parking_notification", false);
        if (ACTION_STOP.equals(action) || disabled)
        {
            Log.d(TAG, "stopping, disabled = " + disabled);
            stopListening();
            stopSelf();
            return START_NOT_STICKY;
        }
        startListening();
        if (ACTION_GET_PARKING_UPDATE.equals(action))
            sendParkingUpdate();
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        stopListening();
        super.onDestroy();
    }

    private void startListening()
    {
        if (listening)
            return;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
        {
            try
            {
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
            }
            catch (IllegalArgumentException e)
            {
                Log.e(TAG, "no provider " + provider, e);
            }
        }
        listening = true;
    }

    private void stopListening()
    {
        if (!listening)
            return;
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        listening = false;
    }

    @Override
    public void onLocationChanged(Location fix)
    {
        float speed = speedOf(fix);
        lastFixes.put(fix.getProvider(), fix);
        if (speed >= DRIVING_SPEED)
        {
            if (isParked())
                depart();
            driving = true;
            stopStart = null;
        }
        else if (driving)
        {
            if (stopStart == null)
            {
                if (speed < STOPPED_SPEED)
                    stopStart = fix;
            }
            else if (fix.getTime() - stopStart.getTime() >= STOP_PERIOD)
            {
                park(stopStart);
                driving = false;
                stopStart = null;
            }
        }
    }

    // The fix's own speed, else the movement beyond both fixes' accuracy since the previous fix
    // of the same provider, over the time between them.
    private float speedOf(Location fix)
    {
        if (fix.hasSpeed())
            return fix.getSpeed();
        Location previous = lastFixes.get(fix.getProvider());
        if (previous == null || fix.getTime() <= previous.getTime())
            return 0f;
        float moved = previous.distanceTo(fix) - previous.getAccuracy() - fix.getAccuracy();
        return Math.max(0f, moved) * 1000f / (fix.getTime() - previous.getTime());
    }

    private SharedPreferences prefs()
    {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean isParked()
    {
        return prefs().contains(KEY_TIME);
    }

    private void park(Location where)
    {
        Log.d(TAG, "parked at " + where.getLatitude() + ", " + where.getLongitude());
        prefs().edit()
                .putLong(KEY_LAT, Double.doubleToLongBits(where.getLatitude()))
                .putLong(KEY_LONG, Double.doubleToLongBits(where.getLongitude()))
                .putLong(KEY_TIME, where.getTime())
                .commit();
        sendBroadcast(broadcast(PARKING_EVENT)
                .putExtra("Lat", where.getLatitude())
                .putExtra("Long", where.getLongitude()));
        sendParkingUpdate();
    }

    private void depart()
    {
        Log.d(TAG, "departed");
        prefs().edit().remove(KEY_LAT).remove(KEY_LONG).remove(KEY_TIME).commit();
        sendBroadcast(broadcast(DEPART_EVENT));
        sendParkingUpdate();
    }

    private void sendParkingUpdate()
    {
        SharedPreferences prefs = prefs();
        Intent update = broadcast(PARKING_UPDATE);
        if (prefs.contains(KEY_TIME))
        {
            update.putExtra("Lat", Double.longBitsToDouble(prefs.getLong(KEY_LAT, 0)))
                    .putExtra("Long", Double.longBitsToDouble(prefs.getLong(KEY_LONG, 0)))
                    .putExtra("Duration", (System.currentTimeMillis() - prefs.getLong(KEY_TIME, 0)) / 1000);
        }
        else
        {
            update.putExtra("Lat", NO_LOCATION).putExtra("Long", NO_LOCATION).putExtra("Duration", 0L);
        }
        sendBroadcast(update);
    }

    private Intent broadcast(String action)
    {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        return intent;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
