/*
 * Shows an image and a caption whose string resource takes the sale price from Settings as a
 * format argument. When drawn, all children are rotated by a set angle around the view's center.
 */
package com.norbevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.util.FontUtil;
import com.norbevik.util.Settings;

public class PurchaseView extends LinearLayout {

	private ImageView image;
	private TextView text;
	private float angle;
	
	public PurchaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.purchase_view, this);
		image = (ImageView)findViewById(R.id.purchase_image);
		text = (TextView)findViewById(R.id.purchase_text);
		text.setTypeface(FontUtil.get(getContext(), FontUtil.SEGOE_PRINT_BOLD));
	}

	/**
	 * resId must accept the price as its format argument. The angle is in degrees and is read on
	 * the next dispatchDraw.
	 */
	public void setInfo(int resId, int imgId, float angle) {
		image.setImageResource(imgId);
		text.setText(getContext().getString(resId, Settings.getSaleInfo(getContext()).getPrice()));
		this.angle = angle;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore keep the rotation and draw filter on children only, not on later
		// drawing.
		canvas.save();
        canvas.rotate(angle, getWidth()/2, getHeight()/2);
        // Adds anti-aliasing to the paints used for the children, smoothing the rotated edges.
        canvas.setDrawFilter(
    	    	new PaintFlagsDrawFilter(Paint.HINTING_ON, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
        canvas.restore();
	}
}
