/*
 * Vibrates the device once for ParkerConstants.NOTIFICATION_VIBRATOR_LENGTH milliseconds through
 * the system vibrator service.
 */
package com.norbevik.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	public static final String VIBRATE = "VIBRATE";

	public static void vibrate(Context context) {
		int length = ParkerConstants.NOTIFICATION_VIBRATOR_LENGTH;
	 	Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
	 	vibrator.vibrate(length);
	}
}
