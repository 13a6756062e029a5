/*
 * Builds a small JSONObject holding an algorithm's name with a latitude and a longitude, and
 * averages two doubles. The JSON keys come from decode, which rebuilds each string from a static
 * byte table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationJson
{

    public static JSONObject toJson(final double latitude, final double longitude, final Algorithm algorithm)
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put(decode(1565380390, -53, (byte) 4).intern(), algorithm.name());
            // JSONObject.put rejects NaN and infinite doubles with JSONException, which is
            // swallowed, so such a coordinate and any key after it are left out.
            result.put(decode(1565380397, -54, (byte) -91).intern(), latitude);
            result.put(decode(1565380403, -53, (byte) 95).intern(), longitude);
        }
        catch (JSONException ex)
        {
        }
        return result;
    }

    public static double average(final double first, final double second)
    {
        // Midpoint of the two values: 10.0 and 20.0 give 15.0.
        return (first + second) / 2.0;
    }

    private static byte[] table = {};
    private static int lengthBias = 61;
    private static int charBase = 2008664825;
    private static int indexBase = -1565380390;

    // Decodes a string from the byte table, each char built on the previous one
    private static String decode(int offset, int lengthCode, byte key)
    {
        final StringBuilder sb = new StringBuilder();

        // lengthCode is offset by 61, so -53 gives 8 chars and -54 gives 7.
        int length = lengthCode + lengthBias;
        // A length of -1 means the real length is stored in the table
        final boolean lengthFromTable = (length == -1);
        if (lengthFromTable)
        {
            length = (byte)(LocationJson.table[indexBase + offset] + lengthBias);
        }
        if (length > 0)
        {
            // Reading starts at the end of the slice and walks backward, and each next char is the
            // previous char plus the table byte XOR key.
            int index = indexBase + (offset + length - 2) + (lengthFromTable ? 1 : 0);
            char c = (char)(-2008664760 + charBase);
            sb.append(c);
            int i = 1;
            while (i < length)
            {
                c = (char)(((byte) LocationJson.table[index] ^ key) + c);
                index--;

                sb.append(c);
                ++i;
            }
        }
        return sb.toString();
    }
}
