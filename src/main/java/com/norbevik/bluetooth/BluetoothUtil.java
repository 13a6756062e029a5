package com.norbevik.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.norbevik.data.Car;
import com.norbevik.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The selected car and the Bluetooth devices it can be tied to.
 */
public class BluetoothUtil {

	public Car getCurrentCar(Context context) {
		return Settings.getSavedCars(context).get(Settings.getSelectedCarNumber(context));
	}

	public BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public CharSequence[] getBondedDevicesNames(Context context) {
		List<CharSequence> names = new ArrayList<CharSequence>();
		for (BluetoothDevice device : getBondedDevices()) {
			names.add(device.getName());
		}
		return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * @return the addresses, in the order of getBondedDevicesNames
	 */
	public CharSequence[] getBondedDevicesAddresses(Context context) {
		List<CharSequence> addresses = new ArrayList<CharSequence>();
		for (BluetoothDevice device : getBondedDevices()) {
			addresses.add(device.getAddress());
		}
		return addresses.toArray(new CharSequence[addresses.size()]);
	}

	public String getDeviceName(String address) {
		return getAdapter().getRemoteDevice(address).getName();
	}

	private List<BluetoothDevice> getBondedDevices() {
		BluetoothAdapter adapter = getAdapter();
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		if (adapter != null) {
			devices.addAll(adapter.getBondedDevices());
		}
		// A set has no fixed order: sorted, the names and the addresses keep the same order.
		Collections.sort(devices, new Comparator<BluetoothDevice>() {
			@Override
			public int compare(BluetoothDevice a, BluetoothDevice b) {
				return a.getAddress().compareTo(b.getAddress());
			}
		});
		return devices;
	}
}
