/*
 * Places ARView markers over the camera image by turning accelerometer and magnetometer readings
 * into a smoothed device rotation. Each sensor event blends a new rotation matrix into a running
 * one and chains it with the MatrixUtil transforms. The inverse goes to updateARViews, which lays
 * out each marker, sets its visibility and shows the off-screen arrows; the event also updates a
 * smoothed azimuth. onDraw paints the radar and markers from this state, and onTouchEvent shows
 * the distance to a tapped marker. setArrows must be called before sensor events arrive, because
 * updateARViews uses both arrows without a null check.
 */
package com.raldato.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.raldato.ui.marker.ARView;
import com.raldato.util.MatrixUtil;
import com.raldato.util.math.Matrix;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;
import com.norbevik.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ARScreen extends View implements SensorEventListener {
	private static final String TAG = ARScreen.class.getSimpleName();

	/**
	 * Kept sorted by ARView's own ordering on every add, so drawing order and touch hit order
	 * follow that ordering.
	 */
	private List<ARView> viewList = new ArrayList<ARView>();

	private RadarView radar;
	
	private View leftArrow;
	private View rightArrow;
	
	/**
	 * Copied from ParkerConstants once in the constructor, so later changes to those constants are
	 * not seen here.
	 */
	private int screenWidth;
	private int screenHeight;
	
	// SENSOR VARIABLES
	public SensorManager sensorManager;
	/**
	 * Read once at construction; a later change to the setting is not picked up by this view.
	 */
	private boolean useMeters;

	private float[] gravity = new float[3];
	private float[] geomagnetics = new float[3];
	/**
	 * Low-pass filtered rotation; it starts as all zeros and approaches the real rotation as
	 * readings are blended in.
	 */
	private float[] rotationMatrix = new float[9];
	private float[] inclinationMatrix = new float[9];
	/**
	 * Roll in degrees from the accelerometer, reused for the azimuth, for the radar and for each
	 * marker's rotation.
	 */
	private float rotationAngle = 0.0f;
	private float azimuth = 0.0f;
	
	/**
	 * Weight of each new rotation reading: at 0.02, one event moves every matrix entry 2% of the
	 * way toward the new value.
	 */
	public float kFilteringFactor = 0.02f;
	/**
	 * Weight of each new azimuth reading when it is within 180 degrees of the current azimuth.
	 */
	public float azFilteringFactor = 0.1f;
	
	// Constructor
	public ARScreen(Context context) {
		super(context);
		
		// The camera is opened only to read its field of view and is released in the finally
		// block, so CameraView can open it later.
		Camera camera = Camera.open();
		
		try {
			float xCameraAngle = camera.getParameters().getHorizontalViewAngle();
			float yCameraAngle = camera.getParameters().getVerticalViewAngle();
			
			// Only angles strictly between 0 and 360 replace the defaults in ParkerConstants, so a
			// reported 0 or junk value keeps the previous angle.
			if(xCameraAngle > 0f && xCameraAngle < 360f)
				ParkerConstants.xCameraAngle = xCameraAngle;
			
			if(yCameraAngle > 0f && yCameraAngle < 360f)
				ParkerConstants.yCameraAngle = yCameraAngle;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(camera != null)
				camera.release();
		}
		
		this.screenWidth = ParkerConstants.screenWidth;
		this.screenHeight = ParkerConstants.screenHeight;
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		useMeters = Settings.getUseMeters(getContext());
	}
	
	// MEHTODS -----------
	@Override
	public void onDraw(Canvas canvas) {
		
		// The radar is drawn first so that the markers paint over it.
		if(radar != null) {
			radar.setAzimuth(azimuth);
			radar.setRotationAngle(rotationAngle);
			radar.draw(canvas);
		}
		
		ARView selectedView = null;
		
		// Draw ARViews
		for(ARView v : viewList) {
			
			// The selected marker is held back and drawn after all others so it ends up on top;
			// its radar point is still drawn inside the loop.
			if(!v.isSelected()) {
				v.draw(canvas);
			} else {
				selectedView = v;
			}
			
			if(radar != null) {				
				radar.drawPoint(canvas, v);
			}
		}	
		
		if(selectedView != null) {
			selectedView.draw(canvas);
		}
	}
	
	/**
	 * On a press, the first marker in list order that contains the point and is VISIBLE shows a
	 * toast with its distance, taken as the absolute z coordinate. For z = -10, metric shows 10;
	 * imperial gives 10 × 3.2808399 = 32.8, rounded to 33 feet. The event is consumed only in that
	 * case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Detect object touched
		if(event.getAction() == MotionEvent.ACTION_DOWN) {			
			for(ARView v : viewList) {
				// Detect if point is over the object
				if(v.pointOnView((int)event.getX(), (int)event.getY())) {
					// Check the view is visible
					if(v.getVisibility() == View.VISIBLE) {
						
						String distance = null;
						
						if(useMeters) {
							distance = StringUtil.getDistanceString(getContext(), Math.round(Math.abs(v.z)));
						} else {
							distance = StringUtil.getDistanceString(getContext(), (int) Math.round(Math.abs(v.z) * 3.2808399));
						}						
						Toast.makeText(getContext(), distance, Toast.LENGTH_SHORT).show();
						
						return true;
					}
				}
			}
		} 
		
		return false;
	}
	
	public void addARView(ARView view) {
		viewList.add(view);
		// Re-sorting after each add keeps the list in order; removal keeps the order without a
		// sort.
		Collections.sort(viewList);
	}
	
	public void removeARView(ARView view) {
		viewList.remove(view);
	}
	
	public void removeAllARViews() {
		viewList.clear();
	}
	
	public int getCount() {
		return viewList.size();
	}
	
	// ------ SENSOR METHODS
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each event updates only the vector for its own sensor type, then rebuilds the rotation from
	 * the latest stored pair. Until both sensors have reported, one of the vectors is still zero.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		float val[] = evt.values;
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity[0] = val[0];
			gravity[1] = val[1];
			gravity[2] = val[2];
			// Roll from gravity in the device plane: upright portrait gives roughly (0, 9.8, 0),
			// so atan2 is 90 and the angle is -90 degrees.
			rotationAngle = (float) -Math.toDegrees(Math.atan2(gravity[1], gravity[0]));
		}
		if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetics[0] = val[0];
			geomagnetics[1] = val[1];
			geomagnetics[2] = val[2];
		}
		float R1[] = new float[9];
		// On failure getRotationMatrix leaves R1 unmodified, so a zero matrix is blended in for
		// that event.
		SensorManager.getRotationMatrix(R1, inclinationMatrix, gravity, geomagnetics);
		for (int i = 0; i < R1.length; i++) {
			rotationMatrix[i] = rotationMatrix[i] * (1 - kFilteringFactor) + R1[i] * kFilteringFactor;
		}

		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// R1 is reused as the output: the filtered matrix is remapped into it, overwriting the raw
		// reading. The remapped matrix drives both the projection and the azimuth below.
		SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R1);
		
		double[][] matrixR1 = { 
								{ R1[0], R1[1], R1[2] },
								{ R1[3], R1[4], R1[5] },
								{ R1[6], R1[7], R1[8] } 
							};
		Matrix rot = new Matrix(matrixR1);	
		
		// Skips projection while the rotation is zero, which would not give an invertible product.
		if(!rot.isZero()) {

			// Chains m4, worldToAr, the device rotation, m3 and cameraToDevice in that order and
			// inverts the result. The result maps marker coordinates into the frame updateARViews
			// projects from.
			Matrix finalRotation = Matrix.identity(3, 3);
			finalRotation = finalRotation.times(MatrixUtil.m4);
			finalRotation = finalRotation.times(MatrixUtil.worldToAr).times(rot);
			finalRotation = finalRotation.times(MatrixUtil.m3);
			finalRotation = finalRotation.times(MatrixUtil.cameraToDevice).inverse();
		
			this.updateARViews(finalRotation);
			// postInvalidate rather than invalidate, so the redraw is queued on the UI thread
			// whatever thread delivers sensor events.
			postInvalidate();
			
		}

		float orientation[] = new float[3];
		SensorManager.getOrientation(R1, orientation);
		float azTemp = (float) -Math.toDegrees(orientation[0]);
		
		// The azimuth is the negated compass heading plus 180 degrees, corrected by the current
		// roll.
		azTemp += 180;		
		azTemp += rotationAngle;		

		// A single step of wrapping keeps the value in (-360, 360]; inputs beyond ±720 would stay
		// out of range.
		if( azTemp > 360.0f ) {
			azTemp -= 360.0f;
		} else if( azTemp < -360.0f ) {
			azTemp += 360.0f;
		}
		
		// Small changes are smoothed: azimuth 100 and reading 110 give 0.1 × 110 + 0.9 × 100 =
		// 101. A gap of 180 or more, such as 350 versus 5, jumps straight to the reading, so the
		// wrap point is not averaged through.
		if( Math.abs( azimuth - azTemp) < 180 ) {	
			azimuth = azFilteringFactor * azTemp + (1 - azFilteringFactor) * azimuth;
		} else {
			azimuth = azTemp;
		}		
	}
		
	// Private Methods --------
	private void updateARViews(Matrix finalRotation) {
		
		// Arrows are hidden first and re-shown only if some marker falls left or right of the
		// screen in this pass.
		double xvalue, yvalue, zvalue;
		
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
		
		for(ARView v : viewList) {
			
			// A marker still at the origin is moved to (1, 1, 1) and not placed this pass; it is
			// projected from that point on the next event.
			if(v.x == 0 && v.y == 0 && v.z == 0) {
				v.x = 1;
				v.y = 1;
				v.z = 1;
				continue;
			}
			
			Matrix location = new Matrix(3, 1);
			location.set(0, 0, v.x);
			location.set(1, 0, v.y);
			location.set(2, 0, v.z);

			Matrix transformed = finalRotation.times(location);

			// Perspective divide by the transformed z gives tangent ratios, and x is negated to
			// match screen direction.
			xvalue = -transformed.get(0, 0) / transformed.get(2, 0);
			yvalue = transformed.get(1, 0) / transformed.get(2, 0);
			zvalue = transformed.get(2, 0);

			// Each ratio becomes an angle in degrees, scaled by screen width per horizontal camera
			// angle and centred. With width 480 and a 60-degree angle there are 8 pixels per
			// degree, so 15 degrees right lands at 15 × 8 + 240 = 360. The y axis uses the same
			// horizontal scale and is centred on the screen height.
			xvalue = screenWidth * Math.toDegrees(Math.atan(xvalue)) / ParkerConstants.xCameraAngle + screenWidth / 2;
			yvalue = screenWidth * Math.toDegrees(Math.atan(yvalue)) / ParkerConstants.xCameraAngle + screenHeight / 2;
			
			// The projected point becomes the marker's top-left corner.
			v.layout((int)xvalue, (int)yvalue, (int)xvalue + v.getWidth(), (int)yvalue + v.getHeight());
			
			// A positive transformed z means the marker is behind the camera, so it is hidden. The
			// arrow checks below still use its x position.
			if (zvalue > 0) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
			
			v.setRotationAngle(rotationAngle);
			
			if(xvalue < 0) {
				leftArrow.setVisibility(View.VISIBLE);
			}
			
			if(xvalue > screenWidth) {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	// Public Methods--------	
	public void updateDeviceLocation(Location deviceLocation) {
		for(ARView v : viewList) {
			// Each marker updates its own state from the new device location.
			v.updateState(deviceLocation);
		}
	}

	public void setRadar(RadarView radar) {
		this.radar = radar;
	}
	
	public void setArrows(View left, View right) {
		this.leftArrow = left;
		this.rightArrow = right;
	}

}
