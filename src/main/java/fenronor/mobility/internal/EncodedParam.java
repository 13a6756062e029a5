/*
 * Holds one named parameter whose value is URL-encoded at construction, together with an integer
 * weight used only for ordering. toString and toJson expose the encoded value, name and weight.
 * Every key, separator, charset name and log message comes from decodeText. Encoding and JSON
 * failures are logged through LogManager rather than thrown, so callers always get an object back.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncodedParam implements Comparable {
	private static boolean decodeChars = true;

	private static boolean decodeBytes = true;

	private static int charOffset = 246;
	private static char[] charTable = {};

	private static int parityState = 0;
	private static int paritySeed = 1;

    /**
     * Uses the same scheme as the other decoders: the input's bytes are read last to first, each
     * indexing charTable at byte plus 127, minus charOffset. decodeBytes is never reassigned in
     * the shown code, so this first branch produces the result.
     */
    private static String decodeText(String s) {
        try {
            int i = 0;
            byte[] byteArray = s.getBytes("");
            char[] mapArray = charTable;
            int base = charOffset;

            if (decodeBytes) {
                int arrLen = byteArray.length;
                char[] result = new char[arrLen];
                int step = 0;
                while (step < arrLen) {
                    result[step] = (char) (mapArray[byteArray[arrLen - 1 - step] + 127] - base);
                    step++;
                }
                return new String(result);
            }

            if (decodeChars) {
                int arrLen = ((Object[]) null).length;
                char[] result = new char[arrLen];
                while (i < arrLen) {
                    int sum = paritySeed + 19;
                    parityState = sum % 128;
                    result[i] = (char) (mapArray[((char[]) null)[arrLen - 1 - i] - 127] - base);
                    i++;
                }
                return new String(result);
            }

            // fallback path
            int arrLen = ((Object[]) null).length;
            char[] result = new char[arrLen];
            while (i < arrLen) {
                int sum = parityState + 39;
                paritySeed = sum % 128;
                result[i] = (char) (mapArray[((int[]) null)[arrLen - 1 - i] - 127] - base);
                i++;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

	/**
	 * Package-visible, so classes in this package read it directly. It stays null if encoding
	 * fails in the constructor.
	 */
	String encodedValue;
	private String paramName;
	private int weight;

	@Override
	public final int compareTo(Object o) {
		EncodedParam other = (EncodedParam) o;
		// Orders by weight ascending and ignores name and value. For example, this.weight 3
		// against other.weight 5 yields -1, so this sorts first, and equal weights give 0. A
		// non-EncodedParam argument fails the cast with ClassCastException.
		return other.weight == weight ? 0
				: other.weight < weight ? 1 : -1;
	}

	public EncodedParam(String value, String name, int weight) {
		try {
			// URLEncoder.encode takes a charset name. If that name is unsupported, the exception
			// is only logged and construction continues with encodedValue null.
			this.encodedValue = URLEncoder.encode(value,
					decodeText("").intern());
		} catch (UnsupportedEncodingException e) {
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
					decodeText("").intern());
		}
		this.paramName = name;
		this.weight = weight;
	}

	@Override
	public final String toString() {
		return encodedValue + decodeText("").intern()
				+ paramName + decodeText("").intern() + weight;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(decodeText("").intern(),
					encodedValue);
			json.put(decodeText("").intern(), paramName);
			json.put(decodeText("").intern(), weight);
			return json;
		} catch (JSONException e) {
			// The object is returned with whatever keys were put before the failure, so callers
			// may receive a partial result.
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
					decodeText("").intern());
			return json;
		}
	}

	
}
