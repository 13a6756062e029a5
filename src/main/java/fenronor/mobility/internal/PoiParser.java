/*
 * Turns a JSON text into a list of POI objects: parsePois walks one array of entries, reads the
 * scalar fields of each entry, and hands the nested point object and vertex array to parsePoint
 * and parsePolygon. Every key name comes from decode, which builds strings from keyTable at fixed
 * offsets and lengths. Parsing is all-or-nothing: a missing or mistyped field in any entry
 * discards everything read so far.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;
import fenronor.pd.service.api.poi.POI;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiParser
{
	public PoiParser()
	{
	}

	public static List<POI> parsePois(String poiJson)
	{
		List<POI> parsedPois;
		do {
			// Null or empty input returns null, while malformed JSON returns an empty list, so
			// callers receive two different kinds of empty result.
			if (TextUtils.isEmpty(poiJson))
			{
				parsedPois = null;
				break;
			}
			try
			{
				parsedPois = new ArrayList<POI>();
				JSONObject jsonObject = new JSONObject(poiJson);
				JSONArray poiArray = jsonObject.getJSONArray(decode(0, '\0', 9).intern());
				// Each getLong, getString and getInt call throws JSONException when its key is
				// absent or has the wrong type, which ends the whole loop.
				for (int i = 0; i < poiArray.length(); i++)
				{
					long id = poiArray.getJSONObject(i).getLong(decode(9, '\u3b28', 2).intern());
					String displayName = poiArray.getJSONObject(i).getString(decode(11, '\0', 4).intern());
					String mall_name = poiArray.getJSONObject(i).getString(decode(15, '\0', 4).intern());
					String logoUrl = poiArray.getJSONObject(i).getString(decode(19, '\0', 4).intern());
					Point location = parsePoint(poiArray.getJSONObject(i).getJSONObject(decode(23, '\0', 6).intern()));
					Polygon polygon = parsePolygon(poiArray.getJSONObject(i).getJSONArray(decode(29, '\0', 4).intern()));
					int powerclass = poiArray.getJSONObject(i).getInt(decode(33, '\udfe4', 8).intern());
					// The flag is true only when the stored integer is exactly 1, so 0, 2 or -1
					// all count as disabled.
					boolean enable = poiArray.getJSONObject(i).getInt(decode(41, '\0', 7).intern()) == 1;
					String rule = poiArray.getJSONObject(i).getString(decode(48, '\uff95', 3).intern());
					String address = poiArray.getJSONObject(i).getString(decode(51, '\0', 5).intern());
					parsedPois.add(new POI(id, displayName, mall_name, logoUrl, rule, address, polygon, location, enable, powerclass));
				}
			}
			catch (JSONException e)
			{
				// Entries already added are dropped, and the result is the shared immutable empty
				// list, so callers must not add to it.
				LogManager.getInstance().log(ServiceLoggingSettings.LogType.POI, decode(56, '\0', 20).intern());
				parsedPois = Collections.emptyList();
				break;
			}
		}while (false);
		return parsedPois;
	}

	private static Point parsePoint(JSONObject jPoint) throws JSONException
	{
		// The two doubles are read in order and passed as the first and second Point coordinates.
		return new Point(jPoint.getDouble(decode(76, '\0', 3).intern()), jPoint.getDouble(decode(79, '\0', 4).intern()));
	}

	private static Polygon parsePolygon(JSONArray jVertices) throws JSONException
	{
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < jVertices.length(); i++)
		{
			points.add(parsePoint(jVertices.getJSONObject(i)));
		}
		// Adds every parsed vertex in array order and then closes the ring, so the JSON does not
		// need to repeat the first vertex at the end.
		return Polygon.Builder().addVerticesArray(points).close().build();
	}

	private static char[] keyTable = new char[]{};
	private static long key = -1942501016898238158L;

	/**
	 * Each output char is keyTable[offset + i] XOR i * key XOR mask, truncated to 16 bits; offset
	 * + length must stay within keyTable.
	 */
	private static String decode(int offset, char mask, int length)
	{
		char[] data = new char[length];
		for(int i = 0;i < data.length;i++)
			data[i] = (char)(keyTable[offset + i]^i*key^mask);
		return new String(data);
	}
}
