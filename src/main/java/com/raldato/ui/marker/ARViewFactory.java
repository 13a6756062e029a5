package com.raldato.ui.marker;

import android.content.Context;
import android.location.Location;

public class ARViewFactory {
	public static ARView createARView(Context ctx,Location deviceLocation, Location venueLocation) {
		ARView view = new ARView(ctx,deviceLocation,venueLocation);
		return view;
	}
	
	/**
	 * x and y are not used. The view gets no location, so its coordinates and range stay zero.
	 */
	public static ARView createARView(Context ctx,float x, float y ) {
		ARView view = new ARView(ctx);
		return view;
	}
	
	public static CarPositionView createMarker(Context ctx, Location deviceLocation, Location carLocation){
		CarPositionView view = new CarPositionView(ctx, deviceLocation, carLocation);
		return view;
	}

}
