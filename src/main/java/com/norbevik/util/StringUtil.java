package com.norbevik.util;

import android.content.Context;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.data.Parking;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {

	/**
	 * Locale.US keeps '.' as the decimal separator whatever the device locale. The default format
	 * keeps at most 3 fraction digits, e.g. 13.404954 becomes "13.405" and 52.520008 becomes
	 * "52.52". expression receives latitude, then longitude, as two string arguments.
	 */
	public static String convertLocation(Location location, String expression) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		String latitude = nf.format(location.getLatitude());
		String longitude = nf.format(location.getLongitude());
		
		return String.format(expression, latitude, longitude);
	}
	
	/**
	 * Same formatting as convertLocation, reading the coordinates from parking.getLocation().
	 */
	public static String convertParkingLocation(Parking parking, String expression) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		String latitude = nf.format(parking.getLocation().latitude);
		String longitude = nf.format(parking.getLocation().longitude);
		
		return String.format(expression, latitude, longitude);
	}
		
	/**
	 * Same Locale.US, 3-fraction-digit formatting for a single value.
	 */
	public static String convertCoordinate(double coordinate) {
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		return nf.format(coordinate);
	}
	
	/**
	 * Helper method for turning a part of a TextView into a clickable link that can consume a click event. This is normally done through Linkify.
	 * @param onClickListener an OnClickListener implementation to handle click events when the link is clicked.
	 * @param textView The TextView that displays the textual content that you want to linkify.
	 * @param textToLinkifyStartCharIndex The starting char offset of the text you want to be clickable link within the full text.
	 * @param textToLinkifyEndCharIndex The ending char offset of the text you want to be clickable link within the full text.
	 */
	public static void setClickablePartOfText(View.OnClickListener onClickListener, TextView textView, int textToLinkifyStartCharIndex, int textToLinkifyEndCharIndex) {

	    // toString() drops any spans already on the text. Start is inclusive and end exclusive,
	    // and both must lie within the text or setSpan throws.
	    SpannableString stringWithLinks = new SpannableString(textView.getText().toString());

	    // Associate the OnClickListener to the span you want to be clickable, the Span indexes are the starting and ending index of the words in the string that you want to be clickable
	    stringWithLinks.setSpan(new InternalURLSpan(onClickListener), textToLinkifyStartCharIndex, textToLinkifyEndCharIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    // Replace the text of your text view with the transformed text
	    textView.setText(stringWithLinks);

	    //Turn the part of the text with the linkified/click part into an actual link
	    MovementMethod movementMethod = textView.getMovementMethod();
	    // Without a LinkMovementMethod the ClickableSpan never receives clicks. It is installed
	    // only when the TextView allows clickable links.
	    if ( (movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable() ) {
	            textView.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}

	/**
	 * Forwards a span click to a plain OnClickListener. The View passed on is the TextView holding
	 * the span.
	 */
	public static class InternalURLSpan extends ClickableSpan {

	    View.OnClickListener mListener;

	    public InternalURLSpan(View.OnClickListener onClickListener) {
	        mListener = onClickListener;
	    }

	    @Override
	    public void onClick(View textView) {
	        mListener.onClick(textView);
	    }
	}
	
	/**
	 * Determines which string resource should be used for correct
	 *  "meters" or feet output for specified number of distance.
	 *  
	 * @param context
	 * @param distance
	 * @return nominative for 1 meter, genitive for 2,3,4 meters and plural for 5,6,7... meters
	 */
	public static String getDistanceString(Context context, int distance) {
		int stringResId = R.string.distance_meters_genetiv;

		if (String.valueOf(distance).indexOf('.') > -1) {
			stringResId = (Settings.getUseMeters(context)) ? R.string.distance_meters_genetiv
					: R.string.distance_feet_genetiv;
		} else {
			// Endings follow Slavic plural rules. Ending in 1 but not 11 gives nominative (1, 21,
			// 101). Ending in 2–4 but not 12–14 gives genitive (2, 23, 104). Everything else is
			// plural (5, 11, 12, 111). A negative value such as -21 has remainder -1 and falls to
			// plural.
			if ((distance % 10 == 1) && (distance % 100 != 11)) {
				stringResId = (Settings.getUseMeters(context)) ? R.string.distance_meters_nominativ
						: R.string.distance_feet_nominativ;
			} else if (distance % 10 >= 2 && distance % 10 <= 4 && (distance % 100 < 10 || distance % 100 >= 20)) {
				stringResId = (Settings.getUseMeters(context)) ? R.string.distance_meters_genetiv
						: R.string.distance_feet_genetiv;
			} else {
				stringResId = (Settings.getUseMeters(context)) ? R.string.distance_meters_plural
						: R.string.distance_feet_plural;
			}
		}
		// distance is the format argument, so each of these strings needs an integer placeholder.
		return context.getResources().getString(stringResId, distance);
	}
}
