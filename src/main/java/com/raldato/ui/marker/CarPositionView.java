/*
 * A marker for a car that draws one of three pins, chosen by how far the car lies north or south
 * relative to the view range. The pin is rotated by the inherited angle and has a shadowed
 * distance label beneath it. Pins and paints are prepared once in the constructor, so draw only
 * picks and places them.
 */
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

import com.norbevik.R;
import com.norbevik.util.FontUtil;
import com.norbevik.util.Settings;
import com.norbevik.util.StringUtil;

public class CarPositionView extends ARView {

	protected Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Bitmap pin1;
	protected Bitmap pin2;
	protected Bitmap pin3;
	private float distanceMultiplier;
	
	public CarPositionView(Context ctx) {
		super(ctx);
	}
	
	public CarPositionView(Context ctx, Location deviceLocation, Location carLocation) {
		super(ctx,deviceLocation, carLocation);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		shadowPaint.setTextSize(FontUtil.convertDPtoPixels(16, getContext()));
		shadowPaint.setColor(Color.BLACK);
		
		p.setTextSize(FontUtil.convertDPtoPixels(16, getContext()));
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		
		pin1 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pin_1);
		pin2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pin_2);
		pin3 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pin_3);
		// A factor of 1 keeps metres; 3.28084 turns metres into feet for the label.
		distanceMultiplier = Settings.getUseMeters(ctx) ? 1f : 3.28084f;
	}
	
	@Override
	public void draw(Canvas c) {
		if (getVisibility()==VISIBLE) {
			Bitmap bmp = pin1;
			
			// Because range is a long, range/2 truncates; with range 1000, |z| 700 picks pin2 and
			// 1200 picks pin3.
			if (Math.abs(z)>range) {
				bmp = pin3;
			}
			else if (Math.abs(z)>range/2) {
				bmp = pin2;
			}
							
			int bmp_x = getLeft()-bmp.getWidth()/2;
			int bmp_y = getTop()-bmp.getHeight();
			// The bitmap's bottom-centre sits at the view's left/top. rect is kept for pointOnView
			// hit tests and is not rotated.
			rect = new Rect(bmp_x,bmp_y,bmp_x+bmp.getWidth(),getTop());
			float location_x = rect.left + rect.width()/2;
			float location_y = rect.top + rect.height()/2;
			
			c.save();
			c.rotate(angle,location_x, location_y);
			c.drawBitmap(bmp,bmp_x,bmp_y,p);
			
			//Draw the distance text below the marker
			String distanceText = getResources().getString(R.string.ar_distance).concat(StringUtil.getDistanceString(
					getContext(), 
					Math.round(Math.abs(z * distanceMultiplier))));
			
			// Only |z| is shown, scaled and rounded; for example, z -250 in feet gives 820. The
			// text is drawn inside the rotation, so it turns with the pin.
			FontUtil.drawTextShadowed(
					c,
					distanceText,
					bmp_x-30,
					bmp.getHeight()+bmp_y+20,
					p,
					shadowPaint);
			c.restore();
		}
	}
}
