/*
 * Asks SFpark for parking availability near a point and reads the answer with SFParkParkingParser.
 */
package com.norbevik.command;

import android.content.Context;
import android.location.Location;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.SFParkParkingParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.Locale;

/**
 * SFpark availability within radius metres of a point (sent in km, the unit SFpark takes).
 */
public class SFParkGetParkingCommand implements HttpCommand {

	private final double latitude;
	private final double longitude;
	/**
	 * Kept in metres and converted only when the URL is built.
	 */
	private final int radius;

	public SFParkGetParkingCommand(Location location, int radius) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		this.radius = radius;
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// Dividing by 1000.0 keeps the fraction, and %.3f rounds to whole metres, so 500 becomes
		// 0.500 and 1234 becomes 1.234; with int division, 500 would become 0.
		return ServerClient.request(String.format(Locale.US, "http://api.sfpark.org/sfpark/rest/availabilityservice"
				+ "?lat=%f&long=%f&radius=%.3f&uom=km&response=json", latitude, longitude, radius / 1000.0), null,
				new SFParkParkingParser());
	}
}
