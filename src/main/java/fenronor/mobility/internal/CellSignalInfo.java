/*
 * Holds the signal strength of a registered cell in dBm and an optional cell location, and turns
 * them into one JSON array. The array holds the location's own entries, then one more object with
 * the dBm value as a string. With no location set the array is empty, so the dBm value is left out
 * as well.
 */
package fenronor.mobility.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains signal information.
 * 
 */
public final class CellSignalInfo {

	/**
	 * Set by CellSnapshotter from the first registered cell it matches, and left at 0 when no cell
	 * matches or the API level is too low.
	 */
	int dbm;

	boolean hasCellInfo;

	JsonArraySource location;

	/**
	 * Obtain a JSONArray version of this information.
	 * 
	 * @return An array of JSON objects, representing the information in this
	 *         object.
	 */
	public final JSONArray toJsonArray() {
		JSONArray cellInfo;
		if (location != null) {
			cellInfo = location.toJsonArray();
			try {
				// If a put fails, the JSONException is swallowed and the array keeps the location
				// entries without the signal object.
				JSONObject rssiObj = new JSONObject();
				rssiObj.put(decodeString(-131947147,(short) -32,-77,(byte) 109,-1788013889).intern(), decodeString(-131947145,(short) 71,-66,(byte) 44,-1788013881).intern());
				rssiObj.put(decodeString(-131947132,(short) 92,-75,(byte) -11,-1788013878).intern(), String.valueOf(dbm));
				cellInfo.put(rssiObj);
			} catch (JSONException e) {
			}
		} else {
			cellInfo = new JSONArray();
		}
		return cellInfo;
	}
	private static byte[] table = {};
	private static int decodeOffset = 80, decodeSeed = 1788013964, decodeBase = 131947147;
	/**
	 * Builds the string one char at a time: the first char comes from decodeSeed plus seed, and
	 * each later char adds a table byte (shifted by keyA and mixed with keyB) to the previous char
	 * while the index walks backwards; a computed length of zero or less gives an empty string.
	 */
	private static String decodeString(int offset,short keyA,int seedLen,byte keyB,int seed){
		StringBuilder builder = new StringBuilder();

		int length = seedLen + decodeOffset;
		// A length of -1 means the real length is read from the table.
		boolean lengthFromTable = length == -1;
		if (lengthFromTable) {
			if (table != null) {
				length = (byte) (table[decodeBase + offset] + decodeOffset);
			} else {
				length = (short) (((short[]) null)[decodeBase + offset] + decodeOffset);
			}
		}
		if (length > 0) {
			int index = offset + length - 2 + decodeBase + (lengthFromTable ? 1 : 0);
			char c = (char) (decodeSeed + seed);
			builder.append(c);
			for (int r = 1; r < length; r++) {
				if (table != null) {
					c = (char) (((byte) (table[index] + keyA) ^ keyB) + c);
				} else {
					c = (char) (((short) (((short[]) null)[index] + keyA) ^ keyB) + c);
				}
				index--;
				builder.append(c);
			}
		}
		return builder.toString();
	}

}
