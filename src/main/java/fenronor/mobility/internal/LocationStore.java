/*
 * Keeps the current and last known points, their reverse-geocoded addresses, several boolean flags
 * and two string sets in one private SharedPreferences file, with lazily filled in-memory copies.
 * getInstance shares a single instance. setCurrentPoint and setLastPoint persist each new point.
 * When enabled is true and isDistantMove reports a meaningful move, they cancel the previous
 * lookup task and start a new AddressLookupTask or PlaceLookupTask. Those tasks later write the
 * resolved address back into currentAddress or lastAddress and into the preferences.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.reversegeocoding.GeoAddress;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LocationStore {
    private static int opState = 1;
    private static int opSeed = 0;

    private static char[] keyChars = {};
    private static long keyLong = -2305655390047848620L;

    private static LocationStore instance;
    /**
     * Null until getCurrentPoint first loads it from preferences or setCurrentPoint assigns it;
     * lastPoint follows the same rule.
     */
    private Point currentPoint;
    private Point lastPoint;
    /**
     * Holds the most recent address lookup for the current point, so that a newer lookup can
     * cancel it first; placeTask plays the same role for the last point.
     */
    private AddressLookupTask lookupTask;
    private PlaceLookupTask placeTask;
    private MobilityService service;
    /**
     * Gates only the address lookups in setCurrentPoint and setLastPoint; points are saved whether
     * or not it is set.
     */
    public boolean enabled = false;
    public SharedPreferences prefs;
    /**
     * Caches for the two string sets on platforms below Honeycomb, each filled once from its
     * joined-string key.
     */
    private HashSet stringSet;
    private HashSet fallbackSet;
    /**
     * Package-private so the lookup tasks can assign resolved addresses directly; the getters fall
     * back to preferences only while these are null.
     */
    GeoAddress currentAddress;
    GeoAddress lastAddress;

    private LocationStore(MobilityService service) {
        this.service = service;
        // Every value this class keeps lives in this single preferences file, and MODE_PRIVATE
        // restricts it to the calling app.
        prefs = service.getSharedPreferences(decodeString(0, '\0', 14).intern(), Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls build only one store; the service passed on later
     * calls is ignored and the first one is kept.
     */
    public static synchronized LocationStore getInstance(MobilityService service) {
        if (instance == null) {
            instance = new LocationStore(service);
        }
        return instance;
    }

    // Decodes an obfuscated string stored in keyChars.
    public static String decodeString(int pos, char offset, int len) {
        // pos and len select a slice of keyChars. Each output character is that character XORed
        // with i times keyLong (cut to 16 bits) and with offset.
        char[] buf = new char[len];
        int i = 0;
        while (true) {
            switch (i < len ? 46 : 96) {
                case 46:
                    opState = (opSeed + 11) % 128;
                    buf[i] = (char) (keyChars[pos + i] ^ (i * keyLong) ^ offset);
                    i++;
                    continue;
                default:
                    return new String(buf);
            }
        }
    }

    public final void setNearHome(boolean b) {
        // Each flag setter writes one boolean and uses commit, which writes synchronously on the
        // calling thread.
        prefs.edit().putBoolean(decodeString(14, '\uec74', 26).intern(), b).commit();
    }

    public final void setNearWork(boolean b) {
        prefs.edit().putBoolean(decodeString(40, '\u17d6', 28).intern(), b).commit();
    }

    public final void setFlagB(boolean b) {
        prefs.edit().putBoolean(decodeString(68, '\ud0c1', 23).intern(), b).commit();
    }

    public final void setFlagA(boolean b) {
        prefs.edit().putBoolean(decodeString(91, '\u677d', 21).intern(), b).commit();
    }

    public final void setUpdateRequested(boolean b) {
        prefs.edit().putBoolean(decodeString(126, '\0', 33).intern(), b).commit();
    }

    public final String getStoredValue() {
        // When nothing is stored under this key, the second decoded string is returned as the
        // default.
        return prefs.getString(decodeString(159, '\ua7cc', 17).intern(), decodeString(176, '\0', 20).intern());
    }

    public final void setStoredValue(String value) {
        prefs.edit().putString(decodeString(159, '\ua7cc', 17).intern(), value).commit();
    }

    // A latitude of -1000 marks a missing point.
    public final Point getCurrentPoint() {
        // Loads at most once; after the first call the field is non-null and the cached point is
        // returned without touching preferences.
        switch (currentPoint == null ? 1 : 0) {
            case 0:
                break;
            default:
                opSeed = (opState + 49) % 128;
                String serialized;
                switch ((opState + 49) % 2 != 0 ? 40 : 34) {
                    case 34:
                        serialized = prefs.getString(decodeString(214, '\0', 13).intern(), null);
                        break;
                    default:
                        serialized = prefs.getString(decodeString(214, '\0', 13).intern(), null);
                        break;
                }
                // An absent entry and one that deserializes to null both fall back to the (-1000,
                // -1000) point, so callers never get null.
                if (serialized != null) {
                    currentPoint = (Point) SerializationUtil.deserialize(serialized);
                    if (currentPoint == null) {
                        currentPoint = new Point(-1000.0d, -1000.0d);
                    }
                } else {
                    currentPoint = new Point(-1000.0d, -1000.0d);
                }
                break;
        }
        return currentPoint;
    }

    public final Point getLastPoint() {
        // Same lazy load as getCurrentPoint but for the last point's key; the load case falls
        // through to the shared return.
        switch (lastPoint == null ? 38 : 72) {
            case 38:
                opState = (opSeed + 121) % 128;
                String serialized = prefs.getString(decodeString(227, '\uaf46', 15).intern(), null);
                if (serialized != null) {
                    lastPoint = (Point) SerializationUtil.deserialize(serialized);
                    if (lastPoint == null) {
                        lastPoint = new Point(-1000.0d, -1000.0d);
                    }
                } else {
                    lastPoint = new Point(-1000.0d, -1000.0d);
                }
            default:
                return lastPoint;
        }
    }

    public final void setCurrentPoint(Point point) {
        // point must not be null. A missing point removes the stored current-address entry (the
        // key getCurrentAddress reads) and starts no lookup, while the in-memory currentAddress
        // field keeps its value.
        switch (point.getLat() == -1000.0d ? 86 : 31) {
            case 86:
                opState = (opSeed + 99) % 128;
                switch ((opSeed + 99) % 2 == 0 ? 96 : 22) {
                    case 96:
                        prefs.edit().remove(decodeString(242, '\uba6e', 12).intern()).commit();
                        break;
                    default:
                        prefs.edit().remove(decodeString(242, '\uba6e', 12).intern()).commit();
                        break;
                }
                break;
            default:
                // Read before currentPoint is overwritten at the end, so the distance check
                // compares the old position with the new one.
                Point previousPoint = getCurrentPoint();
                switch (enabled ? 1 : 0) {
                    case 0:
                        break;
                    default:
                        // getCurrentAddress is passed so that even a short move triggers a lookup
                        // while no address has been resolved yet.
                        switch (isDistantMove(previousPoint, point, getCurrentAddress()) ? 59 : 35) {
                            case 35:
                                break;
                            default:
                                opState = (opSeed + 33) % 128;
                                switch ((opSeed + 33) % 2 == 0 ? 40 : 62) {
                                    case 40:
                                        switch (lookupTask != null ? 0 : 1) {
                                            case 1:
                                                break;
                                            default:
                                                // An earlier lookup is cancelled before a new one
                                                // replaces it, so lookupTask only ever tracks the
                                                // newest request.
                                                lookupTask.cancel(false);
                                                break;
                                        }
                                        break;
                                    default:
                                        switch (lookupTask != null ? 97 : 56) {
                                            case 56:
                                                break;
                                            default:
                                                lookupTask.cancel(false);
                                                break;
                                        }
                                }
                                LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString(254, '\0', 47).intern(), point);
                                lookupTask = new AddressLookupTask(this, point.getLat(), point.getLon());
                                lookupTask.execute(new Void[0]);
                                break;
                        }
                }
        }
        // Runs on every path, including the missing-point one, so the new point is always cached
        // and persisted.
        currentPoint = point;
        prefs.edit().putString(decodeString(214, '\0', 13).intern(), SerializationUtil.serialize(point)).commit();
    }

    public final void setLastPoint(Point point) {
        // Mirrors setCurrentPoint for the last point. A missing point removes the stored
        // last-address entry, and a distant move with enabled set starts a PlaceLookupTask against
        // getLastAddress.
        switch (point.getLat() == -1000.0d ? 45 : 34) {
            case 45:
                opSeed = (opState + 113) % 128;
                switch ((opState + 113) % 2 == 0 ? 0 : 1) {
                    case 1:
                        prefs.edit().remove(decodeString(301, '\u220c', 14).intern()).commit();
                        break;
                    default:
                        prefs.edit().remove(decodeString(301, '\u220c', 14).intern()).commit();
                        break;
                }
                break;
            default:
                Point previousPoint = getLastPoint();
                switch (enabled ? 13 : 3) {
                    case 13:
                        switch (isDistantMove(previousPoint, point, getLastAddress()) ? 17 : 88) {
                            case 17:
                                switch (placeTask != null ? 64 : 14) {
                                    case 64:
                                        placeTask.cancel(false);
                                        break;
                                }
                                LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString(315, '\ud569', 49).intern(), point);
                                placeTask = new PlaceLookupTask(this, point.getLat(), point.getLon());
                                placeTask.execute(new Void[0]);
                                break;
                        }
                }
        }
        lastPoint = point;
        prefs.edit().putString(decodeString(227, '\uaf46', 15).intern(), SerializationUtil.serialize(point)).commit();
    }

    // True when the point moved more than 100 m or no address is known yet.
    private static boolean isDistantMove(@NonNull Point previous, @NonNull Point current, @Nullable GeoAddress geoAddress) {
        // Example: previous (52.000, 13.000) and current (52.001, 13.000) are about 111 m apart,
        // which is over 100, so the result is true. A 50 m move is true only if geoAddress is
        // null. A missing current point after a known previous one returns false.
        if (previous.getLat() == -1000.0d && current.getLat() == -1000.0d) {
            return false;
        }
        if (previous.getLat() == -1000.0d) {
            return true;
        }
        if (current.getLat() != -1000.0d) {
            // distanceTo gives metres between the two coordinates; the empty provider name plays
            // no part in it.
            Location previousLocation = new Location("");
            previousLocation.setLatitude(previous.getLat());
            previousLocation.setLongitude(previous.getLon());
            Location currentLocation = new Location("");
            currentLocation.setLatitude(current.getLat());
            currentLocation.setLongitude(current.getLon());
            if (previousLocation.distanceTo(currentLocation) > 100.0f || geoAddress == null) {
                return true;
            }
        }
        return false;
    }

    public final Set<String> getPrimarySet() {
        // From Honeycomb on, the set is read natively with an empty set as the default. Older
        // platforms read the joined-string copy cached by getStringSet.
        switch (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1 : 0) {
            case 1:
                return prefs.getStringSet(decodeString(364, '\0', 12).intern(), new HashSet());
            default:
                return getStringSet();
        }
    }

    public final Set<String> getSecondarySet() {
        // Same platform choice as getPrimarySet, using the second key pair and getFallbackSet.
        switch (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 1 : 0) {
            case 1:
                return prefs.getStringSet(decodeString(376, '\0', 14).intern(), new HashSet());
            default:
                return getFallbackSet();
        }
    }

    public final void setPrimarySet(HashSet values) {
        // Newer platforms store a native string set. Older ones go through putSet under a separate
        // key, which getStringSet reads back.
        switch (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 60 : 65) {
            case 65:
                opState = (opSeed + 5) % 128;
                switch ((opSeed + 5) % 2 != 0 ? 35 : 17) {
                    case 35:
                        prefs.edit().putStringSet(decodeString(364, '\0', 12).intern(), values).commit();
                        return;
                    default:
                        prefs.edit().putStringSet(decodeString(364, '\0', 12).intern(), values).commit();
                        return;
                }
            default:
                putSet(decodeString(500, '\0', 16).intern(), values);
        }
    }

    public final void setSecondarySet(HashSet values) {
        // Same split as setPrimarySet; the two keys here pair with those read by getSecondarySet
        // and getFallbackSet.
        switch (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1 : 0) {
            case 1:
                putSet(decodeString(482, '\0', 18).intern(), values);
                return;
            default:
                prefs.edit().putStringSet(decodeString(376, '\0', 14).intern(), values).commit();
                return;
        }
    }

    public final GeoAddress getCurrentAddress() {
        String serialized;
        // Reads preferences only while the field is null. If nothing is stored, the result is null
        // and the next call tries again.
        switch (currentAddress == null ? 0 : 1) {
            case 0:
                opSeed = (opState + 63) % 128;
                switch ((opState + 63) % 2 != 0 ? 28 : 55) {
                    case 55:
                        serialized = prefs.getString(decodeString(242, '\uba6e', 12).intern(), null);
                        break;
                    default:
                        serialized = prefs.getString(decodeString(242, '\uba6e', 12).intern(), null);
                        break;
                }
                if (serialized == null) {
                    break;
                }
                // Any Throwable from deserialization is caught and logged, so a corrupt entry
                // yields null instead of an exception.
                try {
                    currentAddress = (GeoAddress) SerializationUtil.deserialize(serialized);
                    break;
                } catch (Throwable unused) {
                    LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString(390, '\0', 45).intern());
                    break;
                }
        }
        return currentAddress;
    }

    public final GeoAddress getLastAddress() {
        // Same lazy, failure-tolerant load as getCurrentAddress, for the last address's key.
        switch (lastAddress == null ? 1 : 0) {
            case 1:
                String serialized = prefs.getString(decodeString(301, '\u220c', 14).intern(), null);
                switch (serialized != null ? 0 : 1) {
                    case 0:
                        try {
                            lastAddress = (GeoAddress) SerializationUtil.deserialize(serialized);
                            break;
                        } catch (Throwable unused) {
                            LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decodeString(435, '\0', 47).intern());
                            break;
                        }
                }
        }
        return lastAddress;
    }

    private HashSet getFallbackSet() {
        // Loads the fallback set once from its joined-string key and keeps the same HashSet for
        // later calls.
        switch (fallbackSet == null ? 38 : 87) {
            case 87:
                break;
            default:
                opSeed = (opState + 81) % 128;
                switch ((opState + 81) % 2 != 0 ? 49 : 97) {
                    case 97:
                        fallbackSet = readSet(decodeString(482, '\0', 18).intern());
                        break;
                    default:
                        fallbackSet = readSet(decodeString(482, '\0', 18).intern());
                        break;
                }
        }
        return fallbackSet;
    }

    private HashSet getStringSet() {
        // Same one-time load for the primary set's joined-string key; the load case falls through
        // to the return.
        switch (stringSet == null ? 21 : 6) {
            case 21:
                stringSet = readSet(decodeString(500, '\0', 16).intern());
            default:
                return stringSet;
        }
    }

    // Stores the set as a single joined string for platforms without string set support.
    private void putSet(@NonNull String key, HashSet values) {
        // A null set writes null, which SharedPreferences treats as removing the key, so readSet
        // later returns an empty set.
        switch (values == null ? 29 : 76) {
            case 29:
                opSeed = (opState + 87) % 128;
                switch ((opState + 87) % 2 != 0 ? 0 : 1) {
                    case 0:
                        prefs.edit().putString(key, null).commit();
                        return;
                    default:
                        prefs.edit().putString(key, null).commit();
                        return;
                }
            default:
                // Values are joined with the same one-character separator that readSet splits on,
                // so a value must not contain that character or it comes back as several entries.
                prefs.edit().putString(key, TextUtils.join(decodeString(516, '\uc43b', 1).intern(), values)).commit();
                return;
        }
    }

    private HashSet readSet(@NonNull String key) {
        String joined = prefs.getString(key, null);
        // Null and empty strings both give a new empty set. Otherwise the parts go into a HashSet,
        // so duplicates collapse; for example, three parts of which two are equal give two
        // elements. split treats the separator as a regular expression.
        switch (TextUtils.isEmpty(joined) ? 85 : 40) {
            case 40:
                String[] parts = joined.split(decodeString(516, '\uc43b', 1).intern());
                return new HashSet(Arrays.asList(parts));
            default:
                opState = (opSeed + 21) % 128;
                switch ((opSeed + 21) % 2 != 0 ? 49 : 32) {
                    case 32:
                        return new HashSet();
                    default:
                        return new HashSet();
                }
        }
    }
}
