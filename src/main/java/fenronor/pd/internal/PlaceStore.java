package fenronor.pd.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton store of place clusters, their locations and hourly counts,
 * kept in a local SQLite database.
 */
public final class PlaceStore {
    private static char[] stringChars = {};
    private static long stringKey = 5449231504104506606L;
    public LocationDbHelper dbHelper;
    private static PlaceStore instance = null;
    private final int maxPointCount = 50;
    private MobilityService service;

    public static final class LocationDbHelper extends SQLiteOpenHelper {
        private static char[] encodedChars = {};
        private static long xorKey = 8308674831146341462L;

        LocationDbHelper(MobilityService context) {
            super(context, decode(0, '\uf270', 21).intern(), null, 2);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(decode(21, '\ua968', 334).intern());
            db.execSQL(decode(355, '\0', 75).intern());
            db.execSQL(decode(430, '\u8344', 115).intern());
        }

        private static String decode(int offset, char seed, int len) {
            char[] out = new char[len];
            for (int i = 0; i < len; i++) {
                out[i] = (char) (encodedChars[offset + i] ^ (char) (i * xorKey) ^ seed);
            }
            return new String(out);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if ((MobilityService.modeCode & MobilityService.batchSize) > 0) Log.w(decode(545, '\uf1e1', 8).intern(), decode(553, '\0', 32).intern() + oldVersion + decode(585, '\u4e7c', 4).intern()
                    + newVersion + decode(589, '\0', 33).intern());
            db.execSQL(decode(622, '\0', 29).intern());
            db.execSQL(decode(651, '\u8186', 29).intern());
            db.execSQL(decode(680, '\0', 36).intern());
            onCreate(db);
        }
    }

    /**
     * @param service service used as the database context.
     */
    private PlaceStore(MobilityService service) {
        this.service = service;
        this.dbHelper = new LocationDbHelper(service);
    }

    /**
     * @param service service used as the database context on first use
     * @return the shared PlaceStore instance
     */
    public static PlaceStore getInstance(MobilityService service) {
        if (instance == null) {
            instance = new PlaceStore(service);
        }
        return instance;
    }

    /**
     * Decodes a string from the encoded character table.
     */
    public static String decode(int offset, char seed, int len) {
        char[] out = new char[len];
        for (int i = 0; i < len; i++) {
            out[i] = (char) (stringChars[offset + i] ^ (char) (i * stringKey) ^ seed);
        }
        return new String(out);
    }

    /**
     * Joins the given ids into a single string so they can be saved
     * in a SQL table.
     *
     * @param contents ids to join.
     * @return single string containing all the given ids.
     */
    private static String joinStrings(List<String> contents) {
        String out = "";
        if (contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                out += contents.get(i) + decode(0, '\u6a11', 1).intern();
            }
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }

    /**
     * Splits a joined string of ids into an ArrayList of strings.
     *
     * @param string joined ids
     * @return ArrayList with the separate ids
     */
    private static ArrayList splitStrings(String string) {
        ArrayList<String> out = new ArrayList<String>();
        String[] splits = string.split(decode(0, '\u6a11', 1).intern());
        for (int i = 0; i < splits.length; i++) {
            out.add(splits[i]);
        }
        return out;
    }

    /**
     * Stores the joined ids as a new row and, when a location is given,
     * a location row for the new row id with a count of 1.
     *
     * @param occurrences ids to store.
     * @param location    location of the new row, may be null.
     */
    public final void saveVisit(ArrayList occurrences, Location location) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String serializedOccurenceAssociations = joinStrings(occurrences);
            ContentValues cv = new ContentValues();
            cv.put(decode(1, '\ub60a', 8).intern(), serializedOccurenceAssociations);
            long id = db.insert(decode(9, '\u150c', 8).intern(), null, cv);
            if (location == null) {
                return;
            }
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(decode(17, '\0', 2).intern(), id);
                contentValues.put(decode(19, '\0', 3).intern(), location.getLatitude());
                contentValues.put(decode(22, '\u82e7', 3).intern(), location.getLongitude());
                contentValues.put(decode(25, '\0', 3).intern(), 1);
                db.insert(decode(28, '\0', 15).intern(), null, contentValues);
            } catch (SQLiteException e) {
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                        decode(43, '\0', 20).intern());
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(43, '\0', 20).intern());
        }
    }

    /**
     * Replaces the stored ids of an existing row.
     *
     * @param visitId              database row ID to update
     * @param occurrenceMembership new ids
     */
    public final void updatePlaces(int visitId, ArrayList occurrenceMembership) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String joinedString = joinStrings(occurrenceMembership);
            ContentValues cv = new ContentValues();
            cv.put(decode(1, '\ub60a', 8).intern(), joinedString);
            db.update(
                    decode(9, '\u150c', 8).intern(),
                    cv,
                    decode(63, '\0', 3).intern() + visitId,
                    null);
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(66, '\0', 23).intern());
        }
    }

    /**
     * Folds the given location into the stored running mean of a place
     * and raises its point count, capped at 50.
     *
     * @param clusterId   database ID of the place
     * @param extantPlace location to add
     */
    public final void updatePlace(int clusterId, Location extantPlace) {
        try {
            dbHelper.getWritableDatabase();
            PlaceCluster dbPlaceCluster = loadPlace(clusterId);
            double oldNPoints = dbPlaceCluster.pointCount;
            if (oldNPoints == 0) {
                dbPlaceCluster.longitude = extantPlace.getLatitude();
                dbPlaceCluster.latitude = extantPlace.getLongitude();
                dbPlaceCluster.pointCount = 1;
            } else {
                double newLat = (1 / (1 + oldNPoints)) * extantPlace.getLatitude() +
                        (oldNPoints / (1 + oldNPoints)) * dbPlaceCluster.longitude;
                double newLong = (1 / (1 + oldNPoints)) * extantPlace.getLongitude() +
                        (oldNPoints / (1 + oldNPoints)) * dbPlaceCluster.latitude;
                dbPlaceCluster.longitude = newLat;
                dbPlaceCluster.latitude = newLong;
                dbPlaceCluster.pointCount = ((int) Math.min((oldNPoints + 1), maxPointCount));
            }
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(decode(19, '\0', 3).intern(), dbPlaceCluster.longitude);
                cv.put(decode(22, '\u82e7', 3).intern(), dbPlaceCluster.latitude);
                cv.put(decode(25, '\0', 3).intern(), dbPlaceCluster.pointCount);
                db.update(
                        decode(28, '\0', 15).intern(),
                        cv,
                        decode(63, '\0', 3).intern() + dbPlaceCluster.id,
                        null);
            } catch (SQLiteException e) {
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                        decode(89, '\u367c', 31).intern());
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(89, '\u367c', 31).intern());
        }
    }

    /**
     * Removes all places whose counts in the given map sum to exactly one.
     *
     * @param countsByPlace HashMap mapping placeId to a HashMap of
     *                      hour to count.
     */
    public final void removeTransientEntries(HashMap countsByPlace) {
        Set placeKeys = countsByPlace.keySet();
        Iterator keyIt = placeKeys.iterator();
        while (keyIt.hasNext()) {
            String placeId = (String) keyIt.next();
            Map<Integer, Integer> hoursMap = (Map<Integer, Integer>) countsByPlace.get(placeId);
            Iterator hourIt = hoursMap.keySet().iterator();
            int sum = 0;
            while (hourIt.hasNext()) {
                int hour = ((Integer) hourIt.next()).intValue();
                sum += hoursMap.get(hour).intValue();
            }
            if (sum == 1) {
                try {
                    dbHelper.getWritableDatabase().delete(decode(1, '\ub60a', 8).intern(),
                            decode(148, '\0', 9).intern() + placeId + decode(157, '\0', 1).intern(), null);
                } catch (Throwable e) {
                    LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                            decode(158, '\u7bed', 23).intern());
                }
                removeStringFromPlaces(placeId);
            }
        }
    }

    /**
     * Removes the given id from the stored ids of every place that holds it.
     *
     * @param id id to remove
     */
    private void removeStringFromPlaces(String id) {
        try {
            List<PlaceCluster> places = loadPlaces();
            for (int i = 0; i < places.size(); i++) {
                List<String> occMem = places.get(i).entries;
                if (occMem.contains(id)) {
                    occMem.remove(id);
                    updatePlaces(places.get(i).id, (ArrayList) occMem);
                }
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(181, '\ud898', 34).intern());
        }
    }

    /**
     * @return List of all stored places with their locations.
     */
    public final ArrayList loadPlaces() {
        ArrayList<PlaceCluster> loadedPlaces = new ArrayList<PlaceCluster>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    decode(238, '\uf53d', 34).intern(), null);
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int cId = cursor.getInt(0);
                    String associations = cursor.getString(1);
                    PlaceCluster cl = new PlaceCluster(cId, splitStrings(associations));
                    loadLocationInto(cl);
                    loadedPlaces.add(cl);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(272, '\0', 21).intern());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return loadedPlaces;
    }

    /**
     * Loads the location and point count of the place with a
     * particular placeId.
     *
     * @param placeId the place to load
     * @return PlaceCluster filled from the last matching row.
     */
    private PlaceCluster loadPlace(int placeId) {
        PlaceCluster loadedPlace = new PlaceCluster(placeId, null);
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(decode(293, '\0', 51).intern() +
                    placeId, null);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        double lon = cursor.getDouble(0);
                        double lat = cursor.getDouble(1);
                        int nPts = cursor.getInt(2);
                        loadedPlace.longitude = lon;
                        loadedPlace.latitude = lat;
                        loadedPlace.pointCount = nPts;
                        cursor.moveToNext();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(344, '\u5bac', 20).intern());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return loadedPlace;
    }

    /**
     * Fills the given place's location and point count from the database.
     *
     * @param loadedPlace PlaceCluster to fill.
     */
    private void loadLocationInto(PlaceCluster loadedPlace) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(decode(293, '\0', 51).intern() +
                    loadedPlace.id, null);
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    double lon = cursor.getDouble(0);
                    double lat = cursor.getDouble(1);
                    int nPts = cursor.getInt(2);
                    loadedPlace.longitude = lon;
                    loadedPlace.latitude = lat;
                    loadedPlace.pointCount = nPts;
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(344, '\u5bac', 20).intern());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Loads the 24 hour counts of every place.
     *
     * @return HashMap of placeIDs to each of those places'
     * hour counts.
     */
    public final HashMap loadHourCounts() {
        HashMap<String, Map> hoursByPlace = new HashMap<String, Map>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .rawQuery(
                            decode(364, '\0', 139).intern(),
                            null);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Map<Integer, Integer> hourCounts = new HashMap<Integer, Integer>();
                        String placeId = cursor.getString(0);
                        for (int bin = 0; bin < 24; bin++) {
                            hourCounts.put(bin, cursor.getInt(bin + 1));
                        }
                        hoursByPlace.put(placeId, hourCounts);
                        cursor.moveToNext();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(503, '\0', 25).intern());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return hoursByPlace;
    }

    /**
     * Runs the place query and returns the id of the last matching row.
     *
     * @param latLng value bound to the query.
     * @param radius value inserted into the query.
     * @return id of the last matching row, or -1 if none matched.
     */
    public final int findPlaceId(String latLng, int radius) {
        int placeId = -1;
        String q = decode(528, '\0', 8).intern() + radius + decode(536, '\0', 30).intern();
        String[] rBoundsStr = {latLng};
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery(q, rBoundsStr);
            cursor.moveToFirst();
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                while (!cursor.isAfterLast()) {
                    placeId = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return placeId;
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    new Object[]{decode(566, '\0', 25).intern(), e.getMessage()});
            if (cursor != null) {
                cursor.close();
            }
            return placeId;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Sums the counts of the rows found for a place, starting from -1.
     *
     * @param placeId ID of place to sum the counts of.
     * @return -1 plus the summed counts, or -1 when nothing was found.
     */
    public final int sumCounts(String placeId) {
        int countSum = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String q = decode(591, '\0', 145).intern();
            String[] placeIdStr = {placeId};
            if ((MobilityService.modeCode & MobilityService.batchSize) > 0) Log.i(decode(736, '\u8def', 10).intern(), decode(746, '\u5738', 6).intern() + q);
            cursor = db.rawQuery(q, placeIdStr);
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        // the result is only kept once all rows were read
                        int runningSum = -1;
                        while (!cursor.isAfterLast()) {
                            runningSum += cursor.getInt(0);
                            cursor.moveToNext();
                        }
                        countSum = runningSum;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode(752, '\0', 30).intern());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return countSum;
    }

    /**
     * Produces a string representation of the stored places, their ids
     * and locations, and the counts of the places for each hour.
     *
     * @return String containing the list of place clusters and counts by hour.
     */
    public final String describe() {
        StringBuffer s = new StringBuffer();
        List<PlaceCluster> containedPlaceClusters = loadPlaces();
        Map<String, Map> hourCounts = loadHourCounts();
        s.append(decode(782, '\0', 9).intern());
        for (int i = 0; i < containedPlaceClusters.size(); i++) {
            PlaceCluster cl = containedPlaceClusters.get(i);
            List placeIds = cl.entries;
            s.append(decode(791, '\0', 8).intern() + cl.id + decode(799, '\0', 1).intern());
            for (int j = 0; j < placeIds.size(); j++) {
                s.append(placeIds.get(j) + decode(800, '\ubb12', 1).intern());
            }
            s.append(decode(799, '\0', 1).intern());
            s.append(decode(801, '\0', 9).intern() + cl.longitude + decode(0, '\u6a11', 1).intern() + cl.latitude);
            s.append(decode(799, '\0', 1).intern());
        }
        s.append(decode(810, '\0', 14).intern());
        for (String pId : hourCounts.keySet()) {
            s.append(decode(824, '\u0496', 8).intern() + pId + decode(799, '\0', 1).intern());
            Map<Integer, Integer> hrsMap = hourCounts.get(pId);
            for (int h : hrsMap.keySet()) {
                s.append(decode(832, '\uf9c9', 5).intern() + h + decode(837, '\0', 7).intern() +
                        hrsMap.get(h) + decode(800, '\ubb12', 1).intern());
            }
            s.append(decode(799, '\0', 1).intern());
        }
        return s.toString();
    }

}
