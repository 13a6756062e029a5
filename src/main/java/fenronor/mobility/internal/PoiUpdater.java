/*
 * Keeps one WorkContext per WorkMode and fetches POIs for a mode when the device has moved far
 * enough, with exponential backoff between requests. restoreState must run first, because it fills
 * states, and the other methods cast states.get(mode) without a null check. A finished
 * PoiFetchTask calls fetchCallback, which parses the result with PoiParser, stores it in the
 * mode's PoiStore, writes it to a private file and to preferences, and then notifies
 * UpdateCallback with the newer of the two known locations.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.poi.WorkMode;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class PoiUpdater
{
	private static long seed = 5716303382900872510L;
	private static int[] key = {};
	private PoiParser parser;
	private UpdateCallback listener;
	private String baseUrl;
	private MobilityService service;
	private LogManager logger;
	private Location lastLocation;

	/**
	 * Maps each WorkMode to its WorkContext; restoreState fills it.
	 */
	final HashMap states;

	private final PoiFetchTask.ResultCallback2 fetchCallback = (data, location, context) -> {

		// A null or empty response leaves fetchState.count unchanged, so the next request still
		// waits out the backoff.
		if (data != null && !data.equals(""))
		{
			// Resetting count clears the backoff once a response arrives.
			context.fetchState.count = 0;
			List<POI> pois = parser.parsePois(data);
			logger.log(ServiceLoggingSettings.LogType.POI, decode(new int[]{}, 22).intern(), context.mode, decode(new int[]{}, 12).intern(), pois == null ? 0 : pois.size());
			PoiStore store = context.store;
			store.location = location;
			// store.pois is never left null; a null parse result is replaced with an empty list.
			if (pois != null)
			{
				store.pois = pois;
			}
			else
			{
				store.pois = Collections.emptyList();
			}

			try
			{
				// The list is written with Java serialization, then the latitude and longitude are
				// saved as floats in preferences, which loses some precision.
				try (FileOutputStream fileOut = store.context.openFileOutput(store.fileName + PoiStore.decode("").intern(), Context.MODE_PRIVATE);
						ObjectOutputStream out = new ObjectOutputStream(fileOut))
				{
					out.writeObject(store.pois);
				}
				store.prefs.edit().putFloat(PoiStore.decode("").intern(), (float)store.location.getLatitude()).commit();
				store.prefs.edit().putFloat(PoiStore.decode("").intern(), (float)store.location.getLongitude()).commit();
			}
			catch (Exception exception)
			{
				// A write failure is only logged; the in-memory store keeps the new data.
				LogManager.getInstance().log(ServiceLoggingSettings.LogType.POI, PoiStore.decode("").intern(), store.fileName, exception.getMessage());
			}

			Location newestLocation;
			// Reports whichever fix is newer by time: the last one requested or the one this fetch
			// was made for.
			if (lastLocation != null && lastLocation.getTime() > location.getTime())
			{
				newestLocation = lastLocation;
			}
			else
			{
				newestLocation = location;
			}

			listener.onUpdate(newestLocation, context.mode);
			// The task reference is cleared only after a non-empty response.
			context.fetchTask = null;
		}
		else
			logger.log(ServiceLoggingSettings.LogType.POI, decode(new int[]{}, 20).intern());
	};

	/**
	 * Reads the ints two at a time, splits them into four 16-bit chars, runs
	 * FeistelCipher.encipherBlock on them with a copy of key, and keeps the first length chars.
	 * Each int yields two chars, so data needs an even length.
	 */
	private static String decode(int[] data, int length)
	{
		char[] dec = new char[4];
		char[] res = new char[data.length << 1];
		int dw0 = 0;

		int[] sk = key.clone();
		while (dw0 < (data.length))
		{
			dec[0] = (char)(data[dw0] >>> 16);
			dec[1] = (char)(data[dw0]);
			dec[2] = (char)(data[dw0 + 1] >>> 16);
			dec[3] = (char)(data[dw0 + 1]);
			FeistelCipher.encipherBlock(dec, sk);
			res[dw0<<1] = dec[0];
			res[(dw0<<1)+1] = dec[1];
			res[(dw0<<1)+2] = dec[2];
			res[(dw0<<1)+3] = dec[3];
			dw0 += 2;
		}

		return new String(res, 0, length);
	}

	private static String decodeString(String string)
	{
		char[] data = string.toCharArray();
		// The first char masks the rest: each later char is XORed with i * first and with seed.
		char first = data[0];
		char[] result = new char[data.length - 1];
		for (int i = 1; i < data.length; i++)
		{
			result[i - 1] = (char)(data[i] ^ i * first ^ seed);
		}
		return new String(result);
	}

	public PoiUpdater(MobilityService service, String baseUrl, PoiParser parser, UpdateCallback callback)
	{
		super();
		this.logger = LogManager.getInstance();
		this.lastLocation = null;
		this.states = new HashMap<WorkMode, WorkContext>(WorkMode.values().length);
		this.service = service;
		this.baseUrl = baseUrl;
		this.parser = parser;
		this.listener = callback;
	}

	/**
	 * Cancels, with interruption, any fetch task stored for each mode.
	 */
	public final void cancelAll()
	{
		PoiFetchTask fetchTask;
		WorkMode[] values = WorkMode.values();
		int index = 0;

		while (true)
		{
			if (index >= values.length)
			{
				return;
			}

			WorkMode mode = values[index];

			fetchTask = ((WorkContext)states.get(mode)).fetchTask;

			if (fetchTask != null)
			{
				fetchTask.cancel(true);
			}

			++index;
		}
	}

	/**
	 * Returns true only when every mode's store is marked loaded.
	 */
	public final boolean isAllLoaded()
	{
		boolean allLoaded = false;
		WorkMode[] values = WorkMode.values();

		for (int i = 0; i < values.length; ++i)
		{
			if (!((WorkContext) states.get(values[i])).store.loaded)
				return allLoaded;
		}

		allLoaded = true;
		return allLoaded;
	}

	/**
	 * Returns true while backing off or once a fetch is running or started, and false when the
	 * device has not moved past the threshold.
	 */
	public final boolean requestUpdate(Location location, WorkMode mode)
	{
		lastLocation = location;
		WorkContext context = (WorkContext)states.get(mode);
		PoiDwellState state = context.fetchState;

		// Back off exponentially while earlier requests are unanswered
		int count = 0;
		if (state.count != 0)
		{
			// The wait is 15 * 2^min(count, 6) ms: for example, 30 ms after one unanswered request
			// and at most 960 ms from six onward.
			if (System.currentTimeMillis() - state.lastTime < (long)(15.0D * Math.pow(2.0D, Math.min(state.count, 6))))
				count = 1;
		}

		if (count == 0)
		{
			PoiDwellState state_ = context.fetchState;
			Location lastLocation = state_.history.location;

			// A fetch is considered only when no history location exists or the new fix lies
			// beyond the state's distance threshold.
			if (lastLocation == null ? (true) : lastLocation.distanceTo(location) > state_.threshold ? true : false)
			{
				PoiFetchTask fetchTask;
				boolean requested = true;

				fetchTask = context.fetchTask;
				// A task still running is kept and no second one starts, yet the method still
				// returns true.
				if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED)
				{
					PoiDwellState fetchState = context.fetchState;
					fetchState.lastTime = System.currentTimeMillis();
					// count grows with each request sent and goes back to 0 only when
					// fetchCallback receives data.
					fetchState.count++;
					logger.log(ServiceLoggingSettings.LogType.POI, decodeString("").intern(), location, context.store.fileName);
					(context.fetchTask = new PoiFetchTask(baseUrl, location, context, fetchCallback)).execute(new Void[0]);
				}

                return requested;
			}
			else {
				return false;
            }
		}
		else {
			return true;
        }
	}

	/**
	 * Creates each mode's WorkContext through ModeFactory, then loads the serialized POI list and
	 * the stored location if the file exists. loaded is set to true in every path: file found,
	 * file absent, or read failure.
	 */
	public final void restoreState()
	{
		WorkMode[] modes = WorkMode.values();
		WorkContext context;
		File storePath;

		for (WorkMode mode : modes) {
			context = ModeFactory.createHandler(this.service, mode);
			this.states.put(mode, context);
			PoiStore store = context.store;
			storePath = store.context.getFileStreamPath(store.fileName + PoiStore.decode("").intern());
			try {
				if (storePath.exists()) {
					FileInputStream fin = store.context.openFileInput(store.fileName + PoiStore.decode("").intern());
					ObjectInputStream ois = new ObjectInputStream(fin);
					store.pois = (List<POI>) ois.readObject();
					// The location is rebuilt from the two preference floats, and each defaults to
					// 0 if missing.
					store.location = new Location("");
					store.location.setLatitude(store.prefs.getFloat(PoiStore.decode("").intern(), 0.0F));
					store.location.setLongitude(store.prefs.getFloat(PoiStore.decode("").intern(), 0.0F));
					ois.close();
					fin.close();
					store.loaded = true;
					LogManager.getInstance().log(ServiceLoggingSettings.LogType.POI, store.fileName, PoiStore.decode("").intern());
				} else {
					store.loaded = true;
				}
			} catch (Exception exception) {
				LogManager.getInstance().log(ServiceLoggingSettings.LogType.POI, context.store.fileName, PoiStore.decode("").intern(), exception.getMessage());
				// An unreadable file is deleted, so the next restore starts from an empty store.
				if (storePath.exists())
				{
					storePath.delete();
				}

				context.store.loaded = true;
			}
		}
    }

    /**
     * Receives the newest known location and the mode whose POIs were just refreshed.
     */
    public static interface UpdateCallback
    {
        public void onUpdate(Location location, WorkMode mode);
    }
}
