/*
 * Custom bar that inflates its layout into itself and switches between modes by showing or hiding
 * fixed sets of child views. The modes are search, locator, main, about and purchase. Each mode
 * method resets the back behaviour through backButtonEnable, so app icon listeners set earlier are
 * replaced. The car and options popups are created only in mainBarEnable, so setCarList and
 * carListChanged require that mode to have been entered first. A back or app icon tap, when
 * enabled, returns to ParkMeActivity_.
 */
package com.raldato.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.activity.ParkMeActivity_;
import com.norbevik.data.Car;
import com.norbevik.util.FontUtil;
import com.norbevik.widget.CarsPopup;
import com.norbevik.widget.OptionsPopup;

import java.util.ArrayList;

public class ActionBar extends RelativeLayout {

	/**
	 * Codes accepted by setGPSStatus; any other value leaves the text and icon unchanged.
	 */
	public static final int GPS_STATUS_OK = 1;
	public static final int GPS_STATUS_CONNECTING = 2;
	public static final int GPS_STATUS_OFF = 3;
	
	private RelativeLayout containerLayout;
	
	private ImageButton backButton;
	private ImageButton cancelButton;
	private ImageButton shareButton;
	private ImageButton appIconButton;
	private ImageButton optionsButton;
	private ImageButton parkingButton;
	
	private TextView timerTextView;
	private TextView titleTextView;
	private TextView carNameTextView;
	private TextView parkingTimeTextView;
	private TextView gpsStatusText;

	private ImageView gpsStatusIcon;

	private EditText searchEditText;
	
	private View devider;
	
	private CarsPopup carsPopup;
	private OptionsPopup optionsPopup;
	
	/**
	 * Views are bound before the typeface is applied, because applyCustomTypeface uses the bound
	 * fields.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.action_bar, this);
		initView();
		applyCustomTypeface();
	}
	
	private void initView() {
				
		containerLayout = (RelativeLayout) findViewById(R.id.action_bar_layout);
		cancelButton = (ImageButton) findViewById(R.id.action_bar_cancel_button);
		timerTextView = (TextView) findViewById(R.id.action_bar_textview_locatortimer);
		titleTextView = (TextView) findViewById(R.id.action_bar_textview_appname);
		carNameTextView = (TextView) findViewById(R.id.action_bar_textview_carname);
		parkingTimeTextView = (TextView) findViewById(R.id.action_bar_textview_parkingtime);
		shareButton = (ImageButton) findViewById(R.id.action_bar_share_imagebutton);
		optionsButton = (ImageButton) findViewById(R.id.action_bar_menu_imagebutton);
		parkingButton = (ImageButton) findViewById(R.id.action_bar_parking_imagebutton);
		searchEditText = (EditText) findViewById(R.id.action_bar_edittext_search);
		appIconButton = (ImageButton) findViewById(R.id.action_bar_app_icon);
		gpsStatusText = (TextView) findViewById(R.id.action_bar_gpsstatus_text);
		gpsStatusIcon = (ImageView) findViewById(R.id.action_bar_gpsstatus_ic);
		backButton = (ImageButton) findViewById(R.id.action_bar_back_button);
		devider = findViewById(R.id.action_bar_devider);		
	}
	
	/**
	 * Requires mainBarEnable first, since carsPopup is created there. The car name becomes visible
	 * and clickable, and each tap opens or closes the popup.
	 */
	public void setCarList(ArrayList<Car> cars, CarsPopup.CarsPopupListener listener) {
		carsPopup.configure(carNameTextView, cars, listener);
		carNameTextView.setVisibility(View.VISIBLE);
		carNameTextView.setClickable(true);
		carNameTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carsPopup.toggle();
			}
		});
	}
	
	public void setCancelButtonListener(OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
	
	public ImageButton getShareButton() {
		return shareButton;
	}
	
	public ImageButton getParkingButton() {
		return parkingButton;
	}
	
	/**
	 * Call this after any mode method, because backButtonEnable replaces or clears the app icon
	 * listener.
	 */
	public void setAppIconClickListener(OnClickListener listener) {
		appIconButton.setOnClickListener(listener);
	}
	
	public EditText getEditText() {	
		return searchEditText;
	}
	
	public TextView getTitleText() {
		return titleTextView;
	}
	
	public void setParkingTime(String parkingTime) {
		timerTextView.setText(parkingTime);
	}
	
	/**
	 * Sets both the status text and the matching icon for one of the three GPS_STATUS codes.
	 */
	public void setGPSStatus(int status) {
		switch (status) {
		case GPS_STATUS_OK:
			gpsStatusText.setText(getContext().getString(R.string.search_car_gps_status_ok));
			gpsStatusIcon.setImageResource(R.drawable.ic_ac_gps_ok);
			break;
		case GPS_STATUS_CONNECTING:
			gpsStatusText.setText(getContext().getString(R.string.search_car_gps_status_on));
			gpsStatusIcon.setImageResource(R.drawable.ic_ac_gps_on);
			break;
		case GPS_STATUS_OFF:
			gpsStatusText.setText(getContext().getString(R.string.search_car_gps_status_off));
	    	gpsStatusIcon.setImageResource(R.drawable.ic_ac_gps_off);
			break;
		}
	}
	
	/**
	 * Only these text views get the Roboto face; the title and car name can be restyled later
	 * through setTitleFont.
	 */
	private void applyCustomTypeface() {
		Typeface tf = FontUtil.get(getContext(), FontUtil.ROBOTO);
		timerTextView.setTypeface(tf);
		titleTextView.setTypeface(tf);
		parkingTimeTextView.setTypeface(tf);
		searchEditText.setTypeface(tf);
		gpsStatusText.setTypeface(tf);
	}
	
	public void setFindCarTitle(boolean isAR) {
		if(isAR) {
			titleTextView.setText(R.string.search_car_title_ar);
		} else {
			titleTextView.setText(R.string.search_car_title_map);
		}
	}
	
	public void setTitleFont(Typeface tf) {
		titleTextView.setTypeface(tf);	
		carNameTextView.setTypeface(tf);
	}
	
	public void setTitleText(String text) {
		titleTextView.setText(text);
	}
	
	public void setCarNameText(String text) {
		carNameTextView.setText(text);
	}
	
	public void setGpsStatusFont(Typeface tf) {
		gpsStatusText.setTypeface(tf);
	}	
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the search field with back and cancel and hides every other element.
	 */
	public void searchBarEnable() {
		backButtonEnable(true);
		searchEditText.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);		
		gpsStatusText.setVisibility(View.GONE);
		gpsStatusIcon.setVisibility(View.GONE);
		devider.setVisibility(View.GONE);
		parkingTimeTextView.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		timerTextView.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		parkingButton.setVisibility(View.GONE);
		carNameTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the timer, title and GPS status and starts the status at off until setGPSStatus
	 * reports otherwise.
	 */
	public void locatorBarEnable() {
		backButtonEnable(true);
		parkingTimeTextView.setVisibility(View.VISIBLE);
		titleTextView.setVisibility(View.VISIBLE);
		timerTextView.setVisibility(View.VISIBLE);
		gpsStatusText.setVisibility(View.VISIBLE);
		gpsStatusIcon.setVisibility(View.VISIBLE);
		devider.setVisibility(View.VISIBLE);
		setGPSStatus(GPS_STATUS_OFF);
		parkingButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		carNameTextView.setVisibility(View.GONE);
    }
	
	/**
	 * The only mode without back navigation. It also inflates both popups, so each call creates
	 * new popup instances and rebinds the options button to them.
	 */
	public void mainBarEnable(String appName, Activity context) {
		backButtonEnable(false);
		appIconButton.setImageResource(R.drawable.ic_ac_appicon_noback);
		titleTextView.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		optionsButton.setVisibility(View.VISIBLE);
		parkingButton.setVisibility(View.VISIBLE);
		gpsStatusText.setVisibility(View.GONE);
		gpsStatusIcon.setVisibility(View.GONE);
		devider.setVisibility(View.GONE);
		parkingTimeTextView.setVisibility(View.GONE);
		timerTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		carsPopup = (CarsPopup) inflate(getContext(), R.layout.cars_popup, null);
		// The options popup is inflated with the Activity passed in, while the cars popup uses
		// this view's context.
		optionsPopup = (OptionsPopup) inflate(context, R.layout.options_popup, null);
		optionsPopup.configure(optionsButton, context);
		
		optionsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optionsPopup.toggle();
			}
		});
	}
	
	/**
	 * Back-enabled mode that shows only the given title text.
	 */
	public void aboutBarEnable(String text) {
		backButtonEnable(true);
		appIconButton.setImageResource(R.drawable.ic_ac_appicon_noback);
		titleTextView.setText(text);
		titleTextView.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		parkingButton.setVisibility(View.GONE);
		gpsStatusText.setVisibility(View.GONE);
		gpsStatusIcon.setVisibility(View.GONE);
		devider.setVisibility(View.GONE);
		parkingTimeTextView.setVisibility(View.GONE);
		timerTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		carNameTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Same visible set as the about bar, titled with the given name.
	 */
	public void purchaseBarEnable(String appName) {
		backButtonEnable(true);
		appIconButton.setImageResource(R.drawable.ic_ac_appicon_noback);
		titleTextView.setText(appName);
		titleTextView.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		parkingButton.setVisibility(View.GONE);
		gpsStatusIcon.setVisibility(View.GONE);
		gpsStatusText.setVisibility(View.GONE);
		devider.setVisibility(View.GONE);
		parkingTimeTextView.setVisibility(View.GONE);
		timerTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		carNameTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Writes to the same timer text view as setParkingTime.
	 */
	public void setTimerValue(String parkingTime) {
		timerTextView.setText(parkingTime);
	}
	
	/**
	 * When enabled, the back arrow and the app icon share one listener. When disabled, both
	 * listeners are cleared and the arrow becomes INVISIBLE, not GONE, so it still keeps its place
	 * in the layout.
	 */
	public void backButtonEnable(boolean value) {
		if(value) {
			OnClickListener listener = new BackButtonListener();
			backButton.setOnClickListener(listener);
			appIconButton.setOnClickListener(listener);
		} else {
			backButton.setOnClickListener(null);
			appIconButton.setOnClickListener(null);
		}
		
		backButton.setVisibility(value? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Switches the container between the transparent and the normal bar background.
	 */
	public void setTansparence(boolean value) {
		containerLayout.setBackgroundResource(value? R.drawable.actionbar_transparent_bg :R.drawable.actionbar_bg);
	}
	
	public void carListChanged() {
		carsPopup.notifyDataSetChanged();
	}
	
	private class BackButtonListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// CLEAR_TOP brings an existing ParkMeActivity_ to the front and finishes the
			// activities above it. NEW_TASK lets startActivity work when this view's context is
			// not an Activity.
			Intent i = new Intent(getContext(), ParkMeActivity_.class);		
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(i);
		}
	}
}
