/*
 * Represents a latitude/longitude rectangle by two corner points, tests whether a point lies
 * inside it, and renders the four corner coordinates as text. Both corners start null, and
 * contains and toString dereference them, so a caller must assign both before using either method.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

public final class BoundingBox {
	private static boolean decodeChars = true;
	private static boolean decodeBytes = true;

	private static int charOffset = 263;

	private static char[] charTable = {'\u0133', '\u0142'};

	private static int parityState = 0;

	private static int paritySeed = 1;

    /**
     * Reads the input's ISO-8859-1 bytes from last to first and, for each, takes the charTable
     * entry at byte value plus 127, minus charOffset. decodeBytes is never reassigned in the shown
     * code, so that byte path gives the result. The parityState and paritySeed updates change
     * shared static fields but do not feed the returned characters.
     */
    private static String decodeLiteral(String s) {
        try {
            int i = 0;
            int sum = paritySeed + 107;
            parityState = sum % 128;

            byte[] byteArray = s.getBytes("ISO-8859-1");
            char[] mapArray = charTable;
            int base = charOffset;

            if (!decodeBytes) {
                if (decodeChars) {
                    int next = parityState + 85;
                    paritySeed = next % 128;
                    int arrLen = ((Object[]) null).length;
                    char[] result = new char[arrLen];
                    while (i < arrLen) {
                        int running = paritySeed + 11;
                        parityState = running % 128;
                        result[i] = (char) (mapArray[((char[]) null)[arrLen - 1 - i] - 127] - base);
                        i++;
                    }
                    return new String(result);
                }

                int arrLen = ((Object[]) null).length;
                char[] result = new char[arrLen];
                while (i < arrLen) {
                    result[i] = (char) (mapArray[((int[]) null)[arrLen - 1 - i] - 127] - base);
                    i++;
                }
                return new String(result);
            }

            int next = parityState + 73;
            paritySeed = next % 128;
            int arrLen = byteArray.length;
            char[] result = new char[arrLen];
            while (i < arrLen) {
                int running = paritySeed + 43;
                parityState = running % 128;
                // Reverse order: with a three-byte input, result[0] comes from byte 2 and
                // result[2] from byte 0.
                result[i] = (char) (mapArray[byteArray[arrLen - 1 - i] + 127] - base);
                i++;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws the given throwable unchecked, because T is inferred at the call site, so a checked
     * exception escapes without a throws clause. The RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

	public Point topLeft = null;

	public Point bottomRight = null;

	private BoundingBox(byte unused) {
	}

	public BoundingBox() {
		this((byte) 0);
	}

	@Override
	public final String toString() {
		// Emits topLeft latitude, topLeft longitude, bottomRight latitude and bottomRight
		// longitude in that order, separated by decoded literals.
		return topLeft.getLat() + decodeLiteral("").intern()
				+ topLeft.getLon() + decodeLiteral("").intern()
				+ bottomRight.getLat() + decodeLiteral("").intern()
				+ bottomRight.getLon();
	}

	public final boolean contains(
			Point point) {
		// Bounds are inclusive and need topLeft to hold the smaller latitude and longitude. With
		// topLeft (10, 20) and bottomRight (30, 40), the point (10, 40) is inside, while (31, 25)
		// is outside because 31 exceeds 30. Because the comparisons are negated, a NaN coordinate
		// passes every test.
		return !(point.getLat() < topLeft.getLat())
				&& !(point.getLat() > bottomRight.getLat())
				&& !(point.getLon() < topLeft.getLon())
				&& !(point.getLon() > bottomRight.getLon());
	}

	
}
