/*
 * Keeps one on/off flag in a private SharedPreferences file. isEnabled and setEnabled open the
 * same file, named by the slice at offset 0. Both use the key decoded once at class load from
 * offset 9, so a value written by one is read by the other. A missing key or a null preferences
 * object reads as enabled.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    private static final char[] data = {};
    private static final long key = 2934660421654656231L;
    private static final String prefKey = decode(9, '\u5446').intern();

    public static boolean isEnabled(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(decode(0, '\u4bf4').intern(), Context.MODE_PRIVATE);
        // Stays true when getSharedPreferences returns null or the key was never written.
        boolean enabled = true;
        if (sharedPrefs != null) {
            enabled = sharedPrefs.getBoolean(prefKey, true);
        }
        return enabled;
    }

    public static void setEnabled(MobilityService service, boolean enabled) {
        SharedPreferences sharedPrefs = service.getSharedPreferences(decode(0, '\u4bf4').intern(), Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putBoolean(prefKey, enabled);
            // commit writes synchronously and returns whether it succeeded; that result is not
            // checked here.
            edit.commit();
        }
    }

    // Decodes a 9-character XOR-obfuscated string from the data table.
    private static String decode(final int offset, final char xorChar) {

        // The length is fixed at nine, so offset 0 reads data[0..8] and offset 9 reads
        // data[9..17].
        final char[] decoded = new char[9];
        for (int i = 0; i < decoded.length; i++) {

            decoded[i] = (char) (data[offset + i] ^ (key * i) ^ xorChar);
        }

        return new String(decoded);
    }
}
