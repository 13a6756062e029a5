package com.norbevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SearchIntentUtil {

	/**
	 * @return whether some installed activity answers the action by default
	 */
	public static boolean isDefaultIntentAvailable(Context context, String action) {
		return !context.getPackageManager()
				.queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
