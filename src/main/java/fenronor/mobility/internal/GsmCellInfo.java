package fenronor.mobility.internal;

import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific hierarchy for GSM module. A cell is described by cell ID and location
 * area code (LAC). It is uniquely identified by (PLMN, LAC, cell ID).
 * 
 */
public final class GsmCellInfo implements JsonArraySource {

	private int cellId;
	private int locationAreaCode;

	public GsmCellInfo(GsmCellLocation loc) {
		cellId = loc.getCid();
		locationAreaCode = loc.getLac();
	}

	@Override
	public final JSONArray toJsonArray() {
		JSONArray json = new JSONArray();
		JSONObject entry = null;
		try {
			entry = new JSONObject();
			entry.put(decode("").intern(), decode("").intern());
			entry.put(decode("").intern(), String.valueOf(cellId));
			json.put(entry);
			entry = new JSONObject();
			entry.put(decode("").intern(), decode("").intern());
			entry.put(decode("").intern(), String.valueOf(locationAreaCode));
			json.put(entry);
		} catch (JSONException e) {
		}
		return json;
	}
	private static long cipherKey = 1891549663236035043L;
	private static String decode(String in) {
		char[] array = in.toCharArray();
		array = CharPermuter.permuteChars(cipherKey, array);
		for (int i = 4; i < array.length; i++) {
			array[i] ^= array[i % 4];
			array[i] ^= cipherKey * (i - 4);
		}
		return new String(array, 4, array.length - 4);
	}
}
