/*
 * A frame holding three image buttons (zoom in, zoom out and a check button) inflated from a
 * layout resource. Callers attach click handlers through the three setters, which pass them
 * straight to the buttons.
 */
package com.raldato.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.norbevik.R;

public class NavigatorBar extends FrameLayout
	{

	ImageButton zoomInButton;
	
	ImageButton zoomOutButton;
	
	ImageButton checkButton;
	
	public NavigatorBar(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		
		/* Load the layout */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root adds the layout's views as children, so the lookups below
		// find them; if an id were absent its field would stay null and the matching setter would
		// throw.
		inflater.inflate(R.layout.navigator_bar_locator, this);
		
		zoomInButton = (ImageButton)findViewById(R.id.button_zoom_in);
		zoomOutButton = (ImageButton)findViewById(R.id.button_zoom_out);
		checkButton = (ImageButton)findViewById(R.id.button_checked_navigator);
		}
	
	public void setOnZoomInClickListener(View.OnClickListener listener){
		zoomInButton.setOnClickListener(listener);
	}
	
	public void setOnZoomOutClickListener(View.OnClickListener listener){
		zoomOutButton.setOnClickListener(listener);
	}
	
	public void setOnCheckedClickListener(View.OnClickListener listener){
		checkButton.setOnClickListener(listener);
	}
}
