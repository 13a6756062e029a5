/*
 * Searches Yelp for parking near a point and reads at most 20 results with YelpParkingParser.
 */
package com.norbevik.command;

import android.content.Context;
import android.location.Location;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.YelpParkingParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.Locale;

/**
 * Yelp business review search for parking within radius miles (the unit of Yelp's radius) of a point.
 */
public class YelpGetParkingCommand implements HttpCommand {

	private final double latitude;
	private final double longitude;
	/**
	 * Whole miles only, sent without conversion; because the type is int, half a mile can't be
	 * asked for.
	 */
	private final int radius;

	public YelpGetParkingCommand(Location location, int radius) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		this.radius = radius;
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// Locale.US keeps the coordinates in dot notation with six decimals; a radius of 2 prints
		// as radius=2, and the limit of 20 is fixed in the URL.
		return ServerClient.request(String.format(Locale.US, "http://api.yelp.com/business_review_search?term=parking&lat=%f&long=%f"
				+ "&radius=%d&limit=20&ywsid=YOUR_YELP_YWSID", latitude, longitude, radius), null, new YelpParkingParser());
	}
}
