/*
 * Shows details of one parking place in a panel whose content depends on the parking's provider
 * code. showParkingInfo sets the name, phone button and click listener. A switch on the provider
 * then chooses the address field, the extra line (rating, check-ins or free spots), the icon and
 * the price. hide clears the click action and removes the panel. Views are looked up once after
 * inflating and keep their state between calls, so any field a case does not touch keeps its value
 * from an earlier call.
 */
package com.norbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norbevik.R;
import com.norbevik.data.Parking;
import com.norbevik.util.FontUtil;
import com.norbevik.util.PLog;

import java.math.BigDecimal;

public class ParkingInfoView extends RelativeLayout {

	private TextView parkingName;
	private TextView parkingAddress;
	private TextView parkingExtra;
	private TextView parkingPrice;
	private TextView parkingPriceAdd;

	private ImageView extraIcon;
	private LinearLayout phoneLayout;
	private ImageButton phoneButton;

	private AQuery aq;

	/**
	 * Inflating into this view comes first because initView looks up the children it adds, and the
	 * typeface step needs those fields set.
	 */
	public ParkingInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.parking_info_view, this);
		initView();
		applyCustomTypeface();
		aq = new AQuery(this);
	}

	private void initView() {
		parkingName = (TextView) findViewById(R.id.parking_info_name_textview);
		parkingAddress = (TextView) findViewById(R.id.parking_info_address_textview);
		parkingExtra = (TextView) findViewById(R.id.parking_info_extra_textview);
		parkingPrice = (TextView) findViewById(R.id.parking_info_price_textview);
		parkingPriceAdd = (TextView) findViewById(R.id.parking_info_priceadditional_textview);
		extraIcon = (ImageView) findViewById(R.id.parking_info_extra_icon);

		phoneLayout = (LinearLayout) findViewById(R.id.parking_info_phone_layout);
		phoneButton = (ImageButton) findViewById(R.id.parking_info_phone_button);

	}

	public void showParkingInfo(final Parking parking, OnClickListener onLayoutClickListener) {
		// Cases 0 and 4 can make this line INVISIBLE, so it is made visible again before each
		// fill.
		parkingExtra.setVisibility(VISIBLE);
		if (parking.getName() != null && !parking.getName().equals("")) {
			parkingName.setVisibility(VISIBLE);
			parkingName.setText(parking.getName());
		} else {
			parkingName.setVisibility(GONE);
		}

		this.setOnClickListener(onLayoutClickListener);

		checkPhone(parking);

		// A provider code outside 0 to 4 matches no case, leaving the address, extra line, icon
		// and price as an earlier call left them.
		switch (parking.getProvider()) {
		case 0:
			PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "from Google");
			parkingAddress.setText(parking.getVicinity());
			extraIcon.setVisibility(VISIBLE);
			extraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_ext_stars));
			// A NaN rating means none is known; the extra line and icon are then hidden with
			// INVISIBLE, which keeps their space in the layout.
			if (!Double.isNaN(parking.getRating())) {
				parkingExtra.setText(String.format(getContext().getString(R.string.search_parking_rating), parking.getRating()));
				parkingExtra.setTextColor(getResources().getColor(R.color.yellow_text));
			} else {
				parkingExtra.setVisibility(View.INVISIBLE);
				extraIcon.setVisibility(View.INVISIBLE);
			}
			parkingPrice.setVisibility(View.GONE);
			parkingPriceAdd.setVisibility(View.GONE);
			break;
		case 1:
			PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "from 4sq");
			parkingAddress.setText(parking.getVicinity());
			extraIcon.setVisibility(VISIBLE);
			extraIcon.setImageResource(R.drawable.ic_map_ext_checkins);
			parkingExtra.setText(String.format(getContext().getString(R.string.search_parking_checkins), parking.getCheckins()));
			parkingExtra.setTextColor(getResources().getColor(R.color.blue_text));
			parkingPrice.setVisibility(View.GONE);
			parkingPriceAdd.setVisibility(View.GONE);
			break;
		case 2:
			PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "from whiz");
			parkingAddress.setText(parking.getAddress());
			extraIcon.setVisibility(GONE);
			parkingExtra.setText(String.format(getContext().getString(R.string.search_parking_availablespots),
					parking.getAvailableSpots()));
			parkingExtra.setTextColor(getResources().getColor(R.color.yyellow_text));

			parkingPrice.setVisibility(VISIBLE);
			parkingPriceAdd.setVisibility(VISIBLE);

			// Going through Double.toString avoids the long binary expansion that new
			// BigDecimal(double) would give. ROUND_DOWN then truncates, so 4.999 shows as 4.99 and
			// 4.5 as 4.50.
			BigDecimal bd = new BigDecimal(Double.toString(parking.getPrice()));
			bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
			parkingPrice.setText(String.format(getContext().getString(R.string.search_parking_price), bd));
			parkingPriceAdd.setText(R.string.search_parking_price_per_spot);

			break;
		case 3:
			PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "from sfp");
			parkingAddress.setText(parking.getVicinity());
			extraIcon.setVisibility(GONE);
			parkingExtra.setText(String.format(getContext().getString(R.string.search_parking_availablespots),
					parking.getAvailableSpots()));
			parkingExtra.setTextColor(getResources().getColor(R.color.yyellow_text));
			// Price is optional for this provider. Without it, the price and its suffix are
			// removed; otherwise it is truncated to two decimals and labelled per hour rather than
			// per spot.
			if (parking.getPrice() != null) {
				parkingPrice.setVisibility(VISIBLE);
				parkingPriceAdd.setVisibility(VISIBLE);
				BigDecimal bd1 = new BigDecimal(Double.toString(parking.getPrice()));
				bd1 = bd1.setScale(2, BigDecimal.ROUND_DOWN);
				parkingPrice.setText(String.format(getContext().getString(R.string.search_parking_price), bd1));
				parkingPriceAdd.setText(R.string.search_parking_price_per_hour);
			} else {
				parkingPrice.setVisibility(GONE);
				parkingPriceAdd.setVisibility(GONE);
			}

			break;
		case 4:
			PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "from yelp");
			parkingAddress.setText(parking.getAddress());
			extraIcon.setVisibility(VISIBLE);
			// The icon is loaded from the parking's rating image through AQuery instead of a
			// bundled drawable.
			aq.id(R.id.parking_info_extra_icon).image(parking.getRatingImage());
			if (!Double.isNaN(parking.getRating())) {
				parkingExtra.setText(String.format(getContext().getString(R.string.search_parking_rating_yelp), parking.getRating(),
						parking.getCheckins()));
				parkingExtra.setTextColor(getResources().getColor(R.color.white));
			} else {
				parkingExtra.setVisibility(View.INVISIBLE);
				extraIcon.setVisibility(View.INVISIBLE);
			}

			parkingPrice.setVisibility(View.GONE);
			parkingPriceAdd.setVisibility(View.GONE);
			break;
		}

		// The panel may have been hidden by hide, so it is shown again after filling.
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty phone hides the call row; otherwise the button gets a listener bound to this
	 * parking.
	 */
	private void checkPhone(final Parking parking) {
		if (parking.getPhone() != null && !parking.getPhone().equals("")) {
			phoneLayout.setVisibility(VISIBLE);
			phoneButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PLog.trackEvent("SearchParkingActivity", "ParkingInfo View", "call pressed");
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parking.getPhone()));
					getContext().startActivity(intent);
				}
			});

		} else {
			phoneLayout.setVisibility(GONE);
		}

	}

	public void hide() {
		// Swapping in a listener that does nothing drops the one from the last showParkingInfo
		// call, so the previous parking's action cannot fire.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		this.setVisibility(View.GONE);
	}

	/**
	 * The price suffix view is left out and keeps its layout typeface.
	 */
	private void applyCustomTypeface() {
		Typeface typeface = FontUtil.get(getContext(), FontUtil.ROBOTO);
		parkingName.setTypeface(typeface);
		parkingAddress.setTypeface(typeface);
		parkingExtra.setTypeface(typeface);
		parkingPrice.setTypeface(typeface);
	}

}
