package com.raldato.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the encoded polyline of a Directions answer: each coordinate is the difference to the
 * one before, in 1e-5 degrees, zig-zag signed and written in 5-bit groups offset by 63.
 */
public class PolylineDecoder {

	public static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] next = decodeValue(encoded, index);
			lat += next[0];
			next = decodeValue(encoded, next[1]);
			lng += next[0];
			index = next[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/**
	 * @return the value starting at index, and the index after it
	 */
	private static int[] decodeValue(String encoded, int index) {
		int result = 0;
		int shift = 0;
		int b;
		do {
			b = encoded.charAt(index++) - 63;
			result |= (b & 0x1f) << shift;
			shift += 5;
		} while (b >= 0x20);
		return new int[] { (result & 1) != 0 ? ~(result >> 1) : (result >> 1), index };
	}
}
