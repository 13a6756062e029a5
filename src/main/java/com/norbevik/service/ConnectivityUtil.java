package com.norbevik.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbevik.exception.TransportException;

public class ConnectivityUtil {

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @param required when true, no network is an error
	 * @throws TransportException when the network is required and there is none
	 */
	public static void checkNetwork(Context context, boolean required) throws TransportException {
		if (required && !hasNetwork(context)) {
			throw new TransportException("No network connection");
		}
	}
}
