package com.raldato.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.norbevik.util.ParkerConstants;
import com.raldato.util.math.Matrix;

/**
 * The fixed matrices of the AR projection, and the screen size it projects on. ARScreen turns a
 * point (x east, y up, z south, in metres) into camera space (x right, y up, z behind the camera)
 * with (m4 worldToAr R m3 cameraToDevice)^-1, R being the device rotation remapped to
 * (AXIS_X, AXIS_MINUS_Z).
 */
public class MatrixUtil {

	/** World space (east, north, up) to AR space (east, up, south). */
	public static Matrix worldToAr = new Matrix(new double[][] { { 1, 0, 0 }, { 0, 0, 1 }, { 0, -1, 0 } });
	/**
	 * Camera space (right, up, back) to remapped device space. Remapped to (AXIS_X, AXIS_MINUS_Z),
	 * its axes are the device's x (right), z (back, out of the screen) and -y (down).
	 */
	public static Matrix cameraToDevice = new Matrix(new double[][] { { 1, 0, 0 }, { 0, 0, 1 }, { 0, -1, 0 } });
	public static Matrix m3 = Matrix.identity(3, 3);
	public static Matrix m4 = Matrix.identity(3, 3);

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ParkerConstants.screenWidth = metrics.widthPixels;
		ParkerConstants.screenHeight = metrics.heightPixels;
	}
}
