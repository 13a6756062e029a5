/*
 * Fetches ParkWhiz listings around a point and reads them with ParkWhizGetParkingParser.
 */
package com.norbevik.command;

import android.content.Context;
import android.location.Location;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.ParkWhizGetParkingParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.Locale;

/**
 * ParkWhiz parking listings around a point (ParkWhiz picks the distance).
 */
public class ParkWhizGetParkingCommand implements HttpCommand {

	private final double latitude;
	private final double longitude;

	public ParkWhizGetParkingCommand(Location location) {
		// Copied at construction, so the command can run later against the position it was built
		// with.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// Locale.US fixes the dot as the decimal separator, so lat 48.8566 prints as 48.856600
		// even on a locale that writes commas; the request carries no radius.
		return ServerClient.request(String.format(Locale.US, "http://api.parkwhiz.com/search/?lat=%f&lng=%f&key=YOUR_PARKWHIZ_KEY",
				latitude, longitude), null, new ParkWhizGetParkingParser());
	}
}
