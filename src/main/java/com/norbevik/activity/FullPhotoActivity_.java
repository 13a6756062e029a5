/*
 * Starts FullPhotoActivity in a fixed order: onCreate reads the url extra, then sets the layout,
 * and setting the layout binds the photo view and runs afterViews, which loads the file into that
 * view.
 */
package com.norbevik.activity;

import android.os.Bundle;
import android.view.View;

import com.norbevik.R;

/**
 * Injects the "url" extra, sets the layout and binds the photo view, then runs afterViews.
 */
public final class FullPhotoActivity_ extends FullPhotoActivity
{

    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and the layout, so url is filled by the time setContentView
        // leads on to afterViews.
        injectExtras_();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_photo_activity);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no "url" key, url keeps the value it had, which is null on a new
        // instance.
        if (extras_!= null && extras_.containsKey("url")) {
            url = extras_.getString("url");
        }
    }

    private void afterSetContentView_() {
        // Bound before afterViews because afterViews reads photo.
        this.photo = ((android.widget.ImageView) findViewById(R.id.full_photo_image));
        afterViews();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

}
