package com.norbevik.activity;

import android.app.Activity;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.io.File;

/**
 * Shows the car photo, the file named in the "url" extra, over the whole screen.
 */
public class FullPhotoActivity extends Activity {

	String url;

	ImageView photo;

	void afterViews() {
		new AQuery(this).id(photo).image(new File(url), getResources().getDisplayMetrics().widthPixels);
	}
}
