/*
 * Reverse-geocodes one point on a background task for the last-point side of LocationStore.
 * setLastPoint starts one of these after a distant move. A non-null result becomes the store's
 * lastAddress and is saved to its preferences, so getLastAddress returns it without reading
 * preferences.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class PlaceLookupTask extends ReverseGeocodeTask {
    private static long decodeKey = -4532510398170596259L;
    private LocationStore owner;

    /**
     * Same transform as in AddressLookupTask: permute, then XOR each character after the first
     * four with them and a position-scaled multiple of this class's decodeKey.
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

    PlaceLookupTask(LocationStore locationStore, double latitude, double longitude) {
        super(latitude, longitude);
        owner = locationStore;
    }

    @Override
    protected final void onPostExecute(Object result) {
        GeoAddress geoAddress = (GeoAddress) result;
        super.onPostExecute(geoAddress);
        // The result is ignored if it is null or if the store's last point has since been set to
        // the missing latitude -1000.
        if (geoAddress != null && owner.getLastPoint().getLat() != -1000.0d) {
            owner.lastAddress = geoAddress;
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d,
                    decodeText("")
                            .intern(), geoAddress);
            owner.prefs.edit().putString(
                    decodeText("")
                            .intern(), SerializationUtil.serialize(geoAddress)).commit();
        }
    }
}
