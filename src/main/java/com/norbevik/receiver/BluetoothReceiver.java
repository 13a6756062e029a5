package com.norbevik.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothReceiver extends BroadcastReceiver {
	public BluetoothReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the connection state from the broadcast; -1 stands for an intent that carries no
		// such extra.
		int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);

		if (extra == BluetoothAdapter.STATE_DISCONNECTED) {
		}

	}

}
