/*
 * Stores enter and exit confidence thresholds for each activity and location type in private
 * SharedPreferences. Each key is a prefix computed by decode followed by the enum ordinal. There
 * is one prefix for enter values and one for exit values, with separate pairs for activities and
 * locations. Also reads the current user state from an app file using Java deserialization and
 * falls back to a new instance. All file names and key prefixes are built at run time by decode
 * from the static fields.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.CurrentUserState;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

public final class UserStateConfigStore {
    /**
     * These static fields are read only by decode: the table gives per-character deltas, bias
     * adjusts the length, charBase offsets the first character, and indexBase offsets the table
     * position.
     */
    private static byte[] table = {};
    private static int bias = 62;
    private static int charBase = -906158142;
    private static int indexBase = 1991207029;
    MobilityService service;                            // package-private
    private SharedPreferences       preferences;
    private SharedPreferences.Editor preferencesEditor;

    public UserStateConfigStore(MobilityService service) {
        this.service   = service;
        // Opens the preferences once; both save methods share this one editor.
        preferences    = this.service.getSharedPreferences(decode(-1991207029, (short) -50, -44, (byte) -41, 906158227).intern(), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    public final UserStateConfig loadActivityConfig() {
        UserStateConfig config = new UserStateConfig();
        UserStateActivityType[] types = UserStateActivityType.values();
        for (UserStateActivityType type : types) {
            // The key suffix is the enum ordinal, so reordering enum constants would attach stored
            // thresholds to different types.
            String typeStr = String.valueOf(type.ordinal());
            // The presence of the enter key alone decides whether a type is loaded; a missing exit
            // key reads as 0.
            if (preferences.contains(decode(-1991206989, (short) -32, -49, (byte) 8, 906158207).intern() + typeStr)) {
                config.set(type,
                              preferences.getFloat(decode(-1991206989, (short) -32, -49, (byte) 8, 906158207).intern()
                                                   + typeStr, 0f),
                              preferences.getFloat(decode(-1991206977, (short) -16, -50, (byte) 109, 906158207).intern()
                                                   + typeStr, 0f));
            }
        }

        // Adds location thresholds to the same config, so a single call returns both kinds.
        loadLocationConfig(config);
        return config;
    }

    private UserStateConfig loadLocationConfig(UserStateConfig config) {
        UserStateLocationType[] types = UserStateLocationType.values();
        for (UserStateLocationType type : types) {
            String typeStr = String.valueOf(type.ordinal());
            if (preferences.contains(decode(-1991207012, (short) -110, -49, (byte) -54, 906158218).intern() + typeStr)) {
                config.set(type,
                              preferences.getFloat(decode(-1991207012, (short) -110, -49, (byte) -54, 906158218).intern()
                                                   + typeStr, 0f),
                              preferences.getFloat(decode(-1991207000, (short) -46, -50, (byte) 64, 906158218).intern()
                                                   + typeStr, 0f));
            }
        }
        return config;
    }

    /**
     * Writes and commits each entry synchronously, one at a time; stored types that are absent
     * from the config are left in storage, not removed.
     */
    final void saveActivityConfig(UserStateConfig config) {
        for (Map.Entry<UserStateActivityType, ConfidenceLevelThresholds> entry : config.getActivityConfig().entrySet()) {
            String typeStr = String.valueOf(entry.getKey().ordinal());
            preferencesEditor.putFloat(decode(-1991206989, (short) -32, -49, (byte) 8, 906158207).intern() + typeStr,
                                       entry.getValue().getEnterConfidence());
            preferencesEditor.putFloat(decode(-1991206977, (short) -16, -50, (byte) 109, 906158207).intern() + typeStr,
                                       entry.getValue().getExitConfidence());
            preferencesEditor.commit();
        }
    }

    /**
     * Same scheme as saveActivityConfig, using the location key prefixes.
     */
    final void saveLocationConfig(UserStateConfig config) {
        for (Map.Entry<UserStateLocationType, ConfidenceLevelThresholds> entry : config.getLocationConfig().entrySet()) {
            String typeStr = String.valueOf(entry.getKey().ordinal());
            preferencesEditor.putFloat(decode(-1991207012, (short) -110, -49, (byte) -54, 906158218).intern() + typeStr,
                                       entry.getValue().getEnterConfidence());
            preferencesEditor.putFloat(decode(-1991207000, (short) -46, -50, (byte) 64, 906158218).intern() + typeStr,
                                       entry.getValue().getExitConfidence());
            preferencesEditor.commit();
        }
    }

    @NonNull
    public final CurrentUserState loadCurrentState() {
        CurrentUserState currentState = null;
        File file = service.getFileStreamPath(decode(-1991206966, (short) -70, -51, (byte) 114, 906158209).intern());
        // Checking that the file exists avoids opening a file that is not there.
        if (file != null && file.exists()) {
            ObjectInputStream in = null;
            try (FileInputStream streamIn = service.openFileInput(decode(-1991206966, (short) -70, -51, (byte) 114,
                                                                         906158209).intern())) {
                in = new ObjectInputStream(streamIn);
                currentState = (CurrentUserState) in.readObject();
            } catch(Exception ignored) {
            } finally {
                // Only the object stream is closed here; the file stream is closed by
                // try-with-resources.
                if (in != null) {
                    try { in.close();} catch(IOException ignored) {}
                }
            }
        }

        if (currentState == null) { currentState = new CurrentUserState(); }

        return currentState;
    }

    /** Decodes an obfuscated string, walking the table backwards from the computed index. */
    static String decode(int offset, short addend, int lengthSeed, byte mask, int firstChar) {
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed + bias;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (table != null) {
                length = (byte) (table[indexBase + offset] + bias);
            } else {
                length = (short) (((short[]) null)[indexBase + offset] + bias);
            }
        }
        if (length > 0) {
            int index = offset + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
            char c = (char) (charBase + firstChar);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                if (table != null) {
                    c = (char) (((byte) (table[index] + addend) ^ mask) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] + addend) ^ mask) + c);
                }
                index--;
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
