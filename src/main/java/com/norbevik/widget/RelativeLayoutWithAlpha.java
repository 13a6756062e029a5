/*
 * Applies alpha through a zero-length AlphaAnimation that is kept after it ends, instead of the
 * view's own alpha property.
 */
package com.norbevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class RelativeLayoutWithAlpha extends RelativeLayout {

	public RelativeLayoutWithAlpha(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setAlpha(float alpha) {
		AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
	    alphaAnim.setDuration(0);
	    alphaAnim.setFillAfter(true);
	    // This replaces any animation running on the layout.
	    startAnimation(alphaAnim);
	}
}
