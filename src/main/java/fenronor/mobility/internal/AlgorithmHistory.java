/*
 * Keeps an in-memory list of Algorithm values parsed from JSON, and can wipe and rebuild the
 * location database through a LocationDatabaseHelper created for the given service. loadAlgorithms
 * clears the list, reads an integer array from a JSON object under a key produced by decode, and
 * maps each id through Algorithm.fromId. resetDatabase runs the helper's drop statement and then
 * the helper's onCreate, in that order. decode turns a slice of the static char table into a
 * string.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlgorithmHistory
{
    public LocationDatabaseHelper database;
    /**
     * Filled only by loadAlgorithms, with one result of Algorithm.fromId per array entry, in array
     * order.
     */
    public ArrayList algorithms;
    private static char[] encoded = {};

    /**
     * Rethrows any Throwable without declaring it: the cast to T is erased, so checked exceptions
     * escape too, and the RuntimeException return type lets callers write throw onError(ex).
     */
    private static <T extends Throwable> RuntimeException onError(Throwable t) throws T {
        throw (T) t;
    }

    // Decodes a slice of the encoded string table
    public static String decode(int[] params, String flags, boolean reverse) {
        try {
            byte[] bytes = flags.getBytes("ISO-8859-1");
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] array = new char[length];
            System.arraycopy(AlgorithmHistory.encoded, offset, array, 0, length);

            // String.getBytes never returns null, so this unpacking always runs; flags needs at
            // least length bytes. Each output char is twice the stored char, plus one when the
            // flag byte is 1, minus the previous output char; for example, stored 50 with flag 1
            // and previous 0 gives 101.
            switch (bytes != null ? 0 : 1) {
                case 0:
                    final char[] unpacked = new char[length];
                    char c = '\0';
                    for (int i = 0; i < length; ++i) {
                        if (bytes[i] == 1) {
                            unpacked[i] = (char) ((array[i] << 1) + 1 - c);
                        } else {
                            unpacked[i] = (char) ((array[i] << 1) - c);
                        }
                        c = unpacked[i];
                    }
                    array = unpacked;
                    break;
                default:
                    break;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
            // A rotation of zero or less leaves the order unchanged.
            switch (rotation <= 0 ? 1 : 0) {
                case 0:
                    final char[] copy = new char[length];
                    System.arraycopy(array, 0, copy, 0, length);
                    System.arraycopy(copy, 0, array, length - rotation, rotation);
                    System.arraycopy(copy, rotation, array, 0, length - rotation);
                    break;
            }
            final char[] result;
            switch (reverse ? 50 : 63) {
                case 63:
                    result = array;
                    break;
                default:
                    result = new char[length];
                    for (int n6 = 0; n6 < length; ++n6) {
                        result[n6] = array[length - n6 - 1];
                    }
                    break;
            }
            // A positive shift lowers every char by params[2]; this runs after any reversal, so it
            // applies to the final order.
            switch (shift > 0 ? 3 : 51) {
                case 3:
                    for (int n8 = 0; n8 < length; ++n8) {
                        result[n8] -= params[2];
                    }
                    break;
            }
            final String s = new String(result);
            return s;
        } catch (Throwable ex) {
            throw onError(ex);
        }
    }

    public AlgorithmHistory(final MobilityService service)
    {
        this.database = new LocationDatabaseHelper(service);
        this.algorithms = new ArrayList();
    }

    public final void loadAlgorithms(final String json)
    {
        // Clearing first means the list holds only entries from this call's input.
        this.algorithms.clear();
        try
        {
            final JSONArray array = new JSONObject(json).getJSONArray(decode(new int[]{}, "", true).intern());
            int i = 0;
            while (i < array.length())
            {
                this.algorithms.add(Algorithm.fromId(array.getInt(i)));
                ++i;
            }
        }
        catch (JSONException ex)
        {
            // Malformed input keeps whatever was loaded so far
        }
    }

    public final void resetDatabase()
    {
        final LocationDatabaseHelper database = this.database;
        final SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // getWritableDatabase returns null when opening fails, and then nothing is dropped or
        // recreated.
        if (writableDatabase != null)
        {
            writableDatabase.execSQL(database.dropSql);
            database.onCreate(writableDatabase);
        }
    }
}
