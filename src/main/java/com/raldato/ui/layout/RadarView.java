/*
 * Draws a compass-style radar in the bottom-right corner of its container: a rotated background
 * bitmap, a translucent field-of-view wedge, and a label with the configured view range in km or
 * miles. Callers feed headings through setAzimuth and setRotationAngle, and drawPoint places a
 * marker for each ARView using its metre offsets from the device. drawPoint uses the centre cached
 * by draw, so draw must have run first; before that the centre is zero.
 */
package com.raldato.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.raldato.ui.marker.ARView;
import com.norbevik.R;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;

import java.text.DecimalFormat;

public class RadarView extends RelativeLayout {

	private Paint backgroundPaint;
	private Paint pointPaint;
	private FrameLayout container;
	private Bitmap background;
	private Bitmap point;

	private float azimuth = 0f;
	private float rotation = 0f;
	
	private float centerX;
	private float centerY;
	/**
	 * The range is converted once at construction into the unit chosen in settings, with one
	 * decimal: 1500 m gives "1.5" km and 3000 m gives "1.9" mi.
	 */
	private String formattedRange;
	
	private long range;
	
	private boolean useMeters; 

	public RadarView(Context context) {
		super( context );
		initialize(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize( Context myContext ) {
		LayoutInflater.from( myContext ).inflate(R.layout.radar_overlay, this);
		container = (FrameLayout) findViewById( R.id.radar_container );
		background = BitmapFactory.decodeResource(getResources(), R.drawable.radar);
		point = BitmapFactory.decodeResource(getResources(), R.drawable.mark);
		
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		range = Settings.getViewRange(myContext);
		
		useMeters = Settings.getUseMeters(getContext());
		
		final DecimalFormat df = new DecimalFormat("#.#");
		df.setDecimalSeparatorAlwaysShown(true);
		df.setMinimumFractionDigits(1);
		
		if (useMeters) {
			formattedRange = df.format(range/1000f);
		} else {
			formattedRange = df.format((float)range/1609.344);
		}
	}

	public void setAzimuth( float azimuth ) {
		this.azimuth = azimuth;
	}

	public void setRotationAngle( float rotationAngle ) {
		this.rotation = rotationAngle;
	}

	@Override
	public void draw( Canvas canvas ) {
		// Get the center of the displayed compass instead of the center of the whole screen
		if (centerX == 0 && centerY == 0) {
			// This is the centre of the container, which sits flush with the view's bottom-right
			// corner. It is cached after the first draw because the both-zero test is false from
			// then on.
			centerX = getRight() - (container.getWidth() / 2);
			centerY = getBottom() - (container.getHeight() / 2);
		}
		
		int backgroundDrawPointX = getRight()-container.getWidth();
		int backgroundDrawPointY = getBottom()-container.getHeight();
		
		// Compass
		backgroundPaint.setAlpha(255);
		// The paint colour is white here because initialize sets it and the range text step at the
		// end of draw resets it after the black box.
		canvas.save();
			canvas.rotate( azimuth, centerX, centerY);
			canvas.drawBitmap( background, backgroundDrawPointX, backgroundDrawPointY, backgroundPaint );
		canvas.restore();

		// FOV/Rotation Indicator
		backgroundPaint.setAlpha(150);
		RectF rectf = new RectF( backgroundDrawPointX + 8, backgroundDrawPointY + 8, getRight() - 8, getBottom() - 8);
			
		Path fovPath = new Path();
		fovPath.moveTo(centerX, centerY);
		// Android arc angles run clockwise from 3 o'clock, so starting at -90 minus half the
		// camera angle and sweeping the full angle gives a wedge centred straight up, which the
		// rotation below then turns.
		fovPath.arcTo(rectf, -ParkerConstants.xCameraAngle / 2  - 90, ParkerConstants.xCameraAngle );
		fovPath.close();
		
		canvas.save();
			canvas.rotate( rotation, centerX, centerY);
			canvas.drawPath(fovPath, backgroundPaint);
		canvas.restore();
			
		String formattedRangeLabel;
		
		if ( useMeters ) {				
			formattedRangeLabel = "r " + formattedRange + " km";
		} else {
			formattedRangeLabel = "r " + formattedRange + " mi";
		}
		
		// Range indicator background
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha( 100 );
		
		// The box starts 7 px left of the text drawn at -28 and ends 7 px past its measured width;
		// it spans 20 px vertically around the baseline at bottom-15.
		RectF rangeBackgroundRectF = new RectF(backgroundDrawPointX - 35, getBottom() - 30, 
				backgroundDrawPointX + backgroundPaint.measureText(formattedRangeLabel) - 21, getBottom() - 10 );
		canvas.drawRoundRect( rangeBackgroundRectF, 7, 7, backgroundPaint );

		// Range indicator.
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setAlpha( 255 );
		canvas.drawText( formattedRangeLabel, backgroundDrawPointX - 28 , getBottom() - 15, backgroundPaint );
	}
	
	public void drawPoint( Canvas radarCanvas, ARView view ) {
		
		// To draw the point on the radar we need to scale its value to fit the radar grid
		float scale = ( container.getWidth() - 25 ) / ( range * 2.0f ); // from value in meters to value in pixels
		
		radarCanvas.save();
			radarCanvas.rotate( azimuth, centerX, centerY);
			
			// Only the north-south offset is tested against range; x does not decide the branch.
			if(Math.abs(view.z) < range){ // Draw the point in the radar view
				radarCanvas.drawBitmap(point, centerX + ( view.x * scale ) - point.getWidth()/2, centerY + ( view.z * scale ) - point.getHeight()/2, pointPaint);							
			} else { // Draw the point at the edge of the radar (indicating it is outside the range)
				// Fit the point on the boundary (a circle with R = radar range)
				float newX =  (float) (range/Math.sqrt(1+Math.pow(((float) view.z/view.x), 2)));
				float newZ =  (float) (range/Math.sqrt(1+Math.pow(((float) view.x/view.z), 2)));
				// Now scale
				radarCanvas.drawBitmap(point, centerX + Math.signum(view.x) * (newX*scale) - point.getWidth()/2, centerY + Math.signum(view.z) * (newZ*scale) - point.getHeight()/2, pointPaint);
			}
			
		radarCanvas.restore();
	}
}
