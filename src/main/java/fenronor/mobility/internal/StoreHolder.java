/*
 * Persists keyed BaseAttribute objects in one SQLite table as Java-serialized blobs, and keeps an
 * enabled flag and a last-update time in a private SharedPreferences file. saveAttribute
 * serializes and inserts with replace-on-conflict, deleteAttribute removes by key, and
 * loadAttributes reads every row back and deserializes it. Both database getters catch
 * SQLException, delete the database file and give null, so every caller checks for null before
 * use. The table, column, file and SQL strings come from decode. The upgrading flag is set both by
 * onUpgrade and by any failed deserialization.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class StoreHolder extends SQLiteOpenHelper {
    public StoreHolder(final MobilityService service) {
        // Schema version 4 and a null cursor factory, so the default cursors are used; a lower
        // stored version triggers onUpgrade.
        super(service, decode(0, '\uae92', 11).intern(), null, 4);
        this.service = service;

        prefs = this.service.getSharedPreferences(decode(43, '\ud529', 18).intern(), Context.MODE_PRIVATE);
        // A missing preference gives true, so a fresh install starts enabled.
        enabled = prefs.getBoolean(decode(61, '\0', 12).intern(), true);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL(decode(73, '\u04a1', 76).intern());
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        upgrading = true;

        // createSql runs first, then the statement from onCreate; clearAll uses the same two-step
        // order.
        db.execSQL(createSql);

        onCreate(db);
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase result = null;
        // SQLiteException is a subclass of SQLException, so open and corruption errors from the
        // helper are caught here.
        try {
            result = super.getReadableDatabase();
        } catch (final SQLException e) {
            if (result != null) {
                result.close();
            }
            // Deleting the file lets a later open create the database again; this call still
            // returns null to its caller.
            service.getDatabasePath(decode(0, '\uae92', 11).intern()).delete();
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(149, '\u3e31', 43).intern(), e.getMessage());
        }
        return result;
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase result = null;
        try {
            result = super.getWritableDatabase();
        } catch (final SQLException e) {
            if (result != null) {
                result.close();
            }
            service.getDatabasePath(decode(0, '\uae92', 11).intern()).delete();
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(192, '\uf4d5', 43).intern(), e.getMessage());
        }
        return result;
    }

    final void deleteAttribute(final String key) {
        final SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // The key is passed as a bound argument, so it needs no escaping.
            db.delete(decode(235, '\u9864', 11).intern(), decode(246, '\0', 11).intern(), new String[]{key});
        }
    }

    final void saveAttribute(final String key, final BaseAttribute attr) {
        final SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            final ContentValues values = new ContentValues();
            values.put(decode(257, '\ud1f1', 9).intern(), key);
            values.put(decode(266, '\u8bfc', 4).intern(), serialize(attr));

            // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is replaced instead
            // of the insert failing.
            db.insertWithOnConflict(decode(235, '\u9864', 11).intern(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    // Returns null when there is no cursor or a stored attribute cannot be read.
    @NonNull
    public final ArrayList loadAttributes() {
        final String query = decode(270, '\u10ac', 25).intern();
        final ArrayList<Pair<String, BaseAttribute>> result = new ArrayList<>();
        Cursor cursor = null;
        String key;
        BaseAttribute value;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            cursor = db == null ? null : db.rawQuery(query, null);
            if (cursor == null) {
                return null;
            }
            // Column 0 is read as the key and column 1 as the blob, so the query must select them
            // in that order.
            while (cursor.moveToNext()) {
                key = cursor.getString(0);
                value = deserialize(key, cursor.getBlob(1));
                if (value == null) {
                    Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(295, '\ua385', 12).intern(),
                            decode(307, '\ufc86', 35).intern(), key == null ? "" : key);
                    // One unreadable row discards every row already collected.
                    return null;
                }
                result.add(Pair.create(key, value));
            }
        } catch (final SQLiteException e) {
            // After an SQLiteException, the rows read before it are still returned.
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(295, '\ua385', 12).intern(),
                    decode(342, '\0', 38).intern(), e);
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private BaseAttribute deserialize(final String key, final byte[] data) {
        BaseAttribute result = null;
        ObjectInput in = null;
        try {
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            in = new ObjectInputStream(bis);
            final Object o = in.readObject();
            // An object of any other type leaves result null, which loadAttributes treats as
            // unreadable.
            if (o instanceof BaseAttribute) {
                result = (BaseAttribute) o;
            }
        } catch (final Exception e) {
            // Any failure, such as a class that no longer matches the stored stream, marks the
            // store as upgrading.
            upgrading = true;
            Logger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(295, '\ua385', 12).intern(),
                    decode(380, '\0', 30).intern(), key == null ? "" : key, Log.getStackTraceString(e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return result;
    }

    private static byte[] serialize(final BaseAttribute attribute) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.reset();
        ObjectOutput out = null;
        byte[] result = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(attribute);
            out.flush();
            // The bytes are taken after flush so buffered object data is included; on IOException
            // the method returns null.
            result = bos.toByteArray();
        } catch (final IOException ignored) {
        } finally {
            try {
                bos.close();
            } catch (final IOException ignored) {
            }
        }
        return result;
    }

    public final void setLastUpdate(final long time) {
        // commit writes synchronously, so the value is stored before the method returns.
        prefs.edit().putLong(decode(410, '\ube0e', 14).intern(), time).commit();
    }

    public final void clearAll() {
        // Same file name as the constructor, so this also erases the enabled flag and last-update
        // time. The in-memory enabled field keeps its value until a new instance reads the cleared
        // file and falls back to true.
        final SharedPreferences p = service.getSharedPreferences(decode(43, '\ud529', 18).intern(), Context.MODE_PRIVATE);
        p.edit().clear().commit();

        final SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // Returns without touching the table when the database cannot be opened, though the
            // preferences are already cleared.
            db.execSQL(createSql);
            onCreate(db);
        }
    }

    private final MobilityService service;
    SharedPreferences prefs;
    private String createSql = decode(11, '\0', 32).intern();
    /**
     * Overwritten in the constructor with the stored preference.
     */
    boolean enabled = true;
    boolean upgrading = false;



/**
 * Shared character table; each decode call reads length chars starting at offset.
 */
private static  char[] cipherChars = new char[]{};


private static int decodeState =1;
private static  int decodeIndex =0;
/**
 * Multiplied by each position, so every character gets a different XOR term; the long product may
 * overflow and wrap.
 */
private static long cipherKey = -1439575293320942624L;

// Decodes a string from the character table by XOR with a position-scaled key and a mask.
static String decode(final int offset, final char mask, final int length) {

        final char[] s = new char[length];
        for (int i = 0; i < length; i++) {
            decodeState = (decodeIndex + 13) % 128;
            // The table char at offset+i is XORed with i*cipherKey and the mask, then cut to 16
            // bits by the cast. The same arguments therefore always give the same string.
            s[i] = (char) (cipherChars[offset + i] ^ (long) i * cipherKey ^ (long) mask);
        }

    return new String(s);
}
}
