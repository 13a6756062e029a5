/*
 * Formats the time elapsed since a parking timestamp as a clock string.
 */
package com.norbevik.util;

import java.util.Locale;

public class ParkingTimeUtil {

	/**
	 * @return the time since parking as hours:minutes:seconds
	 */
	public static String updateTime(long parkingTime) {
		// Clamped at zero for a future timestamp; 3725 s elapsed gives 1:02:05, and hours run past
		// 24 without wrapping.
		long seconds = Math.max(0, (System.currentTimeMillis() - parkingTime) / 1000);
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
