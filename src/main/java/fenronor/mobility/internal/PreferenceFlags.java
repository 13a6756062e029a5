/*
 * Keeps boolean settings in a SharedPreferences and looks up every key name through decodeString
 * instead of a literal. isEnabled and migrateAndRead first check one key, then fall back to a
 * second key whose stored value is read inverted. migrateAndRead also rewrites the preferences, so
 * the inverted value is stored under the current key and the older key is dropped through
 * removeKey. The four small accessors each read or write a single key, and every write is
 * committed synchronously.
 */
package fenronor.mobility.internal;

import android.content.SharedPreferences;

/**
 * Reads and writes boolean flags in a {@link SharedPreferences}; the key names are kept
 * encoded and decoded on each access.
 */
public final class PreferenceFlags {

    private static boolean clearedFlagsD = true;
    /**
     * Chooses the branch in decodeString; while it is true, the first loop builds the result.
     */
    private static boolean useAltBranch = true;
    private static int stateCounter = 0;
    private static int stateSeed = 1;
    /**
     * decodeString indexes keyChars with each input byte and subtracts keyOffset from the char it
     * picks.
     */
    private static char[] keyChars = {};
    private static int keyOffset = 238;

    public static boolean isEnabled(SharedPreferences preferences) {
        // A null preferences object counts as disabled instead of throwing.
        if (preferences == null)
            return false;

        if (preferences.contains(decodeString("")
                .intern())) {
            // With stateSeed at 1, this sets stateCounter to (1 + 99) % 128 = 100; the modulo
            // keeps the counter within 0..127.
            stateCounter = (stateSeed + 99) % 128;
            return preferences.getBoolean(decodeString("")
                    .intern(), false);
        }

        // When neither key is stored, the flag defaults to true.
        if (!preferences.contains(decodeString("")
                .intern()))
            return true;

        stateCounter = (stateSeed + 109) % 128;
        // The second key holds the opposite meaning, so its value is negated: a stored false
        // returns true.
        return !preferences.getBoolean(decodeString("")
                .intern(), false);
    }

    // Moves an older stored value (inverted) to its current key, then reads the flag.
    public static boolean migrateAndRead(SharedPreferences preferences) {
        // Unlike isEnabled, this method needs a non-null preferences object. If the current key
        // already exists, only the leftover key is removed before the read.
        if (preferences.contains(decodeString("")
                .intern())) {
            removeKey(preferences);
            return preferences.getBoolean(decodeString("")
                    .intern(), false);
        }

        if (!preferences.contains(decodeString("")
                .intern())) {
            // With neither key present, true is written so that the final read returns true.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(decodeString("")
                    .intern(), true);
            editor.commit();       }
        else {
            stateSeed = (stateCounter + 97) % 128;
            // The older value defaults to true when missing and is written inverted, so an old
            // true becomes false under the new key.
            boolean deprecatedValue = preferences.getBoolean(decodeString("")
                    .intern(), true);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(decodeString("")
                    .intern(), !deprecatedValue);
            editor.commit();
            // The old key is removed only after the inverted value is committed, so the value is
            // already stored under its new key when the old one goes away.
            removeKey(preferences);
        }

        // Every path ends with this read, which returns false if the key was never written.
        return preferences.getBoolean(decodeString("")
                .intern(), false);
    }

    private static void removeKey(SharedPreferences preferences) {
        // The contains check avoids opening an editor and committing when there is nothing to
        // remove.
        if (preferences.contains(decodeString("")
                .intern())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(decodeString("")
                    .intern());
            editor.commit();
        }
    }

    public static boolean getFlag(SharedPreferences preferences) {
        // A missing key reads as false.
        return preferences.getBoolean(decodeString("")
                .intern(), false);
    }

    public static void setFlag(SharedPreferences preferences, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decodeString("")
                .intern(), value);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public static boolean getEnabledFlag(SharedPreferences preferences) {
        // Unlike getFlag, a missing key reads as true here.
        return preferences.getBoolean(decodeString("")
                .intern(), true);
    }

    public static void storeFlag(SharedPreferences preferences, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decodeString("")
                .intern(), value);
        editor.commit();
    }

    // Decodes a key name: the input bytes, read back to front, pick chars from keyChars.
    private static String decodeString(String fingerprint) {
        try {
            byte[] xorData = fingerprint.getBytes("");
            char[] chars = keyChars;
            int keyStart = keyOffset;

            // useAltBranch is private and is never reassigned in this class, so this loop is the
            // branch that produces the key.
            if (useAltBranch) {
                stateSeed = (stateCounter + 49) % 128;
                int len = xorData.length;
                char[] out = new char[len];
                for (int i = 0; i < len; i++) {
                    int keyIndex = len - 1 - i;
                    // Each byte is offset by 127 to index keyChars, so byte -127 maps to index 0,
                    // while a byte of -128 would give index -1 and throw. Output position i takes
                    // input byte len-1-i, so for three bytes out[0] comes from byte 2.
                    char c = chars[xorData[keyIndex] + 127];
                    // Subtracting keyOffset (238) wraps in char arithmetic, so a table char of 300
                    // gives 62.
                    out[i] = (char)(c - keyStart);
                }
                return new String(out);
            }

            // The remaining branches read from a null array and throw.
            if (clearedFlagsD) {
                stateCounter = (stateSeed + 75) % 128;
                int len = ((Object[]) null).length;
                char[] xored = new char[len];
                for (int i = 0; i < len; i++) {
                    stateCounter = (stateSeed + 99) % 128;
                    char c = chars[((char[]) null)[len - 1 - i] - 127];
                    xored[i] = (char)(c - keyStart);
                }
                return new String(xored);
            }

            char[] trimmed = new char[((Object[]) null).length];
            for (int i = 0; i < trimmed.length; i++) {
                stateSeed = (stateCounter + 109) % 128;
                int keyIndex = trimmed.length - 1 - i;
                char c = chars[((int[]) null)[keyIndex] - 127];
                int result2 = c - keyStart;
                trimmed[i] = (char)result2;
            }
            return new String(trimmed);
        } catch (Throwable thrown) {
            // Any failure, including an unsupported charset name, propagates unchecked through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
