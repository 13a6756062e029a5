/*
 * Builds eight parallel strings of location data and sends them as extras of one broadcast Intent
 * that only the service's own package receives. When isEmpty is true, each field is filled from
 * fixed segments of the shared character table. Otherwise every stored record of the requested
 * type is parsed from JSON and appended. Values in each field are joined by a one-character
 * separator, so position i in every field refers to the same record. All extra keys, the action
 * and the JSON keys are produced by decode, which XORs slices of the character table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationBroadcaster {
    /**
     * Character table that decode reads slices from; every offset and length passed to decode must
     * stay inside it, or the read throws ArrayIndexOutOfBoundsException.
     */
    private static char[] encodedChars = {};
    /**
     * Key that decode multiplies by each character's position within its slice.
     */
    private static long decodeKey = -4550310280357063811L;

    /**
     * serviceBootstrap is only read when isEmpty is false, and a null value there returns without
     * broadcasting. mobilityService is always used to send the broadcast.
     */
    public static void broadcastLocation(MobilityService mobilityService, int locationType, boolean isEmpty, @NonNull ServiceBootstrap serviceBootstrap) {
        // All eight fields start as the empty string. Any path that adds nothing, such as no
        // records, a missing database or an early JSON error, still broadcasts these empty values.
        String timestamp = "";
        String latitude = timestamp;
        String longitude = latitude;
        String accuracy = longitude;
        String elapsedRealtimeNanos = accuracy;
        String integrityIssue = elapsedRealtimeNanos;
        String queueError = integrityIssue;
        String iterationComplete = queueError;
        // isEmpty true selects case 0, which uses fixed values. false selects the default branch,
        // which reads the database.
        switch (isEmpty ? 0 : 1) {
            case 0:
                // Broadcast fixed values instead of stored records
                timestamp = timestamp + decode(0, '\0', 13).intern();
                latitude = latitude + decode(13, '\u7ad4', 9).intern();
                longitude = longitude + decode(22, '\0', 10).intern();
                accuracy = accuracy + decode(32, '\u35c3', 1).intern();
                // elapsedRealtimeNanos receives the same slices as timestamp in each of the three
                // rounds (0/13, 43/14, 93/14), so the two fields end up identical in this branch.
                elapsedRealtimeNanos = elapsedRealtimeNanos + decode(0, '\0', 13).intern();
                integrityIssue = integrityIssue + decode(33, '\u57a5', 3).intern();
                queueError = queueError + decode(36, '\udbb2', 4).intern();
                iterationComplete = iterationComplete + decode(40, '\0', 3).intern();
                // Second of three rounds. Each round appends one segment to every field. accuracy
                // repeats slice 78/2 and iterationComplete repeats slice 89/4 in later rounds.
                timestamp = timestamp + decode(43, '\u11a2', 14).intern();
                latitude = latitude + decode(57, '\u1b6f', 10).intern();
                longitude = longitude + decode(67, '\0', 11).intern();
                accuracy = accuracy + decode(78, '\ud0f9', 2).intern();
                elapsedRealtimeNanos = elapsedRealtimeNanos + decode(43, '\u11a2', 14).intern();
                integrityIssue = integrityIssue + decode(80, '\0', 4).intern();
                queueError = queueError + decode(84, '\uc9c8', 5).intern();
                iterationComplete = iterationComplete + decode(89, '\0', 4).intern();
                timestamp = timestamp + decode(93, '\u692c', 14).intern();
                latitude = latitude + decode(107, '\0', 10).intern();
                longitude = longitude + decode(117, '\0', 11).intern();
                accuracy = accuracy + decode(78, '\ud0f9', 2).intern();
                elapsedRealtimeNanos = elapsedRealtimeNanos + decode(93, '\u692c', 14).intern();
                integrityIssue = integrityIssue + decode(128, '\uf36f', 4).intern();
                queueError = queueError + decode(132, '\0', 5).intern();
                iterationComplete = iterationComplete + decode(89, '\0', 4).intern();
                break;
            default:
                if (serviceBootstrap == null) {
                    return;
                }
                LocationRecordTable locationRecordTable = serviceBootstrap.activityTracker;
                SQLiteDatabase database = serviceBootstrap.cacheDatabase.getReadableDatabase();
                // A null database gives a null list, which falls to case 1. The broadcast then
                // goes out with empty strings.
                List records = database == null ? null : locationRecordTable.loadRecords(locationType, database);
                try {
                    readRecords:
                    {
                        switch (records == null || records.isEmpty() ? 1 : 0) {
                            case 0:
                                // The first record starts each field without a leading separator.
                                // Later records are prefixed with one in the loop.
                                JSONObject json = new JSONObject((String) records.get(0));
                                int recordIndex = 1;
                                // A double times 1000, truncated to long. For example, 1.2345
                                // becomes 1234.5, which becomes 1234.
                                timestamp = "" + (long) (json.getDouble(decode(137, '\u0f76', 10).intern()) * 1000.0);
                                // Integer division by 1E06 yields a double. For example, 1500000
                                // becomes 1.5.
                                latitude = "" + json.getInt(decode(147, '\0', 3).intern()) / 1E06;
                                longitude = "" + json.getInt(decode(150, '\0', 4).intern()) / 1E06;
                                accuracy = "" + (float) json.getDouble(decode(154, '\ueb2c', 8).intern());
                                elapsedRealtimeNanos = "" + (long) (json.getDouble(decode(162, '\0', 12).intern()) * 1000.0);
                                // json.get returns whatever type is stored, and concatenation
                                // turns it into text. A missing key throws JSONException for every
                                // getter here.
                                integrityIssue = "" + json.get(decode(174, '\u330a', 5).intern());
                                queueError = "" + json.get(decode(179, '\0', 7).intern());
                                iterationComplete = "" + json.get(decode(186, '\u72ba', 8).intern());
                                while (true) {
                                    // Continues while recordIndex is below the list size. With
                                    // three records, indices 1 and 2 are appended, and then index
                                    // 3 leaves through the labeled break.
                                    switch (recordIndex >= records.size() ? 1 : 0) {
                                        case 0:
                                            json = new JSONObject((String) records.get(recordIndex));
                                            timestamp = timestamp + decode(194, '\0', 1).intern() + (long) (json.getDouble(decode(137, '\u0f76', 10).intern()) * 1000.0);
                                            latitude = latitude + decode(194, '\0', 1).intern() + json.getInt(decode(147, '\0', 3).intern()) / 1E06;
                                            longitude = longitude + decode(194, '\0', 1).intern() + json.getInt(decode(150, '\0', 4).intern()) / 1E06;
                                            accuracy = accuracy + decode(194, '\0', 1).intern() + (float) json.getDouble(decode(154, '\ueb2c', 8).intern());
                                            elapsedRealtimeNanos = elapsedRealtimeNanos + decode(194, '\0', 1).intern() + (long) (json.getDouble(decode(162, '\0', 12).intern()) * 1000.0);
                                            integrityIssue = integrityIssue + decode(194, '\0', 1).intern() + json.get(decode(174, '\u330a', 5).intern());
                                            queueError = queueError + decode(194, '\0', 1).intern() + json.get(decode(179, '\0', 7).intern());
                                            iterationComplete = iterationComplete + decode(194, '\0', 1).intern() + json.get(decode(186, '\u72ba', 8).intern());
                                            recordIndex++;
                                            break;
                                        default:
                                            // Leaves the whole labeled block, not just the inner
                                            // switch. The otherwise endless loop ends here.
                                            break readRecords;
                                    }
                                }
                            // Only a null or empty list reaches this case, because case 0 never
                            // falls through.
                            case 1:
                                break readRecords;
                        }
                    }
                } catch (JSONException e) {
                }
        }
        Intent intent = new Intent(decode(195, '\u4126', 56).intern());
        intent.putExtra(decode(251, '\0', 10).intern(), timestamp);
        intent.putExtra(decode(261, '\u2515', 8).intern(), latitude);
        intent.putExtra(decode(269, '\0', 9).intern(), longitude);
        intent.putExtra(decode(278, '\0', 8).intern(), accuracy);
        intent.putExtra(decode(286, '\0', 12).intern(), elapsedRealtimeNanos);
        intent.putExtra(decode(298, '\0', 5).intern(), integrityIssue);
        intent.putExtra(decode(303, '\0', 7).intern(), queueError);
        intent.putExtra(decode(310, '\u22bb', 8).intern(), iterationComplete);
        // Limits delivery to receivers inside the service's own app.
        intent.setPackage(mobilityService.getPackageName());
        mobilityService.sendBroadcast(intent);
    }

    // Decodes an obfuscated string segment from the shared character table
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // index * decodeKey is a long that may overflow, but the char cast keeps only the low
            // 16 bits after both XORs. At index 0 the product is 0, so the result is the table
            // character XOR mask, and a mask of zero leaves only the key term.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
