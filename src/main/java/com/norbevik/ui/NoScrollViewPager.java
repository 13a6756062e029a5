/*
 * Puts both touch entry points of ViewPager behind a flag that starts true, so a disabled pager
 * neither takes gestures from its children nor scrolls on its own touches.
 */
package com.norbevik.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only by code.
 */
public class NoScrollViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false leaves the touch to the child views, so page content still gets its
		// events while swiping is off.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
