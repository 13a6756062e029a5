package com.norbevik.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.norbevik.R;
import com.norbevik.util.UiUtil;

/**
 * Base of the screens that follow the user's location: while resumed, the fixes of the GPS and
 * network providers go to onLocationChanged.
 */
public class LbsActivity extends TrackedFragmentActivity {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	protected LocationManager locationManager;

	private Location lastLocation;
	private int minTimeToUpdate;
	private int minDistanceToUpdate;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
			LbsActivity.this.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		super.onCreate(savedInstanceState, TAG);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (String provider : PROVIDERS) {
			if (locationManager.getProvider(provider) != null) {
				locationManager.requestLocationUpdates(provider, minTimeToUpdate, minDistanceToUpdate,
						locationListener);
			}
		}
	}

	@Override
	protected void onPause() {
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}

	/**
	 * Receives each new fix while the screen is resumed.
	 */
	protected void onLocationChanged(Location location) {
	}

	/**
	 * @return the last fix received, or before the first one the newest fix the providers know
	 */
	public Location getLastLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public void setMinTimeToUpdate(int minTimeToUpdate) {
		this.minTimeToUpdate = minTimeToUpdate;
	}

	public void setMinDistanceToUpdate(int minDistanceToUpdate) {
		this.minDistanceToUpdate = minDistanceToUpdate;
	}

	/**
	 * When GPS is off, says so and opens the location settings.
	 */
	public void checkGps() {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			UiUtil.showToast(this, R.string.main_check_gps_toast);
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
}
