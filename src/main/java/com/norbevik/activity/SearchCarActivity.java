package com.norbevik.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.GpsStatus;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.raldato.ui.layout.ActionBar;
import com.google.android.apps.iosched.util.DetachableResultReceiver;
import com.norbevik.R;
import com.norbevik.command.GetDirectionCommand;
import com.norbevik.data.Car;
import com.norbevik.data.Section;
import com.norbevik.service.HttpService;
import com.norbevik.ui.NoScrollViewPager;
import com.norbevik.ui.SearchCarArView;
import com.norbevik.ui.SearchCarMapView;
import com.norbevik.ui.SearchCarPagerAdapter;
import com.norbevik.util.FontUtil;
import com.norbevik.util.LocationUtil;
import com.norbevik.util.PLog;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.ParkingTimeUtil;
import com.norbevik.util.Settings;
import com.norbevik.util.StringUtil;
import com.norbevik.util.UiUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for finding the parked car. It offers a map page (index 0) and an AR camera page (index
 * 1), keeps a route from the device to the car, and counts the parking time up every second.
 */
public class SearchCarActivity extends LbsActivity {

	private static final String TAG = SearchCarActivity.class.getSimpleName();
	private State state;
	private SearchCarArView searchCarArView;
	private SearchCarMapView searchCarMapView;
	private NoScrollViewPager viewPager;
	private Timer timer;
	private Handler handler;
	private long parkingTime = 0;
	private ActionBar actionBar;
	private ToggleButton switchViewButton;
	private long lastLocationMilliseconds;
	private Location lastLocation;
	private SCAGPSListener gPSListener;
	private boolean isGPSFix;
	private long activityTimeOpened = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle, TAG);
		// Wall-clock start, used in onDestroy to report how long the screen was open.
		activityTimeOpened = System.currentTimeMillis();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.search_car_activity);
		// creating state of activity
		state = new State();
		state.attach(this);

		// With no saved cars, a default car is created, saved and selected as index 0. Otherwise
		// the stored selected index must be valid for the saved list.
		List<Car> cars = Settings.getSavedCars(this);
		if (cars.size() == 0) {
			Car newCar = new Car(getString(R.string.main_newcar),
					Car.giveIdPlease());
			Settings.saveCar(this, newCar);
			Settings.putSelectedCarNumber(this, 0);
			state.currentCar = newCar;
		} else {
			state.currentCar = cars.get(Settings.getSelectedCarNumber(this));
		}

		// This runs after currentCar is chosen, so a car parsed from a shared link replaces it on
		// this screen (it is saved but not selected in the settings).
		tryParseIncomingLocation(this.getIntent());
		// initialize ui
		initViews();
		handler = new Handler();
		Location carLocation = Settings.getCheckedLocation(this,
				state.currentCar.getId());

		if (carLocation == null) {
			finish();
			return;
		}
		searchCarMapView = new SearchCarMapView(this);
		searchCarArView = new SearchCarArView(this);
		initListeners();
		initViewPager();

		Location deviceLocation = (Location) this.getIntent()
				.getParcelableExtra("EXTRA_DEVICE_LOCATION");
		searchCarMapView.setCarLocation(LocationUtil
				.locationToLatLng(carLocation));

		if (deviceLocation != null) {

			updateRoute(deviceLocation);

			if (carLocation != null) {
				searchCarArView.setCarLocation(deviceLocation, carLocation);
			} else {
				PLog.d(TAG, "Car location is null");
			}
		} else {
			PLog.d(TAG, "Device location is null");
		}
		gPSListener = new SCAGPSListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		PLog.d(TAG, "onResume");
		// Added here and removed in onPause, so status updates arrive only while the screen is
		// visible.
		locationManager.addGpsStatusListener(gPSListener);// add gps status
															// listener to
															// monitor gps state
		lastLocation = getLastBestLocation();
		if (lastLocation != null) {
			searchCarMapView.setCurrentLocation(lastLocation);// move device
																// current
																// marker on map
																// on current
																// location
		}

		// Sensors run only while the AR page is shown. onPause stops them under the same
		// condition.
		if (viewPager.getCurrentItem() == 1) {// if we are on ar screen so
			// register listeners
			searchCarArView.startListeningToSensors();
		}

		initTimerUpdater();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PLog.d(TAG, "onPause");
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gPSListener);
		}
		if (viewPager.getCurrentItem() == 1) {// if we are on ar screen so
			// unregister listeners
			searchCarArView.stopListeningToSensors();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the receiver so route results that arrive after this point no longer reach this
		// activity.
		state.detach();
		if (timer != null) {
			timer.cancel();
		}
		PLog.trackTiming("Usagetime", System.currentTimeMillis()
				- activityTimeOpened, "SearchCarActivityOpened", "ms");
		super.onDestroy();
	}

	private void initViews() {
		actionBar = (ActionBar) findViewById(R.id.search_car_activity_actionbar);
		actionBar.locatorBarEnable();
		actionBar.setTansparence(true);
		actionBar.backButtonEnable(true);
		actionBar.setTitleFont(FontUtil.get(this, FontUtil.ROBOTO_LIGHT));
		actionBar.setGpsStatusFont(FontUtil.get(this, FontUtil.ROBOTO_LIGHT));

		switchViewButton = (ToggleButton) findViewById(R.id.search_car_activity_switch_view_button);
		actionBar.setFindCarTitle(Settings.getShowArFirst(this));
	}

	private void initListeners() {
		switchViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This flips the page, from map to AR or from AR to map. The item is read again
				// afterwards to learn which page is now shown.
				setARorMap(viewPager.getCurrentItem() == 0);
				int currentItem = viewPager.getCurrentItem();
				if (currentItem == 1) {
					searchCarArView.startListeningToSensors();
					actionBar.setFindCarTitle(true);
				} else {
					searchCarArView.stopListeningToSensors();
					actionBar.setFindCarTitle(false);
					switchViewButton.setChecked(false);
					searchCarMapView.showBothMarkers();
				}
			}
		});

		actionBar.setAppIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sets up the view pager with searchCarMapView and searchCarArView, which
	 * are created in onCreate method.
	 */
	private void initViewPager() {
		SearchCarPagerAdapter adapter = new SearchCarPagerAdapter(
				searchCarMapView, searchCarArView);
		viewPager = (NoScrollViewPager) findViewById(R.id.search_car_acivity_viewpager);
		viewPager.setAdapter(adapter);

		// setting selected view specified in settings
		boolean arFirst = Settings.getShowArFirst(this);
		// The page change listener is attached below, so this first selection does not reach it.
		setARorMap(arFirst);

		// Swiping is off, so only the toggle button changes the page. The listener then starts or
		// stops the camera to match.
		viewPager.setPagingEnabled(false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					searchCarArView.startCamera();
				} else {
					searchCarArView.stopCamera();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {

			}
		});
	}

	/**
	 * Setting adapter to set map or ar camera first depending on settings.
	 * 
	 * @param arFirst
	 *            True if we want to show AR first and false if we want to show
	 *            map.
	 */
	private void setARorMap(boolean arFirst) {
		if (arFirst) {
			viewPager.setCurrentItem(1);// because first is map in adapter
										// list
			switchViewButton.setChecked(true);
		} else {
			viewPager.setCurrentItem(0);// because first is map in adapter
										// list
			switchViewButton.setChecked(false);
		}
	}

	/**
	 * Initialize timer to update parking. timer Updates every seccond.
	 */
	private void initTimerUpdater() {

		parkingTime = Settings.getCheckedLocation(this, state.currentCar.getId())
				.getTime();
		// A new Timer is made on every resume because onPause cancels the old one, and a cancelled
		// Timer cannot schedule again.
		timer = new Timer();

		// Runs on the Timer thread with no initial delay, then every 1000 ms. updateTimer hands
		// the text to the UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				updateTimer(ParkingTimeUtil.updateTime(parkingTime));

			}
		}, 0, 1000);
	}

	/**
	 * Helper methods to update time. Post update to handler to run it in UI
	 * thread.
	 * 
	 * @param parkingTime
	 *            Time of parking in string format that should be updated.
	 */
	private void updateTimer(final String parkingTime) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				actionBar.setParkingTime(parkingTime);
			}
		});
	}

	/**
	 * Helper method that parses coordinates that appear in parameter intent.
	 * Parse if intent contains url in which marker is set and open in this
	 * specified location.
	 * 
	 * @param intent
	 *            Intent with incoming location.
	 */
	private void tryParseIncomingLocation(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {

			Uri uri = intent.getData();
			PLog.d(TAG, "trying to parse URI = " + uri.toString());

			String urlString = uri.toString();
			// Expects "&q=lat,long(name)", with the parenthesis either plain or encoded as %28.
			// For "...&q=48.1,17.2(Car)", lat is "48.1", longitude is "17.2" and the name is
			// "(Car)", which becomes "Car". With no parenthesis, the longitude runs to the end of
			// the string.
			int pos = uri.toString().indexOf("&q=");

			if (pos != -1) {
				int start = pos + 3;

				try {
					String orig = urlString.substring(start,
							urlString.length());
					// With no comma, latend is -1 and substring throws
					// StringIndexOutOfBoundsException, which the catch below turns into the
					// failure toast.
					int latend = orig.indexOf(',');
					String latStr = orig.substring(0, latend);
					int longend = orig.indexOf('(');
					if (longend == -1) {
						longend = orig.indexOf("%28");
						if (longend == -1) {
							longend = orig.length();
						}
					}
					double lat = Double.parseDouble(latStr);

					String longStr = orig.substring(latend + 1, longend);
					double longit = Double.parseDouble(longStr);

					String nameStr = orig.substring(longend, orig.length());
					// Decoding turns %28 and %29 into parentheses, which the next lines strip.
					nameStr = URLDecoder.decode(nameStr);
					nameStr = nameStr.replace("(", "");
					nameStr = nameStr.replace(")", "");
					PLog.d(TAG, "parsed latitude = " + lat);
					PLog.d(TAG, "parsed longitude = " + longit);

					Location location = new Location("");
					location.setLatitude(lat);
					location.setLongitude(longit);

					// The shared location is stored as a separate car with a fresh id, and
					// check-in is active for it.
					Car newCar = new Car(nameStr, Car.giveIdPlease());
					
					newCar.setSavingType(0);
					Settings.putCheckedLocation(this, location,
							newCar.getId(), 0);
					Settings.putCheckInActive(this, newCar.getId(), true);

					Settings.saveCar(this, newCar);
					state.currentCar = newCar;

					UiUtil.showToast(this,
							R.string.search_car_toast_successfull_parsing_location);
					PLog.trackEvent("SearchCarActivity", "parsed shared coordinates", "successfull"); 

				}catch (NumberFormatException | StringIndexOutOfBoundsException e) {
					UiUtil.showToast(this,
							R.string.search_car_toast_unsuccessfull_parsing_location);
					PLog.trackEvent("SearchCarActivity", " error parse shared coordinates", uri.toString()); 
				}
			} else {
				UiUtil.showToast(this,
						R.string.search_car_toast_unsuccessfull_parsing_location);
			}
		}
	}

	@Override
	protected void onLocationChanged(Location location) {// when service get
															// updated location
		if (location != null) {// shows user new position if it is not
								// empty
			lastLocationMilliseconds = SystemClock.elapsedRealtime();
			// The receive time is stamped with elapsedRealtime. SCAGPSListener compares against it
			// to decide whether the fix is still current.
			lastLocation = location;
			updateRoute(location);
			searchCarArView.updateDeviceLocation(location);
			searchCarMapView.setCurrentLocation(location);
			checkIfMarkerIsDrawn(location);
		}

	}

	/**
	 * If the AR view is still empty, the car marker is placed again using this fix and the stored
	 * car location.
	 */
	private void checkIfMarkerIsDrawn(Location deviceLocation) {
		//If marker was not succesfully rendered, try to render marker again when new location update
		if (searchCarArView.isEmpty()) {
			Location carLocation = Settings.getCheckedLocation(this,
					state.currentCar.getId());

			if (carLocation != null) {
				searchCarArView.setCarLocation(deviceLocation, carLocation);
			}
		}
	}

	private void updateRoute(Location location) {
		if (state.getAddress() == null) {
			searchDirection(location);			
		} else {
			// distanceBetween writes the distance in metres to index 0 and the bearings to indexes
			// 1 and 2.
			float[] distance = new float[] { 0, 0, 0 };
			Location.distanceBetween(location.getLatitude(),
					location.getLongitude(), state.getAddress().getLatitude(),
					state.getAddress().getLongitude(), distance);
			// A new route is requested only after the device moves more than
			// MIN_DISTANCE_TO_UPDATE_ROUTE from the origin of the last request.
			if (distance[0] > ParkerConstants.MIN_DISTANCE_TO_UPDATE_ROUTE) {//Create new route if user has been moved enough
				searchDirection(location);				
			}
		}
	}

	private void searchDirection(Location deviceLoaction) {
		// The origin is stored before the request is sent. Later fixes then measure from it and do
		// not send repeat requests.
		state.setAddress(deviceLoaction);
		String destination = StringUtil.convertLocation(
				Settings.getCheckedLocation(this, state.currentCar.getId()),
				"%1$s,%2$s");
		String origin = StringUtil.convertLocation(deviceLoaction,
				"%1$s,%2$s");

		HttpService
				.request(this, new GetDirectionCommand(origin, destination),
						state.directinonSearchReceiver, false);
	}

	private Location getLastBestLocation() {
		return getLastLocation();
	}

	/**
	 * Method handles updates from GPS chip.
	 *
	 */
	private class SCAGPSListener implements GpsStatus.Listener {//this class update gps status
																// in action bar

		@Override
		public void onGpsStatusChanged(int event) {// handle update from gps
			PLog.d(TAG, "onGpsStatusChanged");
			switch (event) {
				case GpsStatus.GPS_EVENT_STOPPED:// stop gps
					actionBar.setGPSStatus(ActionBar.GPS_STATUS_OFF);
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:// gps lock it search
													// position
					actionBar.setGPSStatus(ActionBar.GPS_STATUS_OK);
					isGPSFix = true;
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					if (lastLocation != null) {
						// A fix counts as current only if a location arrived within the last 3 s
						// when SUPPORTS_ICS is set, and within 10 s otherwise. The check runs only
						// once a location exists.
						if (ParkerConstants.SUPPORTS_ICS) {
							isGPSFix = (SystemClock.elapsedRealtime() - lastLocationMilliseconds) < 3000L;
						} else {
							isGPSFix = (SystemClock.elapsedRealtime() - lastLocationMilliseconds) < 10000L;
						}
					}

					if (isGPSFix) {
						actionBar.setGPSStatus(ActionBar.GPS_STATUS_OK);
					} else {
						actionBar.setGPSStatus(ActionBar.GPS_STATUS_CONNECTING);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Holds state of the activity.
	 */
	private static class State {
		public Car currentCar;
		private Double latitude = 0.0;
		private Double longitude = 0.0;

		public DetachableResultReceiver directinonSearchReceiver;// listening on
																	// /direction

		public State() {
			// default constructor, because object of state will be created in
			// oncreate() method
			// and we should initialize it now because we need DatachableResult
			// receiver in oncreate()
			Handler handler = new Handler();
			directinonSearchReceiver = new DetachableResultReceiver(handler);// for
																				// search

		}

		public void attach(SearchCarActivity activity) {
			// An inner receiver of this activity, so results can update its map view.
			directinonSearchReceiver.setReceiver(activity.new SearchDirectionReceiver());
		}

		public void detach() {
			directinonSearchReceiver.clearReceiver();
		}

		/**
		 * Return address that was last searched.
		 * 
		 * @return Location with address last searched. If address has never
		 *         been searched return null.
		 */
		public Location getAddress() {
			Location location = null;
			// Zero in either coordinate counts as never searched, so null is returned until
			// setAddress stores both values non-zero.
			if (latitude != 0 && longitude != 0) {
				location = new Location("");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
			}
			return location;
		}

		public void setAddress(Location loc) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
		}
	}

	/**
	 * This class listening for results return from service searching direction.
	 * 
	 * 
	 */
	private class SearchDirectionReceiver implements
			DetachableResultReceiver.Receiver {

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
				// Only STATUS_FINISHED carries the route list. Every other code is ignored.
				case HttpService.STATUS_FINISHED :
					List<Section> direction = (ArrayList<Section>) resultData.getSerializable("EXTRA_RESULT");
					searchCarMapView.setDirection(direction);
					break;
				default :
					break;
			}
		}
	}
}
