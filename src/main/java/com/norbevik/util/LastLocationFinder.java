package com.norbevik.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Picks the best last known location of all the location providers.
 */
public class LastLocationFinder {

	private final LocationManager locationManager;

	public LastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @param minAccuracy the accuracy, in metres, a fix must beat to count as good
	 * @param minTime the time, in epoch ms, a fix must be newer than to count as good
	 * @return the most accurate good fix; when none is good, the newest fix; null when there is
	 *         no fix at all
	 */
	public Location getLastBestLocation(int minAccuracy, long minTime) {
		Location best = null;
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				continue;
			}
			if (location.getTime() > minTime && location.getAccuracy() < minAccuracy
					&& (best == null || location.getAccuracy() < best.getAccuracy())) {
				best = location;
			}
			if (newest == null || location.getTime() > newest.getTime()) {
				newest = location;
			}
		}
		return best != null ? best : newest;
	}
}
