/*
 * Keeps one POI and a float score in a private SharedPreferences file. The constructor loads both
 * values. save() writes them back, committing each edit immediately. The key and file names come
 * from decryptString, which rebuilds each string from a byte table, two seeds and per-call
 * arguments.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;

public final class PoiPreferences {

	private static byte[] data = {};
	private static int shift = 66;
	private static int seed = 849567548;
	private static int indexBase = 1865517769;
	private static int state = 0;
	private static int counter = 1;

	public PoiPreferences(MobilityService service) {
		// Any stored score is read back here; when none is stored, savedScore starts at 0.
		preferences = service.getSharedPreferences(decryptString(-1865517769, (short)103, -48, -849567468).intern(), Context.MODE_PRIVATE);
		poi = (POI) SerializationUtil.deserialize(preferences.getString(decryptString(-1865517752, (short)68, -58, -849567440).intern(), null));
		savedScore = preferences.getFloat(decryptString(-1865517745, (short)-6, -47, -849567440).intern(), 0);
	}

	/**
	 * With a null poi, only the POI entry is cleared and the stored score is kept. Otherwise the
	 * POI and the score go in separate commits, so the POI is written before the score.
	 */
	final void save() {
		//No POI: clear the stored one
		if(poi == null) {
			int next = counter + 31;
			state = next % 128;
			preferences.edit().putString(decryptString(-1865517752, (short)68, -58, -849567440).intern(), null).commit();
			return;
		}
		String serializedPoi = SerializationUtil.serialize(poi);
		preferences.edit().putString(decryptString(-1865517752, (short)68, -58, -849567440).intern(), serializedPoi).commit();
		preferences.edit().putFloat(decryptString(-1865517745, (short)-6, -47, -849567440).intern(), savedScore).commit();
	}

	/**
	 * These package-level fields are filled by the constructor and written back by save().
	 */
	POI poi = null;
	float savedScore = 0;

	private SharedPreferences preferences;

	// Decodes an obfuscated string constant from the data table
	private static String decryptString(int pos, short index, int l, int seed) {
		StringBuilder chars = new StringBuilder();
		int len = (l + shift);
		boolean lenConstant = (len == -1);
		if (lenConstant) {
			if (data != null) {
				len = (byte) (data[indexBase + pos] + shift);
			} else {
				len = (short) (((short[])null)[indexBase+pos] + shift);
			}
		}
		// A length of zero or less gives an empty string.
		if (len > 0) {
			int ref = indexBase + ((pos + len) - 2);
			ref += lenConstant ? 1 : 0;
			char _char = (char) (PoiPreferences.seed + seed);
			chars.append(_char);
			for (int k = 1; k < len; k ++) {
				int next = state + 103;
				counter = next % 128;
				if (data != null) {
					_char = (char) ((((byte) (data[ref] + index)) ) + _char);
				} else {
					_char = (char) ((((short) (((short[])null)[ref] + index)) ) + _char);
				}
				ref --;
				chars.append(_char);
			}
		}
		return chars.toString();
	}
}
