/*
 * Fills the about screen: once its layout is set, the application name from resources and the
 * version reported by Settings go into two text views.
 */
package com.norbevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.util.Settings;

/**
 * Shows the application's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the two lookups below search the view it creates.
		setContentView(R.layout.about_activity);
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(Settings.getAppVersion(this));
	}
}
