/*
 * Builds a reverse-geocoding request from a latitude and longitude and returns the response body
 * fetched by HttpUtils.get. The base URI and both query parameter names come from decryptString,
 * which maps each byte of its argument through a static table. The coordinates are written with
 * String.valueOf, so they keep the default double formatting.
 */
package fenronor.mobility.internal;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class GeocodeUrlBuilder {
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static char[] table = {};
    private static int offset = 197;
    private static int toggle = 1;

    @Nullable
    public static String fetchGeocodeResponse(double lat, double lon) {
        // The coordinates are appended as encoded query parameters on the parsed base URI; 120000
        // is passed to HttpUtils.get together with the URL, and the result may be null.
        return HttpUtils.get(Uri.parse(decryptString("").intern()).buildUpon().appendQueryParameter(decryptString("").intern(), String.valueOf(lat)).appendQueryParameter(decryptString("").intern(), String.valueOf(lon)).build().toString(), 120000);
    }

    // Decodes an obfuscated string constant through the lookup table.
    private static String decryptString(String str) {
        int isEven = (toggle + 97) % 2;

        if (flagA) {
            try {
                byte[] bytes;
                // Both branches encode the same way, so isEven does not change the bytes.
                switch (isEven != 0 ? 0 : 1) {
                    case 1:
                        bytes = str.getBytes("ISO-8859-1");
                        break;
                    default:
                        bytes = str.getBytes("ISO-8859-1");
                        break;
                }
                char[] chars = new char[bytes.length];
                for (int i = 0; i < chars.length; i++) {
                    // Bytes are read in reverse, so the last input byte becomes the first char;
                    // adding 127 maps byte -127 to index 0 and byte 127 to index 254, and offset
                    // is subtracted from the table entry.
                    chars[i] = (char) (table[(bytes[(chars.length - 1) - i] + 127)] - offset);
                }
                String decoded = new String(chars);
                return decoded;
            } catch (Throwable e) {
                // rethrow throws the caught throwable unchanged, so the following return is never
                // reached.
                rethrow(e);
                return null;
            }

        } else if (flagB) {
            char[] chars = new char[((Object[]) null).length];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (table[(((char[]) null)[(chars.length - 1) - i] - 127)] - offset);
            }
            return new String(chars);
        } else {
            char[] chars = new char[((Object[]) null).length];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (table[(((int[]) null)[(chars.length - 1) - i] - 127)] - offset);
            }
            return new String(chars);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
