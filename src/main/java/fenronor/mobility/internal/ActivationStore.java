package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.accelerometerlabeling.AccelerometerLabelingImpl;
import fenronor.pd.service.accelerometerlabeling.Label;

import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats labeled activation records for the records file, reads that file back as JSON
 * and deletes it.
 */
public final class ActivationStore {
    private static char[] encodedKey = {};
    private static long xorSeed = 6058747374963616870L;

    MobilityService service;

    //########################################################################################################################################################
    // public
    //########################################################################################################################################################

    public ActivationStore(MobilityService service) {
        this.service = service;
    }

    //########################################################################################################################################################
    // package surface
    //########################################################################################################################################################

    static String formatRecord(ArrayList<LocationRecord> locationHistory, Label label, AccelerometerLabelingImpl.ActivationMode mode) {
        final StringBuilder builder = new StringBuilder();
        builder.append(decode(12, '\u0000', 0).intern()).append(decode(1, '\u5737', 12).intern());
        builder.append(locationHistory.get(0).createdAt).append(decode(1, '\u0000', 13).intern()).append(label.name()).append(decode(1, '\u0000', 13).intern()).
                append((mode.name())).append(decode(1, '\u5737', 12).intern());
        for (LocationRecord record : locationHistory)
            builder.append(record.serialize()).append(decode(1, '\u5737', 12).intern());
        return builder.toString().substring(0, builder.toString().length());
    }

    //########################################################################################################################################################
    // public surface
    //########################################################################################################################################################

    @Nullable
    public final JSONObject read() {
        JSONObject object = null;
        try {
            final FileInputStream inputStream = service.openFileInput(decode(16, '\u0000', 14).intern());
            final String content = SerializationUtil.readStream(inputStream);
            inputStream.close();
            object = parseRecords(content);
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        }
        return object;
    }

    //########################################################################################################################################################
    // helpers
    //########################################################################################################################################################

    static String decode(int length, char key, int offset) {
        final char[] chars = new char[length];
        int i = 0;

        while (i < length) {
            final int v1 = i;
            final long v2 = v1 * xorSeed;
            final long v3 = key;
            final long v4 = v2 ^ v3;
            final int v5 = offset + v1;
            final long v6 = encodedKey[v5];
            final long v7 = v4 ^ v6;
            final int v8 = (int) v7;
            final int v9 = (char) v8;
            chars[i] = (char) v9;
            i = v1 + 1;
        }
        return new String(chars);
    }

    private static JSONObject parseRecords(String content) {
        final JSONObject topLevelJSONObject = new JSONObject();
        final JSONArray recordsArray = new JSONArray();
        try {
            final String[] lines = content.split(decode(1, '\u5737', 12).intern());
            final Iterator<String> iterator = Arrays.asList(lines).iterator();
            String line = iterator.next();
            if (line == null)
                return null;

            while (iterator.hasNext()) {
                // a marker line precedes each record header
                if (decode(12, '\u0000', 0).intern().equals(line)) {
                    line = iterator.next();
                    continue;
                }

                final JSONObject recordObject = new JSONObject();

                final String[] params = line.split(decode(1, '\u0000', 13).intern());
                final String timestamp = params[0];
                final String labelType = params[1];
                final String activationMode = params[2];

                recordObject.put(decode(15, '\u0000', 30).intern(), String.format(Locale.US, decode(4, '\u3d05', 45).intern(), Long.parseLong(timestamp) / 1000d));
                recordObject.put(decode(5, '\u31d5', 49).intern(), labelType);
                recordObject.put(decode(4, '\ue9e3', 54).intern(), activationMode);

                final JSONArray dataArray = new JSONArray();
                line = iterator.next();
                while (true) {
                    final JSONObject sensorObject = parseLine(line);
                    if (sensorObject != null)
                        dataArray.put(sensorObject);
                    if (!iterator.hasNext())
                        break;
                    line = iterator.next();
                    if (decode(12, '\u0000', 0).intern().equals(line))
                        break;
                }
                recordObject.put(decode(7, '\u0000', 58).intern(), dataArray);
                recordsArray.put(recordObject);
            }
            topLevelJSONObject.put(decode(7, '\u0000', 65).intern(), recordsArray);
        } catch (JSONException e) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(38, '\u35d9', 72).intern(), e);
            return null;
        }
        return topLevelJSONObject;
    }

    @Nullable
    private static JSONObject parseLine(String line) throws JSONException {
        JSONObject object = null;
        final String[] recordParams = line.split(decode(1, '\u0000', 13).intern());
        if (recordParams.length == 16) {
            object = new JSONObject();

            object.put(decode(1, '\u46e0', 110).intern(), Float.parseFloat(recordParams[0]));
            object.put(decode(1, '\u548b', 111).intern(), Float.parseFloat(recordParams[1]));
            object.put(decode(1, '\u4124', 112).intern(), Float.parseFloat(recordParams[2]));
            object.put(decode(13, '\u0000', 113).intern(), Long.parseLong(recordParams[3]));
            object.put(decode(11, '\u0000', 126).intern(), Float.parseFloat(recordParams[5]));
            object.put(decode(11, '\u0000', 137).intern(), Float.parseFloat(recordParams[6]));
            object.put(decode(13, '\u8172', 148).intern(), String.format(Locale.US, decode(4, '\u3d05', 45).intern(), Long.parseLong(recordParams[7]) / 1000d));
            object.put(decode(3, '\ubc9e', 161).intern(), Float.parseFloat(recordParams[8]));
            object.put(decode(4, '\u0000', 164).intern(), Float.parseFloat(recordParams[9]));
            object.put(decode(3, '\uba53', 168).intern(), Float.parseFloat(recordParams[10]));
            object.put(decode(12, '\u7ffc', 171).intern(), String.format(Locale.US, decode(4, '\u3d05', 45).intern(), Long.parseLong(recordParams[11]) / 1000d));
            object.put(decode(8, '\u262a', 183).intern(), Float.parseFloat(recordParams[12]));
            object.put(decode(5, '\u0000', 191).intern(), Float.parseFloat(recordParams[13]));
            object.put(decode(7, '\ua06f', 196).intern(), Float.parseFloat(recordParams[14]));
            object.put(decode(19, '\u23b9', 203).intern(), String.format(Locale.US, decode(4, '\u3d05', 45).intern(), Long.parseLong(recordParams[15]) / 1000d));
        }
        return object;
    }

    /**
     * delete records file
     */
    public final void delete() {
        try {
            service.deleteFile(decode(16, '\u0000', 14).intern());
        } catch (Exception e) {
            Logger2.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode(44, '\uc000', 260).intern());
        }
    }

}
