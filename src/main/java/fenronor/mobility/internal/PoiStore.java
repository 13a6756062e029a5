/*
 * Holds one work mode's cached POI list, the location it was fetched for, a private
 * SharedPreferences file and a loaded flag. PoiUpdater reads and writes these package-visible
 * fields directly when it persists or restores data.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PoiStore
{
	private static long key = 4946852664173692308L;
	Location location;
	List<POI> pois;
	SharedPreferences prefs;
	transient Context context;
	transient boolean loaded;
	final String fileName;
	public PoiStore(MobilityService service, String fileName)
	{
		super();
		this.location = null;
		this.pois = Collections.emptyList();
		this.loaded = false;
		this.context = service;
		this.fileName = fileName;
		// The preferences file is named from fileName plus a suffix built by decode, and is opened
		// in private mode.
		this.prefs = this.context.getSharedPreferences(this.fileName + decode("").intern(), Context.MODE_PRIVATE);
		// The immutable empty list is replaced with a mutable ArrayList.
		this.pois = new ArrayList();
	}

	/**
	 * Uses the same scheme as the DefaultConfig helper but with this class's key. It is
	 * package-visible so that PoiUpdater can build the store's file names and preference keys.
	 */
	static String decode(String string)
	{
		char[] data = CharPermuter.permuteChars(key, string.toCharArray());
		for (int i = 4; i < data.length; i++)
		{
			data[i] = (char)(data[i] ^ data[i % 4] ^ (i - 4) * key);
		}

		return new String(data, 4, data.length - 4);
	}
}
