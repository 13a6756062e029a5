package com.norbevik.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's fonts, loaded once from the assets, and small text drawing helpers.
 */
public class FontUtil {

	public static final String ROBOTO = "fonts/Roboto-Regular.ttf";
	public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
	public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
	public static final String SEGOE_PRINT_BOLD = "fonts/SegoePrint-Bold.ttf";
	private static final String JANDA = "fonts/JANDA.ttf";

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface get(Context context, String font) {
		Typeface typeface = cache.get(font);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			cache.put(font, typeface);
		}
		return typeface;
	}

	/**
	 * @return the handwriting font, or the default one where it cannot be loaded
	 */
	public static Typeface getJANDAFontIfSupport(Context context) {
		try {
			return get(context, JANDA);
		} catch (RuntimeException e) {
			PLog.e("FontUtil", "JANDA font not supported", e);
			return Typeface.DEFAULT;
		}
	}

	public static int convertDPtoPixels(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Draws the text over its shadow, one pixel down and right.
	 */
	public static void drawTextShadowed(Canvas canvas, String text, int x, int y, Paint textPaint, Paint shadowPaint) {
		canvas.drawText(text, x + 1, y + 1, shadowPaint);
		canvas.drawText(text, x, y, textPaint);
	}
}
