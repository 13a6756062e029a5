/*
 * Turns a reverse-geocoding JSON reply into a GeoAddress, and never returns null. parseGeoAddress
 * handles null and malformed text, and fromJson handles a reply without its main address object;
 * each of these cases yields an empty GeoAddress. Otherwise fromJson reads seven string fields
 * from the main address object and the same seven keys from a second, optional object. It then
 * reads two doubles from an optional location object and passes everything to one GeoAddress
 * constructor. Every key is produced at run time by decryptString from the static key table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;
import fenronor.pd.service.reversegeocoding.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoAddressParser {

    private static long keyLong = -4033119610999928472L;
    private static char[] keyTable = {};
    private static int toggle = 1;

    public static GeoAddress parseGeoAddress(String json) {
        // Null input returns an empty GeoAddress; both inner branches are identical, so toggle has
        // no effect on the result.
        switch ((json == null ? 0 : 1)) {
            case 0:
                switch (((toggle + 21) % 2 == 0) ? 'b' : '^') {
                    case '^':
                        return new GeoAddress();
                    default:
                        return new GeoAddress();
                }
            default:
                // A JSONException from malformed text is logged at debug level and swallowed, so
                // callers never see a parse failure as an exception.
                try {
                    JSONObject geocodeObject = new JSONObject(json);
                    return fromJson(geocodeObject);
                } catch (JSONException e) {
                    Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decryptString(0, '\0', 38).intern(), e);
                    return new GeoAddress();
                }
        }
    }

    private static GeoAddress fromJson(JSONObject geocodeObject) {
        GeoLocation geoLocation = null;
        JSONObject addressObject = geocodeObject.optJSONObject(decryptString('&', '\uc735', 7).intern());
        // Without the main address object nothing else is read, even when the fallback or location
        // objects are present.
        switch ((addressObject == null ? 0 : 1)) {
            case 0:
                return new GeoAddress();
            default:
                JSONObject fallbackAddressObject = geocodeObject.optJSONObject(decryptString('-', '\0', 5).intern());
                // Substituting an empty object lets the seven fallback reads below run unchanged,
                // with optString yielding an empty string for each missing key.
                if (fallbackAddressObject == null) fallbackAddressObject = new JSONObject();
                String admArea = addressObject.optString(decryptString('2', '\0', 12).intern());
                String locality = addressObject.optString(decryptString('>', '\0', 7).intern());
                String postal = addressObject.optString(decryptString('E', '\0', 4).intern());
                String country = addressObject.optString(decryptString('I', '\0', 13).intern());
                String subadmArea = addressObject.optString(decryptString('V', '\u531e', 6).intern());
                String addrLine2 = addressObject.optString(decryptString('\\', '\ua5f8', 12).intern());
                String thorfare = addressObject.optString(decryptString('h', '\uf9c4', 8).intern());
                // The fallback reads reuse the exact decryptString arguments of the primary reads,
                // so each fallback field comes from the same key as its primary field.
                String fallbackAdmArea = fallbackAddressObject.optString(decryptString('2', '\0', 12).intern());
                String fallbackLocality = fallbackAddressObject.optString(decryptString('>', '\0', 7).intern());
                String fallbackPostal = fallbackAddressObject.optString(decryptString('E', '\0', 4).intern());
                String fallbackCountry = fallbackAddressObject.optString(decryptString('I', '\0', 13).intern());
                String fallbackSubadmArea = fallbackAddressObject.optString(decryptString('V', '\u531e', 6).intern());
                String fallbackAddrLine2 = fallbackAddressObject.optString(decryptString('\\', '\ua5f8', 12).intern());
                String fallbackThorfare = fallbackAddressObject.optString(decryptString('h', '\uf9c4', 8).intern());
                JSONObject locationObject = geocodeObject.optJSONObject(decryptString('p', '\ue8bc', 8).intern());
                // geoLocation stays null when the reply has no location object, and the
                // constructor then receives that null.
                switch ((locationObject != null ? 1 : 0))

                {
                    case 1:
                        // optDouble yields NaN for a missing or non-numeric value, so a location
                        // object without coordinates still produces a GeoLocation holding NaN.
                        double latitude = locationObject.optDouble(decryptString('x', '\0', 8).intern());
                        double longitude = locationObject.optDouble(decryptString('\u0080', '\0', 9).intern());
                        geoLocation = new GeoLocation(latitude, longitude);
                        break;
                    default:
                        break;
                }
                return new GeoAddress(admArea, locality, postal, country, subadmArea, addrLine2, thorfare, fallbackAdmArea, fallbackLocality, fallbackPostal, fallbackCountry, fallbackSubadmArea, fallbackAddrLine2, fallbackThorfare, geoLocation);
        }
    }

    // Decodes an obfuscated string constant from the key table.
    private static String decryptString(int offset, char key, int length) {
        int index;
        char[] chars = new char[length];
        // Each char is the table entry at offset plus index, XORed with index times keyLong and
        // with key, then narrowed to a char; at index 0 the middle term is zero, so the first char
        // depends only on the table entry and key.
        for (index = 0; index < length; index++) {
            chars[index] = (char) (keyTable[offset + index] ^ index * keyLong ^ key);
        }
        String result = new String(chars);
        return result;
    }
}
