/*
 * Queries Google Places for parking around a point and hands the answer to ParkingParser.
 */
package com.norbevik.command;

import android.content.Context;
import android.location.Location;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.ParkingParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.Locale;

/**
 * Google Places nearby search for parking within radius metres of a point.
 */
public class GoogleGetParkingCommand implements HttpCommand {

	private final double latitude;
	private final double longitude;
	private final int radius;

	public GoogleGetParkingCommand(Location location, int radius) {
		// Only the coordinates are kept, so the command does not hold on to the Location itself.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		this.radius = radius;
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// With Locale.US the coordinates print with a dot and six decimals, so 51.5 becomes
		// 51.500000; radius prints as a whole number.
		return ServerClient.request(String.format(Locale.US, "https://maps.googleapis.com/maps/api/place/nearbysearch/json"
				+ "?location=%f,%f&radius=%d&types=parking&sensor=true&key=YOUR_GOOGLE_PLACES_KEY", latitude, longitude, radius),
				null, new ParkingParser());
	}
}
