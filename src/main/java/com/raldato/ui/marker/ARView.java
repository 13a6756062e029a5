package com.raldato.ui.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;

import com.norbevik.R;
import com.norbevik.util.Settings;

/**
 * Simple extension of the Android view to contain a coordinate in space. It converts long/lat coordinates into x/y/z coordinates relative 
 * to a long/lat coordinate (device position). 
 * It implements Comparable to allow reordering (based on the z-axis) of a list of arviews
 */
public class ARView extends View implements Comparable<ARView>
	{
	
	/**
	 * Static and shared by every marker. updateState on one instance moves the origin for all of
	 * them, but only that instance recomputes its coordinates.
	 */
	public static Location deviceLocation;		
	public volatile Location location;
	/**
	 * Metres from the device. x is positive to the east; z is negative to the north. y is always
	 * set to 0.
	 */
	public volatile int x, y, z;
	protected long range;
	protected float angle = 0;		
	protected Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	public volatile Rect rect;

	public ARView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));			
	}
	
	//Several types of ARView can be implemented by extending this class, allows for easy integration in arviews collections
	public ARView( Context ctx, Location deviceLocation, Location venueLocation ) {
		super(ctx);
		// Must run before calculateCoordinates, which reads the static deviceLocation. A null
		// argument keeps the previous origin.
		updateState(deviceLocation);
		calculateCoordinates(venueLocation);
		this.location = venueLocation;
		this.range=Settings.getViewRange(ctx);
	}
	
	@Override
	public void draw(Canvas c) {
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		int resource = R.drawable.pin_1;

		// z is in metres, so the pin changes beyond 25 m and again beyond 100 m.
		if (Math.abs(z)>100)
			resource = R.drawable.pin_3;
		else
			if (Math.abs(z)>25)
			{
				resource = R.drawable.pin_2;
			}

		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), resource);
		int bmp_x = getLeft()-bmp.getWidth()/2;
		int bmp_y = getTop()-bmp.getHeight();
		// Records the drawn pin bounds for pointOnView. Until the first draw, rect is null and
		// every hit test returns false.
		rect = new Rect(bmp_x,bmp_y,bmp_x+bmp.getWidth(),getTop());
		c.drawBitmap(bmp,bmp_x,bmp_y,p);
	}

	public void updateState(Location deviceLocation)
	{
		if (deviceLocation != null)
		{
			ARView.deviceLocation = deviceLocation;
			if (this.location!=null) calculateCoordinates(location);
		}
	}

	public boolean pointOnView(int x,int y)
	{
		return 	rect!=null 
				&& x >= rect.left && x <= rect.right 
				&& y>=rect.top && y<=rect.bottom; 
	}
	
	/* Conversion of the long/lat to x,y,z relative to the device's location @ long/lat */
	public void calculateCoordinates(Location venueLocation)
	{					
		// Each axis is measured by holding the other coordinate at the device's value.
		// distanceBetween stores the metres in element 0.
		float[] z = new float[1]; //north-south
		z[0]=0;
		Location.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(),
				venueLocation.getLatitude(), deviceLocation.getLongitude(), z);

		float[] x = new float[1]; //east-west	
		Location.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(),
				deviceLocation.getLatitude(), venueLocation.getLongitude(), x);
		double y = deviceLocation.getAltitude() - venueLocation.getAltitude();
				
		// Relative placement of items around the observer
		if (venueLocation.getLatitude()>deviceLocation.getLatitude()) z[0] *= -1;
		if (venueLocation.getLongitude()<deviceLocation.getLongitude()) x[0] *= -1;
			
		this.x=(int)x[0];
		this.y=0;
		this.z=(int)z[0];			
	}

	public void setRotationAngle(double rotationAngle) {
		angle = (float) rotationAngle;

	}

	/**
	 * Larger |z| sorts first, so a sorted list runs from far to near. Equal |z| compares as 0.
	 */
	@Override
	public int compareTo(ARView venue)
	{		
		int result;
		if (Math.abs(this.z)>Math.abs(venue.z))
		{
			result = -1;
		}
		else if (Math.abs(this.z)<Math.abs(venue.z))
		{
			result = 1;
		}
		else
		{
			result = 0;
		}
		return result;
	}
}
