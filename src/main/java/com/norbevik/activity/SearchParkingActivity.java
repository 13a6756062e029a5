/*
 * Android screen that searches for parking around the user's position, a tapped map point or a
 * geocoded text query, and draws the results as markers in a map fragment. Each search stores its
 * center in the serializable State, then getPark asks five providers in turn, sharing one
 * TapCircle among them. Each provider's list passes through addParkings, which compares it with
 * parkings held by nearby earlier circles, and the accepted items are posted to the UI thread for
 * drawing. A counter keeps the progress bar visible while provider requests are open.
 * afterViewsLoad expects the view fields and mapFragment to be assigned, since it wires the
 * listeners and starts the first search.
 */
package com.norbevik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldato.ui.layout.ActionBar;
import com.raldato.ui.layout.NavigatorBar;
import com.raldato.util.PolylineDecoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norbevik.R;
import com.norbevik.command.FoursquareGetParkingCommand;
import com.norbevik.command.GetDirectionCommand;
import com.norbevik.command.GoogleGetParkingCommand;
import com.norbevik.command.ParkWhizGetParkingCommand;
import com.norbevik.command.SFParkGetParkingCommand;
import com.norbevik.command.YelpGetParkingCommand;
import com.norbevik.data.Parking;
import com.norbevik.data.Section;
import com.norbevik.data.TapCircle;
import com.norbevik.fragment.ParkingMapFragment;
import com.norbevik.ui.ParkingInfoView;
import com.norbevik.util.LastLocationFinder;
import com.norbevik.util.LocationUtil;
import com.norbevik.util.PLog;
import com.norbevik.util.ParkerConstants;
import com.norbevik.util.Settings;
import com.norbevik.util.StringUtil;
import com.norbevik.util.UiUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchParkingActivity extends LbsActivity implements ParkingMapFragment.MapActivityCallback
{
	protected static final String TAG = SearchParkingActivity.class.getSimpleName();
	
	protected NavigatorBar navBar;
	protected ImageButton yelpLogo;
	protected ProgressBar progressBar;
	protected Location userLocation;
	protected ActionBar actionBar;
	protected ParkingInfoView parkingInfoLayout;
	/**
	 * Geocoder candidates kept between findLocation and the context menu callbacks; each menu item
	 * id is an index into this list.
	 */
	protected List<Address> listAddressForMenu;
	/**
	 * Search center plus the circles found so far; afterViewsLoad creates it when null and treats
	 * a non-null value as earlier state to restore.
	 */
	protected State state;
	protected ParkingMapFragment mapFragment;
	protected LastLocationFinder lastLocationFinder;

	
	/**
	 * Largest marker count the map fragment reported after any batch, sent to tracking once in
	 * onDestroy.
	 */
	private int maxParkingsCount = 0;
	
	/**
	 * Provider requests started but not yet finished; showProgressBar and hideProgressBar move it
	 * up and down.
	 */
	protected int pbActivationsCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstaceState)
	{
		super.onCreate(savedInstaceState);
		PLog.d(TAG, "onCreate");
		lastLocationFinder = new LastLocationFinder(this);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	@Override
	protected void onStart()
	{
		PLog.d(TAG, "onStart");
		super.onStart();
	}
	@Override
	protected void onDestroy()
	{
		PLog.d(TAG, "onDestroy");
		// Skipped when no batch ever raised the count above zero.
		if (maxParkingsCount > 0)
			PLog.trackTiming("Counts", maxParkingsCount, "Max parkings searched", "times");
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		PLog.d(TAG, "onResume");
		// Each return to the screen takes a fresh fix and zeroes the progress counter, so a count
		// left from before cannot keep the bar visible.
		userLocation = getLastBestLocation();
		if (userLocation != null)
			mapFragment.setCurrentLocation(userLocation);
		clearProgressBar();
		super.onResume();
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;

		// The hardware search key runs the same geocoding search as the keyboard action, using the
		// action bar's text.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			findLocation(actionBar.getEditText().getText().toString());
			PLog.trackEvent("SearchParkingActivity", "Search", "onHardKeySearch");
			result = false;
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	
	}
	
	void afterViewsLoad()
	{

		initViews();
		initListeners();
		registerForContextMenu(parkingInfoLayout);

		// First run creates State and searches around the user; a restored State with a center
		// moves the camera and redraws the stored circles without asking the providers again; one
		// with zero coordinates searches around the user.
		if (state == null)
		{
			state = new State();
			showParkingsAroundUser();
		} else
		{
			Location address = state.getAddress();
			if (address != null)
			{
				showLocationOnMap(address);
				showParkings();
			}
			else
				showParkingsAroundUser();
		}
	}
	
	protected void initViews()
	{
		
		parkingInfoLayout.setVisibility(View.GONE);
		actionBar.searchBarEnable();
		actionBar.setTansparence(true);
		
		// create the progress shape in the marker color
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        pgDrawable.getPaint().setColor(Settings.getMarkerColor(this));
       
        // create the clip drawable from the pg drawable
        ClipDrawable progress = new ClipDrawable(pgDrawable,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // set clip drawable as progress drawable
        progressBar.setProgressDrawable(progress);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	public void initListeners()
	{
		navBar.setOnCheckedClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showLocationOnMap(userLocation);
				PLog.trackEvent("SearchParkingActivity", "OnZoom", "Checked");
			}
		});
		
		// Cancel empties the text, drops circles, markers, panel and Yelp logo, recenters on the
		// user and zeroes the progress counter.
		actionBar.setCancelButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				actionBar.getEditText().setText("");
				cleanSearchResults();
				showLocationOnMap(userLocation);
				PLog.trackEvent("SearchParkingActivity", "Search", "cancelled");
				clearProgressBar();
			}
		});
		
		actionBar.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						boolean result = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH)
						{
							findLocation(v.getText().toString());
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							PLog.trackEvent("SearchParkingActivity",
									"Search", "Softkeypressed");
							result = true;
						}
						return result;
					}
				});
		
		navBar.setOnZoomInClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// When the map is not yet available the tap does nothing.
				GoogleMap map = mapFragment.getInitializedMap();
				if (map != null)
				{
					map.animateCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});
		navBar.setOnZoomOutClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				GoogleMap map = mapFragment.getInitializedMap();
				if (map != null)
				{
					map.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});
		yelpLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PLog.trackEvent("SearchParkingActivity", "YELP logo", "pressed");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.yelp.com"));
				startActivity(i);
			}
		});
	}

	// Methods=========================================
	protected void showParkingsAroundUser()
	{
		PLog.d(TAG, "getLocationAndUpdatePlaces");
		// No search starts when there is no recent enough fix.
		userLocation = getLastBestLocation();
		if (userLocation != null)
		{
			searchParkingByPoint(LocationUtil.locationToLatLng(userLocation));
		}

	}

	protected void showLocationOnMap(Location location)
	{
		if (location != null)
		{
			GoogleMap map = mapFragment.getInitializedMap();
			if (map != null)
			{
				map.animateCamera(
						CameraUpdateFactory.newLatLngZoom(LocationUtil.locationToLatLng(location), ParkerConstants.SHOW_LOCATION_ZOOM));
			}
			PLog.d(TAG, "show marker");
		}
	}
	
	protected void showParkings()
	{
		// Re-adds every stored circle's parkings; unlike showAndUpdateParkings it leaves
		// maxParkingsCount untouched.
		for (TapCircle tc : state.tapList)
		{
			mapFragment.addParkingList(tc.getParkingList());
		}
	}
	
	protected void showAndUpdateParkings(List<Parking> itemList)
	{
		mapFragment.addParkingList(itemList);
		if (mapFragment.getParkingCount() > maxParkingsCount)
			maxParkingsCount = mapFragment.getParkingCount();
	}

	protected void findLocation(String query)
	{
		PLog.d(TAG, "findLocation");
		List<Address> addresses;
		// A null or empty query only shows a toast. Up to five candidates are asked for: one
		// starts a search at once, several open a context menu on the info panel, none shows a
		// toast, and an IOException shows the no-internet toast.
		if ((query != null) && (!query.equals("")))
		{
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try
			{
				addresses = geocoder.getFromLocationName(query, 5);
				if (addresses.size() == 1)
				{
					Address addr = addresses.get(0);
					searchParkingByAddress(addr);
				} else if (addresses.size() > 1)
				{
					listAddressForMenu = addresses;
					parkingInfoLayout.showContextMenu();
				} else if (addresses.size() == 0)
				{
					UiUtil.showToast(this, getString(R.string.search_parking_search_empty_toast));
				}
			} catch (IOException e)
			{
				UiUtil.showToast(this, R.string.toast_no_internet);
			}
		} else
		{
			UiUtil.showToast(this, R.string.search_parking_searchtext_empty_toast);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		PLog.trackEvent("SearchParkingActivity", "Many parkings", "Showed");
		menu.setHeaderTitle(getString(R.string.search_parking_search_results_header));
		if (listAddressForMenu != null)
		{
			for (int i = 0; i < listAddressForMenu.size(); i++)
			{
				// Label is "admin area, feature name", or the feature name alone; id and order are
				// the list index so onContextItemSelected can fetch the same Address.
				String adminArea = listAddressForMenu.get(i).getAdminArea();
				String address = listAddressForMenu.get(i).getFeatureName();
				if (adminArea != null)
					address = adminArea + ", " + address;
				menu.add(0, i, i, address);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{

		Address addr = listAddressForMenu.get(item.getItemId());
		searchParkingByAddress(addr);
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Order: move the camera, store the center, clear old circles and markers, then query around
	 * the stored center. With the list cleared, the first provider's results are all kept.
	 */
	protected void searchParkingByAddress(Address address)
	{
		PLog.trackEvent("SearchParkingActivity", "SearchByAddress", "pressed");
		PLog.d(TAG, "searchParkingByAddress");
		Location loc = LocationUtil.addressToLocation(address);
		showLocationOnMap(loc);
		state.setAddress(loc);
		cleanSearchResults();
		getPark();
	}
	
	/**
	 * Used for map taps and the user's position; earlier circles are not cleared, so new results
	 * are checked against those still stored.
	 */
	protected void searchParkingByPoint(LatLng point)
	{
		PLog.trackEvent("SearchParkingActivity", "SearchByPoint", "pressed");
		PLog.d(TAG, "searchParkingByPoint");
		GoogleMap map = mapFragment.getInitializedMap();
		if (map != null)
		{
			map.animateCamera(CameraUpdateFactory.newLatLng(point));
		}
		Location loc = LocationUtil.latLngToLocation(point);
		
		PLog.d(TAG, "searchParkingByPoint " + loc.getLatitude() + " " + loc.getLongitude());
		
		state.setAddress(loc);
		getPark();
	}

	protected void cleanSearchResults()
	{
		if (state.tapList != null)
		{
			try{
				state.tapList.clear();
			}catch (NullPointerException e){}
		}
				
		mapFragment.clearAllParking();
		hideYelpLogo();
		parkingInfoLayout.hide();

	}
	
	public void hideYelpLogo()
	{
		yelpLogo.setVisibility(View.GONE);
	}

	public void showYelpLogo()
	{
		yelpLogo.setVisibility(View.VISIBLE);
	}

	/**
	 * One TapCircle per search, passed to all five provider calls so their results gather in the
	 * same circle. Yelp gets the radius divided by 1000 in integer arithmetic, e.g. 1500 becomes
	 * 1; ParkWhiz gets no radius. Nothing runs when State has no center.
	 */
	void getPark()
	{
		PLog.d(TAG, "getPark");
		PLog.incPSearchPerWeekCount(this);
		Location address = state.getAddress();

		if (address != null)
		{
			TapCircle tc = new TapCircle(address);
			getGoogleParkings(address, ParkerConstants.PARKING_RADIUS, getApplicationContext(), tc);
			getFSParkings(address, ParkerConstants.PARKING_RADIUS, getApplicationContext(), tc);
			getYelpParkings(address, (ParkerConstants.PARKING_RADIUS / 1000), getApplicationContext(), tc);
			getParkwhizParkings(address, ParkerConstants.PARKING_RADIUS, getApplicationContext(), tc);
			getSFParkings(address, ParkerConstants.PARKING_RADIUS, getApplicationContext(), tc);
			showYelpLogo();
		}
	}

	/**
	 * The counter rises before the command runs; on success it falls in the runnable posted by
	 * addItemsToParkingList, on an exception it falls here.
	 */
	void getGoogleParkings(Location location, int radius, Context context, final TapCircle tc)
	{
		showProgressBar();
		GoogleGetParkingCommand c = new GoogleGetParkingCommand(location, radius);
		try
		{
			addItemsToParkingList((List<Parking>) c.execute(context), tc);
		} catch (Exception e)
		{
			hideProgressBar();
		}
	}

	void getFSParkings(Location location, int radius, Context context, final TapCircle tc)
	{
		showProgressBar();
		FoursquareGetParkingCommand c = new FoursquareGetParkingCommand(location, radius, 50);
		try
		{
			addItemsToParkingList((List<Parking>) c.execute(context), tc);
		} catch (Exception e)
		{
			hideProgressBar();
		}
	}

	void getSFParkings(Location location, int radius, Context context, final TapCircle tc)
	{
		showProgressBar();
		SFParkGetParkingCommand c = new SFParkGetParkingCommand(location, radius);
		try
		{
			addItemsToParkingList((List<Parking>) c.execute(context), tc);
		} catch (Exception e)
		{
			hideProgressBar();
		}
	}

	void getParkwhizParkings(Location location, int radius, Context context, final TapCircle tc)
	{
		showProgressBar();
		ParkWhizGetParkingCommand c = new ParkWhizGetParkingCommand(location);
		try
		{
			addItemsToParkingList((List<Parking>) c.execute(context), tc);
		} catch (Exception e)
		{
			hideProgressBar();
		}
	}

	void getYelpParkings(Location location, int radius, Context context, final TapCircle tc)
	{
		showProgressBar();
		YelpGetParkingCommand c = new YelpGetParkingCommand(location, radius);
		try
		{
			addItemsToParkingList((List<Parking>) c.execute(context), tc);
		} catch (Exception e)
		{
			hideProgressBar();
		}
	}
	
	/**
	 * Merging runs on the calling thread; only the map update and the counter decrement are posted
	 * to the UI thread.
	 */
	protected void addItemsToParkingList(final List<Parking> newParkingsList, TapCircle tc)
	{
		PLog.d(TAG, "executing AddItemsToParkingListCommand");
		if (state.tapList != null)
		{
			final List<Parking> newItems = addParkings(newParkingsList, tc);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showAndUpdateParkings(newItems);
					hideProgressBar();
				}
			});
		}

	}
	
	/**
	 * Merges one provider's list into newTap and returns the items to draw. A new item within
	 * MIN_DISTANCE_TO_ADD_PARKING of a parking in another nearby circle is left out of the
	 * returned list; if its priority number is lower than that parking's, e.g. 1 against 3, the
	 * old one is removed from its circle and the new one stored in newTap instead.
	 */
	protected List<Parking> addParkings(List<Parking> newParkingsList, TapCircle newTap)
	{
		List<Parking> newItems = new ArrayList<Parking>();
		// With no circles yet every item is kept, and the returned list is the input list itself.
		if (state.tapList.size() == 0)
		{
			newItems = newParkingsList;
			newTap.getParkingList().addAll(newParkingsList);
		} else
		{
			for (Parking newItem : newParkingsList)
			{
				boolean tooClose = false;
				for (TapCircle oldTap : state.tapList)
				{
					// Circles equal to newTap are skipped, so results from providers of the same
					// search are not compared with each other.
					if (!newTap.equals(oldTap))
					{
						if (compareTapsLocations(newTap, oldTap))
						{
							Iterator<Parking> i = oldTap.getParkingList().iterator();
							while (i.hasNext())
							{
								Parking oldItem = i.next();
								float[] compareParkingsResult =
								{ 0, 0, 0 };
								// distanceBetween writes the distance in meters into element 0.
								Location.distanceBetween(oldItem.getLocation().latitude,
										oldItem.getLocation().longitude,
										newItem.getLocation().latitude,
										newItem.getLocation().longitude,
										compareParkingsResult);

								if (compareParkingsResult[0] <= ParkerConstants.MIN_DISTANCE_TO_ADD_PARKING)
								{
									tooClose = true;
									PLog.d(TAG, "parking " + newItem.getName() + " too close to " + oldItem.getName());
									if (newItem.getPriority() < oldItem.getPriority())
									{
										PLog.d(TAG, "but got higher priority");
										i.remove();
										if (!newTap.getParkingList().contains(newItem))
											newTap.getParkingList().add(newItem);
									}
									// Stops at the first close match in this circle; later circles
									// are still scanned.
									break;
								}
								
							}
						}
					}
				}
				if (!tooClose)
				{
					newItems.add(newItem);
					newTap.getParkingList().add(newItem);
				}
			}
		}
		if (state != null)
			state.tapList.addIfAbsent(newTap);
		PLog.d(TAG, "added " + newItems.size() + " new items of " + newParkingsList.size());
		return newItems;
	}
	
	protected boolean compareTapsLocations(TapCircle newItem, TapCircle oldItem)
	{
		float[] result =
		{ 0, 0, 0 };
		Location.distanceBetween(oldItem.getLatitude(),
				oldItem.getLongitude(),
				newItem.getLatitude(),
				newItem.getLongitude(),
				result);
		// Circles count as neighbours when their centers are at most twice PARKING_RADIUS apart,
		// the distance at which two circles of that radius touch.
		return result[0] <= ParkerConstants.PARKING_RADIUS * 2;
	}
	
	/**
	 * Nothing happens without a known user position. Both ends use the same two-argument pattern;
	 * a setting picks between a route drawn in the app and the external maps app opened with saddr
	 * and daddr parameters.
	 */
	public void searchDirectionToParking(Parking parking, Context context)
	{
		if (userLocation != null)
		{
			String endCoords = StringUtil.convertParkingLocation(parking, "%1$s,%2$s");
			String startCoords = StringUtil.convertLocation(userLocation, "%1$s,%2$s");
			
				if(Settings.getRouteByApp(this)){
					GetDirectionCommand getDirectionCommand = new GetDirectionCommand(startCoords, endCoords);
					try
					{
						// The command runs on the calling thread; on any exception the trace is
						// printed and no route is drawn.
						List<Section> direction = (List<Section>) getDirectionCommand.execute(context);
						setDirection(direction);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}else{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?saddr=".concat(startCoords).concat("&daddr=").concat(endCoords)));
						intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
						startActivity(intent);
				}
		}
	}
	
	/**
	 * Decoded points of all sections are joined in order into one path for the map fragment.
	 */
	protected void setDirection(List<Section> sectionList){
		ArrayList<LatLng> directionPoint = new ArrayList<LatLng>();
		for(Section section : sectionList){
			directionPoint.addAll(PolylineDecoder.decodePoly(section.getPolylines()));
		}
		mapFragment.setDirection(directionPoint);
	}
	
	protected void showProgressBar()
	{
		// Post-increment shows the bar only on the 0 to 1 step and pre-decrement hides it only on
		// the 1 to 0 step; five open requests hide it only after the fifth hide.
		if (pbActivationsCount++ == 0)
			progressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar()
	{
		if (--pbActivationsCount == 0)
			progressBar.setVisibility(View.GONE);
	}

	protected void clearProgressBar()
	{
		pbActivationsCount = 0;
		progressBar.setVisibility(View.GONE);
	}
	
	private Location getLastBestLocation()
	{
		// Only fixes newer than now minus MAX_EXPIRATION_TIME_FOR_CHECKIN_LOCATION qualify, using
		// the accuracy chosen in Settings.
		return lastLocationFinder.getLastBestLocation(Settings.getAccurancy(this), System.currentTimeMillis()
				- ParkerConstants.MAX_EXPIRATION_TIME_FOR_CHECKIN_LOCATION);
	}
	
	@Override
	protected void onLocationChanged(Location location)
	{
		// Updates are dropped while the fragment has no activity attached.
		if ((location != null) && (mapFragment.getActivity() != null))
		{
			mapFragment.setCurrentLocation(location);
		}
	}
	
	@Override
	public void onMarkerClick(final Parking parking, boolean isSelected)
	{
		// A deselected marker hides the info panel; a selected one fills it and sets its button
		// action.
		if (isSelected)
		{
			parkingInfoLayout.showParkingInfo(parking, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// provider 4 is Yelp: open its page instead of routing
					if (parking.getProvider() == 4)
					{
						PLog.trackEvent("SearchParkingActivity", "Link", "parking_yelp_mobile");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(parking.getLinkToYelp()));
						startActivity(i);
					} else
					{
						searchDirectionToParking(parking, getApplicationContext());
					}
				}
			});
		}
		else
		{
			parkingInfoLayout.hide();
		}
	}

	@Override
	public void 
	onMapClick(LatLng location)
	{
		searchParkingByPoint(location);
	}
	
	/**
	 * Serializable search state: the center as two Doubles and the circles found around it.
	 * CopyOnWriteArrayList lets loops iterate a snapshot while circles are added and provides
	 * addIfAbsent.
	 */
	public static class State implements Serializable
	{
		protected Double latitude = 0.0;
		protected Double longitude = 0.0;
		protected CopyOnWriteArrayList<TapCircle> tapList;
		
		public State()
		{
			tapList = new CopyOnWriteArrayList<TapCircle>();
		}
		
		public Location getAddress()
		{
			Location loc = null;
			// Zero in either coordinate counts as unset, so a point on the equator or the prime
			// meridian yields null.
			if ((latitude != 0.0) && (longitude != 0.0))
			{
				loc = new Location("");
				loc.setLatitude(latitude);
				loc.setLongitude(longitude);
			}
			return loc;
		}
		
		public void setAddress(Location loc)
		{
			// Needs a non-null location.
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
		}

	}

}
