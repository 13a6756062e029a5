package com.norbevik.util;

import android.os.Build;

/**
 * Fixed values of the application, and the few screen and camera values found at run time.
 */
public class ParkerConstants {

	/** A check-in fix must be more accurate than this, in metres. */
	public static final int MAX_ACCURANCY = 50;
	/** How old a fix may be for a check-in, in ms. */
	public static final long MAX_EXPIRATION_TIME_FOR_CHECKIN_LOCATION = 2 * 60 * 1000L;
	/** The length of the trial, in ms. */
	public static final long TIME_DEMO_VERSION = 10 * 24 * 60 * 60 * 1000L;
	public static final int COUNT_WHEN_BUY_DIALOG_SHOWN = 5;
	public static final int COUNT_WHEN_RATE_BOTTOMBAR_SHOWN = 5;
	/** Parking search radius, in metres. */
	public static final int PARKING_RADIUS = 1000;
	/** Parkings of two searches closer than this, in metres, are one parking. */
	public static final int MIN_DISTANCE_TO_ADD_PARKING = 20;
	/** The route to the car is fetched again after the user has moved this far, in metres. */
	public static final float MIN_DISTANCE_TO_UPDATE_ROUTE = 50f;
	/** Padding around both markers, in dp. */
	public static final int SHOW_LOCATION_BOUNDS_PX = 50;
	public static final float SHOW_LOCATION_ZOOM = 15f;
	public static final int NOTIFICATION_VIBRATOR_LENGTH = 500;

	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= 8;
	public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
	public static final boolean SUPPORTS_ICS = Build.VERSION.SDK_INT >= 14;

	/** Where the first launch date is kept on the external storage. */
	public static final String FIRST_LAUNCH_FILE_PATH = "Android/.parker";
	public static final String FIRST_LAUNCH_FILE_NAME = "first_launch";

	/** The camera's view angles in degrees, replaced by the camera's own when it is opened. */
	public static float xCameraAngle = 55f;
	public static float yCameraAngle = 42f;
	/** Set by MatrixUtil.init. */
	public static int screenWidth;
	public static int screenHeight;
	/** The camera preview size, set by the AR view. */
	public static int previewWidth;
	public static int previewHeight;
}
