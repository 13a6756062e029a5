/*
 * Owns the SQLite database of recorded locations for a MobilityService; the database name, the
 * table and column names and the SQL statements are all produced by decode from a static char
 * table. insertLocation writes one Location as a row and replaces any conflicting row.
 * selectLocations builds a SELECT, optionally filtered by provider, and runQuery turns its rows
 * back into Location objects. The overridden getReadableDatabase and getWritableDatabase return
 * null instead of throwing when opening fails, after deleting the database file and logging, so
 * callers check for null.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;

public final class LocationDatabaseHelper extends SQLiteOpenHelper
{

    private final MobilityService service;
    private static long key = -5838371301699091736L;
    /**
     * SQL that drops the table; onUpgrade and AlgorithmHistory.resetDatabase both run it before
     * onCreate.
     */
    public String dropSql = decode(19, '\u473f', 40).intern();
    private static char[] encoded = {};

    // Decodes a slice of the encoded string table
    private static String decode(int offset, char xorKey, int length) {

        char[] output = new char[length];
        for (int i = 0; i < length; i++) {
            output[i] = (char) (encoded[offset + i] ^ i * key ^ xorKey);
        }

        return new String(output);
    }

    public LocationDatabaseHelper(final MobilityService service)
    {
        // Version 1, with no cursor factory; the same decoded name is used to delete the file
        // after a failed open.
        super(service, decode(0, '\0', 19).intern(), null, 1);
        this.service = service;
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqliteDatabase)
    {
        sqliteDatabase.execSQL(decode(59, '\0', 157).intern());
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqliteDatabase, final int oldVersion, final int newVersion)
    {
        // Dropping before onCreate lets the create statement run on an empty schema, so an upgrade
        // discards every stored location.
        sqliteDatabase.execSQL(this.dropSql);
        this.onCreate(sqliteDatabase);
    }

    @Override
    public final SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase database = null;
        try
        {
            database = super.getReadableDatabase();
        }
        catch (SQLException e)
        {
            if (database != null)
            {
                database.close();
            }
            // The database file is unusable, so remove it
            this.service.getDatabasePath(decode(0, '\0', 19).intern()).delete();
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(216, '\0', 43).intern(), e.getMessage());
        }
        // Null after a failure; because the file was deleted, the next open lets SQLiteOpenHelper
        // create a fresh database through onCreate.
        return database;
    }

    @Override
    public final SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase database = null;
        try
        {
            database = super.getWritableDatabase();
        }
        catch (SQLException e)
        {
            if (database != null)
            {
                database.close();
            }
            // Same recovery as getReadableDatabase, with a different log message.
            this.service.getDatabasePath(decode(0, '\0', 19).intern()).delete();
            LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(259, '\u4103', 43).intern(), e.getMessage());
        }
        return database;
    }

    public final void insertLocation(final Location location, final long n)
    {
        final SQLiteDatabase writableDatabase = this.getWritableDatabase();
        if (writableDatabase != null)
        {
            final ContentValues contentValues = new ContentValues();
            // The caller's number is stored in its own column alongside the location fields.
            contentValues.put(decode(302, '\0', 10).intern(), n);
            contentValues.put(decode(312, '\0', 3).intern(), location.getLatitude());
            contentValues.put(decode(315, '\u2abd', 4).intern(), location.getLongitude());
            contentValues.put(decode(319, '\0', 3).intern(), location.getAccuracy());
            contentValues.put(decode(322, '\0', 7).intern(), location.getTime());
            contentValues.put(decode(329, '\u1fcf', 8).intern(), location.getProvider());
            // Speed falls back to -1 when the location has none, and runQuery reads that value as
            // no speed.
            contentValues.put(decode(337, '\0', 5).intern(), location.hasSpeed() ? location.getSpeed() : -1.0f);
            // CONFLICT_REPLACE makes a row that clashes on a unique or primary key replace the old
            // row instead of failing the insert.
            writableDatabase.insertWithOnConflict(decode(342, '\u6c29', 19).intern(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public final ArrayList selectLocations(final LocationsProvider locationsProvider)
    {
        final StringBuilder sb = new StringBuilder();
        // The query text starts with a decoded prefix, the table name and a seven-char fragment;
        // the optional provider clause and then the accuracy clause follow.
        sb.append(decode(424, '\ud4b7', 14).intern()).append(decode(342, '\u6c29', 19).intern()).append(decode(438, '\u5ba5', 7).intern());
        // Only filter by provider when a specific one is requested
        if (!locationsProvider.equals(LocationsProvider.ALL))
        {
            // The provider name is placed between two copies of the same one-char fragment and
            // followed by a five-char fragment, so the accuracy clause can come after it.
            sb.append(decode(329, '\u1fcf', 8).intern()).append(decode(445, '\uf331', 3).intern()).append(decode(448, '\0', 1).intern()).append(locationsProvider.name()).append(decode(448, '\0', 1).intern()).append(decode(449, '\0', 5).intern());
        }
        // The accuracy column name, a four-char fragment and the literal 23 end the query in both
        // branches.
        sb.append(decode(319, '\0', 3).intern()).append(decode(454, '\0', 4).intern()).append(23);
        return this.runQuery(sb.toString());
    }

    private ArrayList runQuery(final String sql)
    {
        Cursor cursor = null;
        final SQLiteDatabase readableDatabase = this.getReadableDatabase();
        if (readableDatabase != null)
        {
            try
            {
                // A failing query is logged and leaves cursor null, so an empty list is returned.
                cursor = readableDatabase.rawQuery(sql, null);
            }
            catch (SQLiteException e)
            {
                LogManager.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(361, '\0', 10).intern(), decode(371, '\0', 20).intern(), e);
            }
        }

        final ArrayList result = new ArrayList();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // Reads by column position, so the query's column order must be 1 latitude, 2
                // longitude, 3 accuracy, 4 time, 5 provider and 6 speed; column 0 is not read.
                final Location location = new Location(cursor.getString(5));
                location.setLatitude(cursor.getDouble(1));
                location.setLongitude(cursor.getDouble(2));
                // Accuracy is read as a double and narrowed to float.
                location.setAccuracy((float)cursor.getDouble(3));
                location.setTime(cursor.getLong(4));
                final float speed = (float)cursor.getDouble(6);
                // -1 marks a location stored without speed
                if (speed != -1.0f)
                {
                    location.setSpeed(speed);
                }
                result.add(location);
            }
            cursor.close();

        }
        return result;
    }
}
