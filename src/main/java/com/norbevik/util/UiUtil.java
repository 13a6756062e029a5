/*
 * Small UI helpers: short toasts from text or a string resource, and tinting a button image with
 * the highlight colour from Settings.
 */
package com.norbevik.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.Toast;

public class UiUtil {

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the drawable on the button tinted with the current car's highlight colour.
	 */
	public static void makeButtonColored(Context context, ImageButton button, int drawableRes) {
		// mutate gives this drawable its own state, so the colour filter does not spread to other
		// drawables loaded from the same resource.
		Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
		// MULTIPLY scales each channel of the image by the colour, so white areas take the colour
		// and black stays black.
		drawable.setColorFilter(Settings.getUiHighlightColor(context), PorterDuff.Mode.MULTIPLY);
		button.setImageDrawable(drawable);
	}
}
