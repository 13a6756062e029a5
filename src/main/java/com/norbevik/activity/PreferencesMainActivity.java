/*
 * Builds the settings screen from an XML preference resource and gives each entry a handler. The
 * colour entries open a picker that stores the chosen colour through Settings. The Bluetooth
 * entries ask to turn the adapter on and choose which bonded device marks the current car. Two
 * checkboxes copy their state into private preference files, and one of them also sends a stop or
 * start action to the mobility service. The current car is loaded in onCreate for the category
 * title and device summary, and it is read again before each device change is saved.
 */
package com.norbevik.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.google.analytics.tracking.android.EasyTracker;
import com.norbevik.R;
import com.norbevik.bluetooth.BluetoothUtil;
import com.norbevik.data.Car;
import com.norbevik.ui.dialog.ColorPickerDialog;
import com.norbevik.util.MarketDependedFunctionsFactory;
import com.norbevik.util.PLog;
import com.norbevik.util.Settings;

public class PreferencesMainActivity extends PreferenceActivity {

    private PreferenceCategory preferenceCategoryCurrentCar;
    private CheckBoxPreference preferenceBluetooth;
    private CheckBoxPreference preferenceFindMyCar;
    private Preference preferenceUiHighlightColor;
    private Preference preferenceMarkerColor;

    private Preference preferenceRate;
    private Preference preferenceTell;
    private Preference preferenceFeedback;
    private Preference preferenceAbout;
    private ListPreference preferenceBondedDevices;    
    private Preference preferenceUserName;

    /**
     * These are kept in fields so onPause can close whichever picker is open. Each stays null
     * until its entry is first clicked.
     */
    private ColorPickerDialog uiColorPickerDialog;
    private ColorPickerDialog markerColorPickerDialog;

    private Car currentCar;

    public static final String EXTRA_MAIN_ACTIVITY = "extra_main_activity";    
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car must be loaded before the category title and the device summary below read its
        // name and its device name.
        currentCar = new BluetoothUtil().getCurrentCar(this);
        addPreferencesFromResource(R.xml.preferences_main_layout);        

        preferenceCategoryCurrentCar = (PreferenceCategory) findPreference(getString(R.string.preferences_category_settings_current_car_key));
        preferenceCategoryCurrentCar.setTitle(String.format(getString(R.string.preferences_category_settings_current_car), currentCar.getName()));

        preferenceUiHighlightColor = findPreference(getString(R.string.preferences_ui_highlightcolor_key));
        preferenceUiHighlightColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
            	PLog.trackEvent(PreferencesMainActivity.class.getSimpleName(), "UIColor", "clicked");
            	// A new dialog is built on every click, so it opens at the colour stored now. The
            	// field then points at the newest dialog, which is the one onPause checks.
            	uiColorPickerDialog = uIHighlightColorPickerDialog();
                uiColorPickerDialog.show();
                return true;
            }
        });

        preferenceMarkerColor = findPreference(getString(R.string.preferences_ui_markercolor_key));
        preferenceMarkerColor.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
            	PLog.trackEvent(PreferencesMainActivity.class.getSimpleName(), "MarkerColor", "clicked");
            	markerColorPickerDialog = markerColorPickerDialog();
            	markerColorPickerDialog.show();
                return true;
            }
        });

        preferenceBluetooth = (CheckBoxPreference) findPreference(getString(R.string.preferences_wireless_bluetooth_key));
        preferenceBluetooth.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
            	// A checkbox toggles before its click listener runs, so isChecked is already the
            	// new state. Enabling is only requested when the box was just checked and the
            	// adapter is off. Request code 1 is the code that onActivityResult checks.
            	// Returning false keeps the default click handling.
            	if( preferenceBluetooth.isChecked() && !(new BluetoothUtil().getAdapter().isEnabled())){       				
		    		Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    startActivityForResult(enableBTIntent, 1);       				
            	}
                return false;
            }
        });
        
        preferenceFindMyCar = (CheckBoxPreference) findPreference(getString(R.string.preferences_automatic_find_my_car_key));
        preferenceFindMyCar.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
	    		// Whatever the checkbox now shows is written to PARKING_DATA under
	    		// parking_notification. ParkingEventReceiver reads that flag before it posts
	    		// anything.
	    		SharedPreferences prefsFenronor = getApplicationContext().getSharedPreferences("PARKING_DATA", Context.MODE_PRIVATE);
            	if( preferenceFindMyCar.isChecked())
            		prefsFenronor.edit().putBoolean("parking_notification", true).commit();
            	else
            		prefsFenronor.edit().putBoolean("parking_notification", false).commit();
                return false;
            }
        });
        
        // The listener below compares the preference key with the literal
        // "disable_parking_notification". The string resource used here must hold that same text,
        // or the listener does nothing.
        CheckBoxPreference DisableFenronorServices = (CheckBoxPreference) findPreference(getString(R.string.disable_parking_notification));
        DisableFenronorServices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
          public boolean onPreferenceChange(Preference preference, Object newValue) {
           if ("disable_parking_notification".equals(preference.getKey())) {
               // This uses a different preferences file (FENRONOR_DATA) from the parking
               // notification flag.
               SharedPreferences prefsFenronor = getApplicationContext().getSharedPreferences("FENRONOR_DATA", Context.MODE_PRIVATE);
              // A true value stores the flag and sends the stop action. Any other value stores
              // false and sends the start action. Both intents name the same service class inside
              // this app's package.
              if(Boolean.TRUE.equals(newValue)){
                prefsFenronor.edit().putBoolean("disable_parking_notification", true).commit();
                Intent serviceInt = new Intent();
                serviceInt.setAction("fenronor.pd.service.StopMobilityService");
                serviceInt.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
                startService(serviceInt);                
               } else {
                prefsFenronor.edit().putBoolean("disable_parking_notification", false).commit();
					Intent serviceIntent = new Intent();
					serviceIntent.setAction("fenronor.pd.service.MobilityService");
					serviceIntent.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
					startService(serviceIntent);           
               } 
          }
          // The change is accepted in every case, so the checkbox also saves its own state.
          return true;
         }
        });

        
        preferenceBondedDevices = (ListPreference) findPreference(getString(R.string.preferences_wireless_bluetooth_device_list_key));
        preferenceBondedDevices.setSummary(currentCar.getDeviceName());
        // Names become the visible entries and addresses become the entry values. The two arrays
        // must match in length and order so that entry i pairs a name with its address.
        preferenceBondedDevices.setEntries(new BluetoothUtil().getBondedDevicesNames(this));
        preferenceBondedDevices.setEntryValues(new BluetoothUtil().getBondedDevicesAddresses(this));
        preferenceBondedDevices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
                PLog.trackEvent(PreferencesMainActivity.class.getSimpleName(), "Bluetooth", "changed");
				// newValue is an entry value, which means a device address. The name is looked up
				// from it, and the car is saved with both.
				// The car is read again first, so that colours picked in this visit are not written back.
				currentCar = new BluetoothUtil().getCurrentCar(PreferencesMainActivity.this);
				currentCar.setDeviceAddress(newValue.toString());
				// Only the address arrives with the change. The display name is looked up from it
				// before the summary is set and the car is saved.
				currentCar.setDeviceName(new BluetoothUtil().getDeviceName(currentCar.getDeviceAddress()));
				preferenceBondedDevices.setSummary(currentCar.getDeviceName());
                Settings.saveCar(PreferencesMainActivity.this, currentCar);            
				return true;
			}
        });


        preferenceRate = findPreference(getString(R.string.preferences_other_rate_key));
        // These two listeners come from MarketDependedFunctionsFactory and are not defined in this
        // class.
        preferenceRate.setOnPreferenceClickListener(MarketDependedFunctionsFactory.getOnRatePreferenceClickListener(this));

        preferenceTell = findPreference(getString(R.string.preferences_other_tell_key));
        preferenceTell.setOnPreferenceClickListener(MarketDependedFunctionsFactory.getOnTellPreferenceClickListener(this));

        preferenceFeedback = findPreference(getString(R.string.preferences_other_feedback_key));
        preferenceFeedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PreferencesMainActivity.this, SendFeedbackActivity_.class);
                startActivity(intent);
                return true;
            }
        });

        preferenceAbout = findPreference(getString(R.string.preferences_other_about_key));
        preferenceAbout.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
            	PLog.trackEvent("PreferencesActivity", "about", "clicked");
                Intent intent = new Intent(PreferencesMainActivity.this, AboutActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	super.onActivityResult(requestCode, resultCode, data);
    	 // Code 1 is the Bluetooth enable request sent from onCreate. Once the adapter is on, the
    	 // bonded list is read again. A cancelled or failed request leaves the list unchanged.
    	 if (resultCode == Activity.RESULT_OK && requestCode == 1) {		 
	    	 preferenceBondedDevices.setEntries(new BluetoothUtil().getBondedDevicesNames(PreferencesMainActivity.this));
	    	 preferenceBondedDevices.setEntryValues(new BluetoothUtil().getBondedDevicesAddresses(PreferencesMainActivity.this));
    	}
    }    
    
    /**
     * The picker opens at the stored highlight colour. OK stores the picked colour, and cancel
     * leaves the stored value unchanged.
     */
    private ColorPickerDialog uIHighlightColorPickerDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog(PreferencesMainActivity.this, Settings.getUiHighlightColor(this),
                new ColorPickerDialog.OnColorPickerListener() {

                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        Settings.putUiHighlightColor(PreferencesMainActivity.this, color);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                        // nothing
                    }
                });
        return dialog;
    }

    /**
     * The marker picker works the same way. It opens at the stored marker colour, and only OK
     * writes a new one.
     */
    private ColorPickerDialog markerColorPickerDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog(PreferencesMainActivity.this, Settings.getMarkerColor(this),
                new ColorPickerDialog.OnColorPickerListener() {

                    @Override
                    public void onOk(ColorPickerDialog dialog, int color) {
                        Settings.putMarkerColor(PreferencesMainActivity.this, color);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                        // nothing
                    }
                });
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open pickers are closed when the screen leaves the foreground, so no dialog stays
        // attached to a paused activity.
        if (uiColorPickerDialog != null && uiColorPickerDialog.isShowing()) {
            uiColorPickerDialog.dismiss();
        }
        if (markerColorPickerDialog != null && markerColorPickerDialog.isShowing()) {
            markerColorPickerDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        // The same boolean resource guards onStop, so analytics start and stop calls are always
        // made in pairs.
        if (getResources().getBoolean(R.bool.analytics_enabled)) {
            EasyTracker.getInstance().activityStart(this);
            EasyTracker.getInstance().setContext(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics_enabled)) {
            EasyTracker.getInstance().activityStop(this);
        }
        super.onStop();
    }
}
