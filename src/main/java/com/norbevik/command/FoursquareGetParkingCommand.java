/*
 * Asks Foursquare for parking venues near a point and hands the answer to FsParkingParser, which
 * turns it into the result.
 */
package com.norbevik.command;

import android.content.Context;
import android.location.Location;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.FsParkingParser;
import com.norbevik.service.HttpCommand;
import com.norbevik.util.ServerClient;

import java.io.Serializable;
import java.util.Locale;

/**
 * Foursquare venues search for parking within radius metres of a point, at most limit venues.
 */
public class FoursquareGetParkingCommand implements HttpCommand {

	private final double latitude;
	private final double longitude;
	private final int radius;
	private final int limit;

	public FoursquareGetParkingCommand(Location location, int radius, int limit) {
		// Only the coordinates are copied, so later changes to the Location object don't alter the
		// request; a null location fails here.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		this.radius = radius;
		this.limit = limit;
	}

	@Override
	public Serializable execute(Context context) throws BusinessException, TransportException {
		// Locale.US keeps a dot in %f, which prints six decimals, so 59.9139 and 10.7522 become
		// ll=59.913900,10.752200 whatever the device locale. The params argument is null, so the
		// URL carries the whole query.
		return ServerClient.request(String.format(Locale.US, "https://api.foursquare.com/v2/venues/search?ll=%f,%f&radius=%d&limit=%d"
				+ "&query=parking&intent=browse&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET"
				+ "&v=20130601", latitude, longitude, radius, limit), null, new FsParkingParser());
	}
}
