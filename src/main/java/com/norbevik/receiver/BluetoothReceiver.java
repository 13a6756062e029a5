/*
 * Saves a parking spot when a Bluetooth device linked to a saved car disconnects. Each disconnect
 * broadcast is first filtered by the Bluetooth setting. The best last-known location no older than
 * the check-in age limit is then fetched once. It is stored for every saved car whose device
 * address matches, and each match also sends a BLUETOOTH_CHECKIN broadcast.
 */
package com.norbevik.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.norbevik.data.Car;
import com.norbevik.util.LastLocationFinder;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;

public class BluetoothReceiver extends BroadcastReceiver {
	public BluetoothReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is the fallback when the extra is absent, so a broadcast without a connection state
		// never counts as a disconnect.
		int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);

		if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || !Settings.getBluetoothSettings(context)) {
				return;
			}
			Location location = new LastLocationFinder(context).getLastBestLocation(
					Settings.getAccurancy(context), System.currentTimeMillis()
							- ParkerConstants.MAX_EXPIRATION_TIME_FOR_CHECKIN_LOCATION);
			if (location == null) {
				return;
			}
			for (Car car : Settings.getSavedCars(context)) {
				if (device.getAddress().equals(car.getDeviceAddress())) {
					Settings.putCheckedLocation(context, location, car.getId(), 0);
					context.sendBroadcast(new Intent("com.norbevik.action.BLUETOOTH_CHECKIN"));
				}
			}
		}

	}

}
