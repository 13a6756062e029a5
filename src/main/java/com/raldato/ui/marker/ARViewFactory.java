/*
 * Static helpers that build markers: an ARView placed from device and venue locations, a plain
 * ARView with only a context, and a CarPositionView for a car location.
 */
package com.raldato.ui.marker;

import android.content.Context;
import android.location.Location;

public class ARViewFactory {
	public static ARView createARView(Context ctx,Location deviceLocation, Location venueLocation) {
		return new ARView(ctx,deviceLocation,venueLocation);
	}
	
	public static ARView createARView(Context ctx,float x, float y ) {
		return new ARView(ctx);
	}
	
	public static CarPositionView createMarker(Context ctx, Location deviceLocation, Location carLocation){
		return new CarPositionView(ctx, deviceLocation, carLocation);
	}

}
