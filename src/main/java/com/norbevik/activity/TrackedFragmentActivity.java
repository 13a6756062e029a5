/*
 * FragmentActivity base that reports activity start and stop to EasyTracker when the
 * analytics_enabled boolean resource is true.
 */
package com.norbevik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.norbevik.R;

/**
 * This Activity track activities
 */
public class TrackedFragmentActivity extends FragmentActivity {
	private String TAG = "";

	/**
	 * Overload for subclasses that want to store a tag; it still calls the standard onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState, String TAG) {
		super.onCreate(savedInstanceState);
		this.TAG = TAG;
	}

	@Override
	protected void onStart() {
		// The flag is read again in onStop, so starts and stops stay paired as long as the
		// resource value does not change.
		if (this.getResources().getBoolean(R.bool.analytics_enabled)) {
			EasyTracker.getInstance().activityStart(this);
			EasyTracker.getInstance().setContext(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (this.getResources().getBoolean(R.bool.analytics_enabled)) {
			EasyTracker.getInstance().activityStop(this);
		}
		super.onStop();
	}

}
