/*
 * Builds an augmented-reality screen for finding a parked car by stacking a camera preview, an
 * ARScreen overlay, a radar and two hidden direction arrows in one frame. setCarLocation replaces
 * all markers with one for the car, and updateDeviceLocation passes fresh positions on. The sensor
 * methods register and unregister accelerometer and magnetic-field listening on the ARScreen. The
 * camera methods pause and resume the preview.
 */
package com.norbevik.ui;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldato.ui.layout.ARScreen;
import com.raldato.ui.layout.CameraView;
import com.raldato.ui.layout.RadarView;
import com.raldato.ui.marker.ARViewFactory;
import com.raldato.util.MatrixUtil;
import com.norbevik.R;
import com.norbevik.util.PLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchCarArView extends FrameLayout {

	private ARScreen arScreen;
	private CameraView cameraView;

	public SearchCarArView(Context context) {
		super(context);
		initialize();
	}

	public SearchCarArView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setKeepScreenOn(true);
		MatrixUtil.init(getContext());
		arScreen = new ARScreen(getContext());
		// The preview size is chosen before the CameraView is created, since it is set through a
		// static method rather than on the instance.
		initCameraView();
		cameraView = new CameraView(getContext());
		// Children are drawn in the order added, so the camera sits at the bottom, the AR overlay
		// above it, and the radar and arrows on top.
		addView(cameraView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addView(arScreen, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		RadarView radar = new RadarView(getContext());
		addView(radar);
		addArrows();
		arScreen.setRadar(radar);
		// Starting empty keeps isEmpty true until setCarLocation adds a marker.
		arScreen.removeAllARViews();
	}

	private void initCameraView() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;

		Camera cam;
		try {
			// get valid preview sizes
			cam = Camera.open();
			List<Camera.Size> sizeList = cam.getParameters().getSupportedPreviewSizes();
			// The camera is released right after its sizes are read, which leaves it free for the
			// CameraView.
			cam.release();

			// sort preview sizes descending
			Collections.sort(sizeList, new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size lhs, Camera.Size rhs) {
					return rhs.width - lhs.width;
				}
			});

			// get biggest supported width not wider than the screen, or else the smallest
			int bestMatch = 0;
			// Example: widths 1920, 1280, 800 and 640 on a 1080-pixel screen; the loop skips 1920
			// and 1280 and stops at 800. If every width exceeds the screen, it stops at the last,
			// smallest entry.
			while (bestMatch < sizeList.size() - 1 && sizeList.get(bestMatch).width > screenWidth) {
				bestMatch++;
			}

			CameraView.setPreviewSize(sizeList.get(bestMatch).width, sizeList.get(bestMatch).height);

		} catch (Exception e) {
			// Any failure here leaves the preview size unchanged, including an empty size list
			// that makes get(0) throw.
			e.printStackTrace();
		}
	}

	private void addArrows() {
		// Both arrows start GONE with a 10-pixel edge margin and are handed to ARScreen, left
		// first.
		LayoutParams arrowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		arrowParams.rightMargin = 10;
		ImageView arrowRight = new ImageView(getContext());
		arrowRight.setImageResource(R.drawable.arrow_right);
		arrowRight.setVisibility(GONE);
		addView(arrowRight, arrowParams);

		arrowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		arrowParams.leftMargin = 10;
		ImageView arrowLeft = new ImageView(getContext());
		arrowLeft.setImageResource(R.drawable.arrow_left);
		arrowLeft.setVisibility(GONE);
		addView(arrowLeft, arrowParams);

		arScreen.setArrows(arrowLeft, arrowRight);
	}

	public void setCarLocation(Location myLocation, Location carLocation) {
		if (arScreen != null) {
			// Clearing first keeps a single marker, so a repeated call moves the car instead of
			// adding another.
			arScreen.removeAllARViews();
			arScreen.addARView(ARViewFactory.createMarker(this.getContext(), myLocation, carLocation));
		}
	}

	public void updateDeviceLocation(Location myLocation) {
		if (arScreen != null) {
			arScreen.updateDeviceLocation(myLocation);
		}
	}

	public void startListeningToSensors() {
		arScreen.sensorManager.registerListener(arScreen, arScreen.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		arScreen.sensorManager.registerListener(arScreen, arScreen.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListeningToSensors() {
		arScreen.sensorManager.unregisterListener(arScreen, arScreen.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		arScreen.sensorManager.unregisterListener(arScreen, arScreen.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
	}

	public boolean isEmpty() {
		return arScreen.getCount() == 0;
	}

	public void stopCamera() {
		if (cameraView.getCamera() != null) {
			try {
				cameraView.getCamera().stopPreview();
			} catch (Exception e) {
				// stopPreview on an already released camera throws; that case is recorded as a
				// tracking event instead of crashing.
				PLog.trackEvent("errors", "camera", "Method called after release()");
			}
		}
	}

	public void startCamera() {
		if (cameraView.getCamera() != null)
			cameraView.getCamera().startPreview();
	}

}
