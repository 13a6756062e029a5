/*
 * Map view that detects a double tap while intercepting touches and zooms in around the tapped
 * point. The event is still passed on to the normal map handling.
 */
package com.raldato.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class ClickableMapView extends MapView {
	private static final String TAG = ClickableMapView.class.getSimpleName();
	
	private long lastTouchTime = -1;

	public ClickableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			long thisTime = System.currentTimeMillis();
			// Two touches within 250 ms count as a double tap and zoom in
			if (thisTime - lastTouchTime < 250) {
				getController().zoomInFixing((int)ev.getX(), (int)ev.getY());
				// Resetting to -1 makes a third quick tap start a new pair instead of zooming
				// again.
				lastTouchTime = -1;
			} else {
				lastTouchTime = thisTime;
			}		
		}
		return super.onInterceptTouchEvent(ev);
	}
}
