/*
 * Builds a colour-picking dialog in code: a preview strip, a row of eight fixed swatches and
 * Cancel and OK buttons, stacked vertically. The chosen colour is held in one field, which starts
 * at the initial colour and is overwritten by each swatch click, which also repaints the preview.
 * OK hands that field to onOk and dismisses; Cancel, the back key and any other cancel reach
 * onCancel through the dialog's cancel listener.
 */
package com.norbevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Picks a colour from a row of swatches; OK hands it to the listener, cancel or back does not.
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * ARGB values, each with alpha 0xff, so swatches and preview are opaque.
	 */
	private static final int[] COLORS = { 0xff00ddff, 0xff21bcff, 0xff99cc00, 0xffffbb33, 0xffff4444,
			0xffaa66cc, 0xffffffff, 0xff333333 };

	public interface OnColorPickerListener {
		void onOk(ColorPickerDialog dialog, int color);

		void onCancel(ColorPickerDialog dialog);
	}

	private int color;

	public ColorPickerDialog(Context context, int initialColor, final OnColorPickerListener listener) {
		super(context);
		color = initialColor;
		final View preview = new View(context);
		preview.setBackgroundColor(color);
		LinearLayout swatches = new LinearLayout(context);
		for (final int swatchColor : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(swatchColor);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the field changes here; the listener hears of the pick only on OK, so a
					// pick followed by cancel leaves the caller's colour as it was.
					color = swatchColor;
					preview.setBackgroundColor(color);
				}
			});
			// Width 0 with weight 1 shares the row equally among the swatches; 96 is the height in
			// pixels.
			swatches.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1));
		}
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOk(ColorPickerDialog.this, color);
				// dismiss, unlike cancel, does not fire the cancel listener, so OK never also
				// reports onCancel.
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the OnCancelListener set below, the same path as the back key, so
				// onCancel is sent from one place.
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel(ColorPickerDialog.this);
			}
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		content.addView(swatches);
		content.addView(buttons);
		setContentView(content);
	}
}
