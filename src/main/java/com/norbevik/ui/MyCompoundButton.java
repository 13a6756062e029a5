package com.norbevik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The check-in button: a button that stays checked, drawn by its button drawable.
 */
public class MyCompoundButton extends CompoundButton {

	public MyCompoundButton(Context context) {
		super(context);
	}

	public MyCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
