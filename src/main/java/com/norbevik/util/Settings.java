/*
 * Keeps the application's state in the default SharedPreferences through static methods that each
 * open the store and read or write a few keys. Writes hand their editor to saveChanges, which
 * applies or commits it and asks for a backup where supported; setViewRange alone commits
 * directly. Cars are stored as separate fields under keys prefixed with the car id, plus a JSON
 * array of known ids that getSavedCars walks to rebuild Car objects, while check-in locations and
 * flags are keyed by a car number prefix instead. Floor and color setters read every saved car,
 * change the one at the selected position and rewrite it through saveCar. Premium status is stored
 * as a UUID string derived from the device's ANDROID_ID and reads true only while it still matches
 * that value.
 */
package com.norbevik.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.preference.PreferenceManager;

import com.norbevik.R;
import com.norbevik.data.Car;
import com.norbevik.data.SalesInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saves and reads settings for the application.
 */
public class Settings {

	public static final String TAG = Settings.class.getSimpleName();

	/**
	 * Fixed keys for values shared by the whole app; the check-in and location keys further down
	 * get a car number prepended by makeLocationKey, so each car keeps its own copy.
	 */
	private static final String SP_KEY_RANGE = "SP_KEY_RANGE";
	private static final String SP_USES_COUNT = "SP_USES_COUNT";
	private static final String SP_KEY_SHOW_RATE_DIALOG = "SP_KEY_SHOW_RATE_DIALOG";
	private static final String SP_KEY_SHOW_RATE_BOTTOMBAR = "SP_KEY_SHOW_RATE_BOTTOMBAR";
	private static final String TRYING_TO_CONVERT_PURCHASES = "TRYING_TO_CONVERT_PURCHASES";

	private static final String SP_KEY_CHEKIN_ACTIVE = "SP_KEY_CHEKIN_ACTIVE";

	/**
	 * Each of these is used as a suffix: for car 1 the latitude is stored under
	 * "1SP_KEY_CHECKED_LOCATION_LAT".
	 */
	private static final String SP_KEY_CHECKED_LOCATION_LAT = "SP_KEY_CHECKED_LOCATION_LAT";
	private static final String SP_KEY_CHECKED_LOCATION_LONG = "SP_KEY_CHECKED_LOCATION_LONG";
	private static final String SP_KEY_CHECKED_LOCATION_ACCURANCY = "SP_KEY_CHECKED_LOCATION_ACCURANCY";
	private static final String SP_KEY_CHECKED_LOCATION_BEARING = "SP_KEY_CHECKED_LOCATION_BEARING";
	private static final String SP_KEY_CHECKED_LOCATION_TIME = "SP_KEY_CHECKED_LOCATION_TIME";

	private static final String SP_IS_TUTORIAL_SHOWED = "SP_IS_TUTORIAL_SHOWED";
	private static final String SP_PURCHASE_SHOWED_TODAY = "SP_PURCHASE_SHOWED_TODAY";

	private static final String GA_PREF_CHECKINS_COUNT = "GA_PREF_CHECKINS_COUNT";
	private static final String GA_PREF_CHECKINS_LAST_SENT_TIME = "GA_PREF_CHECKINS_LAST_SENT_TIME";

	private static final String GA_PREF_APPUSE_COUNT = "GA_PREF_APPUSE_COUNT";
	private static final String GA_PREF_APPUSE_LAST_SENT_TIME = "GA_PREF_APPUSE_LAST_SENT_TIME";

	private static final String GA_PREF_PSEARCH_COUNT = "GA_PREF_PSEARCH_COUNT";
	private static final String GA_PREF_PSEARCH_LAST_SENT_TIME = "GA_PREF_PSEARCH_LAST_SENT_TIME";

	private static final String AUTOMATIC_PARKING = "AUTOMATIC_PARKING";

	private static final String SP_AGPS_UPDATE_TIME = "SP_AGPS_UPDATE_TIME";

	private static final String SP_SALE_INFO_PRICE = "SP_SALE_INFO_PRICE";
	private static final String SP_SALE_INFO_URL = "SP_SALE_INFO_URL";
	private static final String SP_SALE_INFO_ISSALE = "SP_SALE_INFO_ISSALE";

	/**
	 * Every method goes through the package's default preferences file, so the fixed keys here
	 * share one namespace with the keys taken from string resources below.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Builds a Location from five per-car values, each defaulting to zero when absent; coordinates
	 * come back with float precision because putCheckedLocation stores them as floats.
	 */
	public static Location getCheckedLocation(Context context, int carNumber) {
		Location returnLocation = new Location("settings");
		SharedPreferences sp = getSharedPreferences(context);

		returnLocation.setLongitude(sp.getFloat(makeLocationKey(
				SP_KEY_CHECKED_LOCATION_LONG, carNumber), 0.0f));
		returnLocation.setLatitude(sp.getFloat(makeLocationKey(
				SP_KEY_CHECKED_LOCATION_LAT, carNumber), 0.0f));
		returnLocation.setAccuracy(sp.getFloat(makeLocationKey(
				SP_KEY_CHECKED_LOCATION_ACCURANCY, carNumber), 0.0f));

		returnLocation.setTime(sp.getLong(makeLocationKey(
				SP_KEY_CHECKED_LOCATION_TIME, carNumber), 0));

		returnLocation.setBearing(sp.getFloat(makeLocationKey(
				SP_KEY_CHECKED_LOCATION_BEARING, carNumber), 0.0f));

		// A point at latitude 0 and longitude 0 is read as no stored location, and null is returned.
		if (returnLocation.getLatitude() == 0.0
				&& returnLocation.getLongitude() == 0.0) {
			returnLocation = null;
		}

		return returnLocation;
	}

	/**
	 * With no saved cars a fixed default color is returned; otherwise the selected car number is
	 * used as a position in the getSavedCars list, so it must be below the list size or get throws
	 * IndexOutOfBoundsException.
	 */
	public static int getUiHighlightColor(Context context) {
		List<Car> cars = getSavedCars(context);

		if (cars.size() == 0) {
			return 0xff00ddff;
		}
		return cars.get(Settings.getSelectedCarNumber(context)).getUIColor();
	}

	/**
	 * Same lookup as getUiHighlightColor, with its own default used when no car is saved.
	 */
	public static int getMarkerColor(Context context) {
		List<Car> cars = getSavedCars(context);

		if (cars.size() == 0) {
			return 0xff21bcff;
		}
		return cars.get(Settings.getSelectedCarNumber(context))
				.getMarkerColor();

	}

	public static int getAccurancy(Context context) {
		return ParkerConstants.MAX_ACCURANCY;
	}

	/**
	 * Defaults to false, so a car that was never checked in reads as inactive; putCheckedLocation
	 * sets this to true.
	 */
	public static boolean getCheckInActive(Context context, int carNumber) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(makeLocationKey(SP_KEY_CHEKIN_ACTIVE, carNumber),
				false);
	}

	public static boolean getAutomaticFindMayCar(Context context) {

		SharedPreferences sharedPrefs = getSharedPreferences(context);
		return sharedPrefs
				.getBoolean(context
						.getString(R.string.preferences_automatic_find_my_car_key),
						false);
	}

	public static boolean getUseSattelite(Context context) {
		SharedPreferences sharedPrefs = getSharedPreferences(context);
		return sharedPrefs.getBoolean(context
				.getString(R.string.preferences_ui_sattelite_key), false);
	}

	public static boolean getUseMeters(Context context) {
		SharedPreferences sharedPrefs = getSharedPreferences(context);
		return sharedPrefs.getBoolean(context
				.getString(R.string.preferences_ui_units_key), false);
	}

	/**
	 * Unlike most flags here this one defaults to true when the key is absent, as does
	 * getShowArFirst.
	 */
	public static boolean getRouteByApp(Context context) {
		SharedPreferences sharedPrefs = getSharedPreferences(context);
		return sharedPrefs.getBoolean(context
				.getString(R.string.preferences_location_parkingroute_key),
				true);
	}

	public static boolean getShowArFirst(Context context) {
		SharedPreferences sharedPrefs = getSharedPreferences(context);

		return sharedPrefs.getBoolean(
				context.getString(R.string.preferences_ui_ar_key), true);
	}

	/**
	 * Defaults to 200 when setViewRange was never called.
	 */
	public static long getViewRange(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(SP_KEY_RANGE, 200L);

	}

	public static int getUsesCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(SP_USES_COUNT, 0);
	}

	public static boolean getShowRateDialog(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(SP_KEY_SHOW_RATE_DIALOG, true);
	}

	public static boolean getShowRateBottombar(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(SP_KEY_SHOW_RATE_BOTTOMBAR, true);
	}

	/**
	 * Removes every key in the shared file, including the car id list, check-in locations and
	 * premium status, not only user settings.
	 */
	public static void clear(Context context) {
		SharedPreferences sp = getSharedPreferences(context);

		SharedPreferences.Editor spe = sp.edit();
		spe.clear();
		saveChanges(context, spe);
	}

	/**
	 * Per-car fields are overwritten on every call, while the id list is extended only when this
	 * id is not already in it, so saving an existing car never duplicates its id.
	 */
	public static void saveCar(Context context, Car car) {
		SharedPreferences sp = getSharedPreferences(context);

		SharedPreferences.Editor spe = sp.edit();

		int id = car.getId();

		spe.putString(makeNameKey(id), car.getName());
		spe.putString(makeCommentKey(id), car.getComment());
		spe.putInt(makeFloorKey(id), car.getFloor());
		spe.putInt(makeSavingTypeKey(id), car.getSavingType());
		spe.putInt(makeUIColorKey(id), car.getUIColor());
		spe.putInt(makeMarkerColorKey(id), car.getMarkerColor());
		spe.putString(makeDeviceNameKey(id), car.getDeviceName());
		spe.putString(makeDeviceAddressKey(id), car.getDeviceAddress());

		// car Ids save logic
		int i = 0;
		ArrayList<Integer> ids = getCarIds(context);
		// The Integer is unboxed for the comparison, so == compares values; after the loop i
		// equals ids.size() only when no match was found.
		for (i = 0; i < ids.size(); i++) {
			if (ids.get(i) == id) {
				break;
			}
		}
		if (i >= ids.size()) {
			ids.add(id);

			// The field writes and the updated list go into the same editor, so saveChanges stores
			// them together.
			String jsonString = makeJsonString(ids);
			spe.putString("CARS_IDS_KEY", jsonString);
		}
		saveChanges(context, spe);
	}

	/**
	 * Only the id is dropped from the list; the per-car fields stay in the store, but getSavedCars
	 * no longer reads them because it walks only the listed ids.
	 */
	public static void deleteCar(Context context, Car car) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();

		int id = car.getId();
		// car Ids save logic
		int i = 0;
		ArrayList<Integer> ids = getCarIds(context);
		for (i = 0; i < ids.size(); i++) {
			if (ids.get(i) == id) {
				break;
			}
		}
		if (i < ids.size()) {
			// i is an int, so this removes by position, not by the Integer value.
			ids.remove(i);
			String jsonString = makeJsonString(ids);
			spe.putString("CARS_IDS_KEY", jsonString);
		}
		saveChanges(context, spe);
	}

	/**
	 * Produces text such as "[3,7]" for ids 3 and 7, the form getCarIds parses back.
	 */
	private static String makeJsonString(ArrayList<Integer> ids) {
		JSONArray ja = new JSONArray();
		for (int id : ids) {
			ja.put(id);
		}

		return ja.toString();
	}

	/**
	 * Reads the id list written by makeJsonString; when the key is absent or its text is not a
	 * JSON array of ints, the JSONException is caught and the ids parsed before the failure are
	 * returned, possibly none.
	 */
	private static ArrayList<Integer> getCarIds(Context context) {
		SharedPreferences sp = getSharedPreferences(context);

		String jsonString = sp.getString("CARS_IDS_KEY", "");

		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			JSONArray ja = new JSONArray(jsonString);
			for (int i = 0; i < ja.length(); i++) {
				ids.add(ja.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return ids;
	}

	/**
	 * Ids whose name key is missing are skipped, so a listed id without a stored name produces no
	 * Car; missing optional fields fall back to empty strings, zero or the same default colors
	 * used by getUiHighlightColor and getMarkerColor. The result follows the id list order, and
	 * that order is what the selected car number indexes.
	 */
	public static ArrayList<Car> getSavedCars(Context context) {
		ArrayList<Car> saveCars = new ArrayList<Car>();
		SharedPreferences sp = getSharedPreferences(context);

		ArrayList<Integer> ids = getCarIds(context);
		for (int id : ids) {
			String carName = sp.getString(makeNameKey(id), null);
			if (carName != null) {
				Car loadedCar = new Car(carName, id);
				loadedCar.setComment(sp.getString(makeCommentKey(id), ""));
				loadedCar.setFloor(sp.getInt(makeFloorKey(id), 0));
				loadedCar.setSavingType(sp.getInt(makeSavingTypeKey(id), 0));
				loadedCar.setDeviceName(sp.getString(makeDeviceNameKey(id), ""));
				loadedCar.setDeviceAddress(sp.getString(
						makeDeviceAddressKey(id), ""));
				loadedCar.setUIColor(sp.getInt(makeUIColorKey(id), 0xff00ddff));
				loadedCar.setMarkerColor(sp.getInt(makeMarkerColorKey(id),
						0xff21bcff));

				saveCars.add(loadedCar);
			}
		}

		return saveCars;
	}

	/**
	 * Per-car keys put the id first, so car 7's name is stored under "7_CAR_NAME_ID_KEY".
	 */
	private static String makeNameKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_NAME_ID_KEY");
		return sb.toString();
	}

	private static String makeCommentKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_PARKING_COMMENT_ID_KEY");
		return sb.toString();
	}

	private static String makeFloorKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_PARKING_FLOOR_ID_KEY");
		return sb.toString();
	}

	private static String makeSavingTypeKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_SAVING_TYPE");
		return sb.toString();
	}

	private static String makeUIColorKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_UI_COLOR_KEY");
		return sb.toString();
	}

	private static String makeMarkerColorKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_MARKER_COLOR_KEY");
		return sb.toString();
	}

	private static String makeDeviceNameKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("_CAR_DEVICE_NAME_ID_KEY");
		return sb.toString();
	}

	private static String makeDeviceAddressKey(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append(id).append("CAR_DEVICE_ADDRESS_ID_KEY");
		return sb.toString();
	}

	/**
	 * Stores the location for carNumber under makeLocationKey keys; latitude and longitude are
	 * narrowed to float, which keeps about seven significant digits.
	 */
	public static void putCheckedLocation(Context context, Location location,
			int carNumber, long timeSinceLastLocation) {

		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();

		spe.putFloat(makeLocationKey(SP_KEY_CHECKED_LOCATION_LAT, carNumber),
				(float) location.getLatitude());
		spe.putFloat(makeLocationKey(SP_KEY_CHECKED_LOCATION_LONG, carNumber),
				(float) location.getLongitude());
		spe.putFloat(
				makeLocationKey(SP_KEY_CHECKED_LOCATION_ACCURANCY, carNumber),
				location.getAccuracy());

		// timeSinceLastLocation is in seconds: a positive value backdates the stored time, e.g. 30
		// gives now minus 30000 ms, while zero or less stores the current time.
		if (timeSinceLastLocation > 0) {
			spe.putLong(
					makeLocationKey(SP_KEY_CHECKED_LOCATION_TIME, carNumber),
					System.currentTimeMillis() - 1000
							* timeSinceLastLocation);
		} else {
			spe.putLong(
					makeLocationKey(SP_KEY_CHECKED_LOCATION_TIME, carNumber),
					System.currentTimeMillis());
		}

		spe.putFloat(
				makeLocationKey(SP_KEY_CHECKED_LOCATION_BEARING, carNumber),
				location.getBearing());

		// Writing a location always marks the car as checked in, so getCheckInActive turns true in
		// the same save.
		spe.putBoolean(makeLocationKey(SP_KEY_CHEKIN_ACTIVE, carNumber), true);

		saveChanges(context, spe);
	}

	/**
	 * Prepends the car number with no separator: car 2 with SP_KEY_CHEKIN_ACTIVE gives
	 * "2SP_KEY_CHEKIN_ACTIVE".
	 */
	private static String makeLocationKey(String key, int carNumber) {
		StringBuilder sb = new StringBuilder();
		sb.append(carNumber).append(key);
		return sb.toString();
	}

	/**
	 * Reads all cars, changes the one at the selected position and saves it back through saveCar,
	 * which rewrites all its fields; with no saved cars or an out-of-range selection get throws.
	 * The two setters below follow the same steps.
	 */
	public static void putCurrentCarFloor(Context context, int floor) {
		Car car = Settings.getSavedCars(context).get(
				Settings.getSelectedCarNumber(context));
		car.setFloor(floor);
		saveCar(context, car);
	}

	public static void putUiHighlightColor(Context context, int color) {
		Car car = Settings.getSavedCars(context).get(
				Settings.getSelectedCarNumber(context));
		car.setUIColor(color);
		saveCar(context, car);
	}

	public static void putMarkerColor(Context context, int color) {
		Car car = Settings.getSavedCars(context).get(
				Settings.getSelectedCarNumber(context));
		car.setMarkerColor(color);
		saveCar(context, car);
	}

	public static void putAccurancy(Context context, int accurancy) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(
				context.getString(R.string.preferences_location_accurancy_key),
				accurancy);
		saveChanges(context, spe);

	}

	public static void putCheckInActive(Context context, int carNumber,
			boolean checkInActive) {

		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(makeLocationKey(SP_KEY_CHEKIN_ACTIVE, carNumber),
				checkInActive);
		saveChanges(context, spe);

	}

	public static void putShowRateDialog(Context context, boolean value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(SP_KEY_SHOW_RATE_DIALOG, value);
		saveChanges(context, spe);
	}

	public static void putShowRateBottombar(Context context, boolean value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(SP_KEY_SHOW_RATE_BOTTOMBAR, value);
		saveChanges(context, spe);
	}

	/**
	 * The count is read through getUsesCount before the editor writes the incremented value, so
	 * the first call on a fresh store writes 1.
	 */
	public static void incUsesCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		int usesCount = getUsesCount(context) + 1;
		spe.putInt(SP_USES_COUNT, usesCount);
		saveChanges(context, spe);
	}

	/**
	 * Skips saveChanges: commit writes synchronously and no backup is requested for this change.
	 */
	public static void setViewRange(Context context, long range) {

		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putLong(SP_KEY_RANGE, range).commit();
	}

	/**
	 * When ParkerConstants.SUPPORTS_GINGERBREAD is set the editor is applied, which writes to disk
	 * in the background; otherwise it is committed synchronously. The backup request is made only
	 * when ParkerConstants.SUPPORTS_FROYO is set.
	 */
	private static void saveChanges(Context context,
			SharedPreferences.Editor spe) {
		if (ParkerConstants.SUPPORTS_FROYO) {
			if (ParkerConstants.SUPPORTS_GINGERBREAD) {
				spe.apply();
			} else {
				spe.commit();
			}
			// dataChanged tells the backup service that this package's data has changed so that a
			// backup can be scheduled.
			BackupManager bm = new BackupManager(context);
			bm.dataChanged();
		} else {
			spe.commit();
		}
	}

	/**
	 * Derives the premium token from ANDROID_ID: its String hashCode fills both 64-bit halves of a
	 * UUID, so the same ANDROID_ID always yields the same string.
	 */
	private static String calcDeviceId(Context context) {

		String deviceId = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// A fixed fallback string is hashed when no ANDROID_ID is available, so such devices still
		// get a token.
		if (deviceId == null)
			deviceId = "000000";

		// The int hash is sign-extended to long for both halves, so the two halves are always
		// equal.
		UUID deviceUuid = new UUID(deviceId.hashCode(), deviceId.hashCode());
		deviceId = deviceUuid.toString();
		return deviceId;
	}

	/**
	 * Once a check finishes, the TRYING_TO_CONVERT_PURCHASES flag is set whether or not a
	 * conversion happened, so later calls do nothing. A status in the old form is rewritten
	 * through putPremiumStatus(true) before the flag is saved.
	 */
	public static void converOldPremiumStatus(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		boolean isAlreadyTryingToConvert = sp.getBoolean(
				TRYING_TO_CONVERT_PURCHASES, false);
		if (!isAlreadyTryingToConvert) {
			String premiumStatus = sp.getString(
					context.getString(R.string.preferences_premium_status), "");
			// If the stored status is non-empty but not a UUID string, UUID.fromString throws
			// IllegalArgumentException, the flag below is not written, and the check repeats on
			// the next call.
			if (isOldVersionDeviceId(context, premiumStatus)) {
				putPremiumStatus(context, true);
			}

			// Set already checked
			SharedPreferences.Editor spe = sp.edit();
			spe.putBoolean(TRYING_TO_CONVERT_PURCHASES, true);
			saveChanges(context, spe);
		}
	}

	/**
	 * Counts a status as old form when its high half equals the hash of the ANDROID_ID text but
	 * its low half does not; a status made by calcDeviceId has both halves equal to that hash and
	 * is left alone. An empty status is never old form.
	 */
	private static boolean isOldVersionDeviceId(Context context,
			String premiumStatus) {
		boolean isOldVersion = false;
		// Concatenation turns a null ANDROID_ID into the text "null", so hashCode below never sees
		// null.
		String androidId = "";
		androidId = androidId
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceId = null;
		if (premiumStatus.length() > 0) {
			deviceId = java.util.UUID.fromString(premiumStatus);
			// The int hash is widened to long before it is compared with the 64-bit half.
			if (deviceId.getMostSignificantBits() == androidId.hashCode()) {
				if (deviceId.getLeastSignificantBits() != androidId.hashCode()) {
					isOldVersion = true;
				}
			}
		}

		return isOldVersion;
	}

	/**
	 * Returns 0 when no dialog time was stored.
	 */
	public static long getPurchaseDialogLastShowingDate(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		long miliDate = sp.getLong(SP_PURCHASE_SHOWED_TODAY, 0);
		return miliDate;

	}

	/**
	 * Uses a rolling 24-hour window, not the calendar day: a time stored 23 hours ago gives true
	 * and one stored 25 hours ago gives false; a missing value (0) or a time in the future gives
	 * false.
	 */
	public static boolean getIsPurchaseDialogShowedToday(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		long miliDate = sp.getLong(SP_PURCHASE_SHOWED_TODAY, 0);
		return (miliDate < System.currentTimeMillis() && miliDate > System
				.currentTimeMillis() - 86400000L);
	}

	public static void putPurchaseDialogastShowingDate(Context context,
			long date) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong(SP_PURCHASE_SHOWED_TODAY, date);
		saveChanges(context, spe);
	}

	/**
	 * True only when the stored text equals the token calcDeviceId computes now, so an empty
	 * value, or one computed from another ANDROID_ID, reads as not premium.
	 */
	public static boolean getPremiumStatus(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		String premiumStatus = sp.getString(
				context.getString(R.string.preferences_premium_status), "");
		if (premiumStatus.length() > 0) {

			return premiumStatus.equals(calcDeviceId(context));

		}
		return false;
	}

	/**
	 * true stores the device token; false stores an empty string, which getPremiumStatus treats as
	 * not premium.
	 */
	public static void putPremiumStatus(Context context, boolean status) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();

		if (status) {
			spe.putString(
					context.getString(R.string.preferences_premium_status),
					calcDeviceId(context));
		} else {
			spe.putString(
					context.getString(R.string.preferences_premium_status), "");
		}

		saveChanges(context, spe);
	}

	/**
	 * Defaults to true, so a fresh install reads as purchases not yet checked; the key comes from
	 * the same string resource as putIsNotPurchasesChecked.
	 */
	public static boolean getIsNotPurchasesChecked(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(
				context.getString(R.string.preferences_is_first_start), true);

	}

	public static void putIsNotPurchasesChecked(Context context, boolean status) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(
				context.getString(R.string.preferences_is_first_start), status);
		saveChanges(context, spe);

	}

	public static boolean getIsTutorialShowed(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(SP_IS_TUTORIAL_SHOWED, false);
	}

	public static void putIsTutorialShowed(Context context, boolean status) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(SP_IS_TUTORIAL_SHOWED, status);
		saveChanges(context, spe);
	}

	/**
	 * Defaults to 0, the first position in the getSavedCars list, and is used as an index into
	 * that list rather than looked up among car ids.
	 */
	public static int getSelectedCarNumber(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt("selected-car-id", 0);
	}

	public static void putSelectedCarNumber(Context context, int number) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt("selected-car-id", number);
		saveChanges(context, spe);
	}

	public static boolean getBluetoothSettings(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(context
				.getString(R.string.preferences_wireless_bluetooth_key), false);
	}

	public static void putBluetoothSettings(Context context, boolean status) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(context
				.getString(R.string.preferences_wireless_bluetooth_key), status);
		saveChanges(context, spe);
	}

	/**
	 * Counters default to 0 and are stored exactly as given, so any incrementing is left to the
	 * caller.
	 */
	public static int getGACheckinsCount(Context context) {

		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(GA_PREF_CHECKINS_COUNT, 0);

	}

	public static void putGACheckinsCount(Context context, int value) {

		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(GA_PREF_CHECKINS_COUNT, value);
		saveChanges(context, spe);

	}

	/**
	 * When no time was stored the current time is returned, so a first reading looks as if data
	 * was just sent; the other GA last-send getters behave the same way.
	 */
	public static long getGACheckinLastSendTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(GA_PREF_CHECKINS_LAST_SENT_TIME,
				System.currentTimeMillis());
	}

	public static void putGACheckinLastSendTime(Context context, long value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong(GA_PREF_CHECKINS_LAST_SENT_TIME, value);
		saveChanges(context, spe);

	}

	public static int getGAAppUseCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(GA_PREF_APPUSE_COUNT, 0);

	}

	public static void putGAAppUseCount(Context context, int value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(GA_PREF_APPUSE_COUNT, value);
		saveChanges(context, spe);
	}

	public static long getGAAppUseLastSendTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(GA_PREF_APPUSE_LAST_SENT_TIME,
				System.currentTimeMillis());
	}

	public static void putGAAppUseLastSendTime(Context context, long value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong(GA_PREF_APPUSE_LAST_SENT_TIME, value);
		saveChanges(context, spe);
	}

	public static boolean getAutomaticParking(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(AUTOMATIC_PARKING, false);

	}

	public static void putAutomaticParking(Context context, boolean value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(AUTOMATIC_PARKING, value);
		saveChanges(context, spe);

	}

	public static int getGAPSearchCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(GA_PREF_PSEARCH_COUNT, 0);
	}

	public static void putGAPSearchCount(Context context, int value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putInt(GA_PREF_PSEARCH_COUNT, value);
		saveChanges(context, spe);
	}

	public static long getGAPSearchLastSendTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(GA_PREF_PSEARCH_LAST_SENT_TIME,
				System.currentTimeMillis());
	}

	public static void putGAPSearchLastSendTime(Context context, long value) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong(GA_PREF_PSEARCH_LAST_SENT_TIME, value);
		saveChanges(context, spe);
	}

	/**
	 * Any failure, including a missing package, leaves the empty result and records an error event
	 * through PLog instead of throwing.
	 */
	public static String getAppVersion(Context context) {
		String app_ver = "";
		try {
			app_ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception ee) {
			PLog.trackEvent("Errors", "Settings", "App version equals null");
		}
		return app_ver;
	}

	/**
	 * Takes the modification time of the classes.dex entry inside the installed package file and
	 * formats it with the user's date format; if the entry is missing, ze is null, getTime throws,
	 * and the catch logs and returns an empty string.
	 */
	public static String getBuildDate(Context context) {
		String buildDate = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			// The ZipEntry keeps its own copy of the entry's metadata, so getTime still works
			// after the file is closed.
			zf.close();
			long time = ze.getTime();
			Date date = new Date(time);
			DateFormat formatter = android.text.format.DateFormat
					.getDateFormat(context);
			buildDate = formatter.format(date);
		} catch (Exception ee) {
			PLog.trackEvent("Errors", "Settings", "App build date equals null");
		}
		return buildDate;
	}

	/**
	 * The three fields are written in one editor, so a later getSaleInfo sees them together.
	 */
	public static void saveSaleInfo(SalesInfo salesInfo, Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(SP_SALE_INFO_PRICE, salesInfo.getPrice());
		spe.putString(SP_SALE_INFO_URL, salesInfo.getPictureURL());
		spe.putBoolean(SP_SALE_INFO_ISSALE, salesInfo.isSale());
		saveChanges(context, spe);

	}

	/**
	 * Missing values fall back to the price string resource, an empty picture URL and no sale.
	 */
	public static SalesInfo getSaleInfo(Context context) {
		SalesInfo salesInfo = new SalesInfo();
		SharedPreferences sp = getSharedPreferences(context);
		salesInfo.setPrice(sp.getString(SP_SALE_INFO_PRICE, context
				.getString(R.string.proversion_price)));
		salesInfo.setPictureURL(sp.getString(SP_SALE_INFO_URL, ""));
		salesInfo.setSale(sp.getBoolean(SP_SALE_INFO_ISSALE, false));
		return salesInfo;
	}

	public static void putAGPSUpdateTime(Context context, long lastUpdate) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong(SP_AGPS_UPDATE_TIME, lastUpdate);
		saveChanges(context, spe);

	}

	/**
	 * Returns 0 when no update time was stored.
	 */
	public static long getAGPSUpdateTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(SP_AGPS_UPDATE_TIME, 0);
	}

}
