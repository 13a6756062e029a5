/*
 * Reacts to two broadcast actions: a parking event posts a notification whose tap opens
 * ParkMeActivity_ with the event's latitude and longitude, and a departure event removes that
 * notification again. The parking branch only posts when the parking_notification flag in the
 * PARKING_DATA preferences is true, which PreferencesMainActivity writes from its find-my-car
 * checkbox. A static helper also formats a count of seconds as an hours:minutes string.
 */
package com.norbevik.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norbevik.R;

public class ParkingEventReceiver extends BroadcastReceiver {
	/**
	 * The incoming action is tested against each string in turn, so one intent runs at most one of
	 * the two branches.
	 */
	String FENRONOR_PARKING = "fenronor.pd.service.intent.PARKING_EVENT";
	String FENRONOR_DEPART = "fenronor.pd.service.intent.DEPART_EVENT";
	/**
	 * One fixed id is used to notify and to cancel, so a second parking event replaces the shown
	 * notification instead of adding another.
	 */
	final int PARK_NOTIFICATION_ID = 1729;
	@Override
	public void onReceive(Context context, Intent intent) {
        if (FENRONOR_PARKING.equals(intent.getAction())) {
			try {
				// The flag defaults to false, so nothing is posted until the find-my-car checkbox
				// has been checked at least once.
				SharedPreferences prefsFenronor = context.getSharedPreferences("PARKING_DATA", Context.MODE_PRIVATE);
				boolean ShowNotification = prefsFenronor.getBoolean("parking_notification", false);
				if (ShowNotification){
					Bundle extras = intent.getExtras();
					if (extras != null) {
						
						NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				        long when = System.currentTimeMillis();
				        int icon = R.drawable.ic_launcher;
				        
						// getDouble returns 0.0 for a missing key, so an event without these
						// extras carries coordinates 0,0.
						double latitude = extras.getDouble("Lat");
				        double longitude = extras.getDouble("Long");
				        String contentTitle = context.getResources().getString(R.string.park_event_title);
				        Intent notificationIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						notificationIntent.setClassName("com.norbevik", "com.norbevik.activity.ParkMeActivity_");
						notificationIntent.putExtra("Lat", latitude);
				        notificationIntent.putExtra("Long", longitude);				        				        
				        // With request code 0 and FLAG_UPDATE_CURRENT, a later event rewrites the
				        // extras of the existing PendingIntent, so a tap opens the newest
				        // coordinates.
				        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				        String text_parking = context.getResources().getString(R.string.park_event);
				        String title = context.getResources().getString(R.string.park_event_title);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						        .setSmallIcon(icon)
						        .setContentTitle(title)
						        .setContentText(text_parking);
						mBuilder.setContentIntent(contentIntent);
						// The departure branch cancels by this same id.
						mNotificationManager.notify(PARK_NOTIFICATION_ID, mBuilder.getNotification());			        
					}
				}

			} catch (Exception e) {
				// Any failure while building the notification is only logged, so the receiver does
				// not crash and the departure check below still runs.
				Log.e("NorbeVik", e.toString());
			}
        }
        if (FENRONOR_DEPART.equals(intent.getAction())) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(PARK_NOTIFICATION_ID);
        }
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour, then (3725 - 3600) / 60 = 2 minutes, so the result is
	 * "01:02". Leftover seconds are dropped, and hours of three or more digits print in full, so
	 * 360000 gives "100:00".
	 */
	public static String seconds2HoursMinutes(long seconds){
		String ParkingTime;
		int ParkHours  = (int) (seconds/3600);
		int ParkMinutes = (int) ((seconds - (ParkHours*3600))/60);
		if (ParkHours < 10)
			ParkingTime = "0" + Integer.toString(ParkHours);
		else
			ParkingTime = Integer.toString(ParkHours);
		if (ParkMinutes < 10)
			ParkingTime = ParkingTime + ":0" + Integer.toString(ParkMinutes);
		else
			ParkingTime = ParkingTime + ":" + Integer.toString(ParkMinutes);
		return ParkingTime;
	}	
}
