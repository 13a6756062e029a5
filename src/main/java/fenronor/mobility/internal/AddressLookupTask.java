/*
 * Reverse-geocodes one point on a background task and hands the result to the owning
 * LocationStore. setCurrentPoint creates and starts one of these after a distant move. When an
 * address arrives, it becomes the store's currentAddress and is also saved to the store's
 * preferences.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class AddressLookupTask extends ReverseGeocodeTask {
    private static long decodeKey = -5198704056271610941L;
    private LocationStore owner;

    /**
     * Reorders the input's characters with CharPermuter under decodeKey. It then uses the first
     * four characters as a repeating key, XORed with each later character along with a
     * position-scaled multiple of decodeKey, and drops those four.
     */
    private static String decodeText(String s) {
        char[] buf = s.toCharArray();
        buf = CharPermuter.permuteChars(decodeKey, buf);
        int i = 4;
        while (true) {
            switch (i < buf.length ? 1 : 0) {
                case 1:
                    buf[i] = (char) (buf[i] ^ (buf[i % 4] ^ ((i - 4) * decodeKey)));
                    i++;
                    continue;
                default:
                    return new String(buf, 4, buf.length - 4);
            }
        }
    }

    AddressLookupTask(LocationStore locationStore, double lat, double lon) {
        super(lat, lon);
        owner = locationStore;
    }

    @Override
    protected final void onPostExecute(Object o) {
        GeoAddress geoAddress = (GeoAddress) o;
        super.onPostExecute(geoAddress);
        // The result is dropped when it is null or when the store's current point has since become
        // the missing value (latitude -1000).
        if (geoAddress != null && owner.getCurrentPoint().getLat() != -1000.0d) {
            // Setting the field directly means getCurrentAddress returns this address without
            // reading preferences.
            owner.currentAddress = geoAddress;
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d,
                    decodeText("")
                            .intern(), geoAddress);
            owner.prefs.edit().putString(
                    decodeText("")
                            .intern(), SerializationUtil.serialize(geoAddress)).commit();
        }
    }
}
