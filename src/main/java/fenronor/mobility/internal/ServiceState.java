/*
 * Holds state for one MobilityService and its ProfileStore: pending events, a hash cache, sorted
 * entries and several timestamps. The constructor opens the service's private SharedPreferences
 * and loads the start time. Preference names and keys come from decrypt, which maps bytes in
 * reverse through a static alphabet and subtracts a bias. Any failure in decrypt escapes through
 * rethrow without a throws clause.
 */
package fenronor.mobility.internal;

import android.content.Context;
import android.content.SharedPreferences;

import fenronor.pd.service.MobilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public final class ServiceState {
    private MobilityService service;
    private ProfileStore profileStore;
    private ArrayList<Object> pendingEvents = new ArrayList<>();
    private HashMap cache = new HashMap();
    private TreeMap sortedEntries = new TreeMap();
    private long lastSeen = 0;
    private long startTime = 0;
    private long lastUpdate = 0;
    private String prefix = "";
    private String label = "";
    /**
     * Field initializers run before the constructor body, so prefsName is already decoded when the
     * constructor opens the preferences.
     */
    private String keyPrefix = decrypt("").intern();
    private String prefsName = decrypt("").intern();
    private long elapsed = 0;

    private static int bias = 78;
    private static char[] alphabet = {};
    private static boolean flagB = true;
    private static boolean flagA = true;

    public ServiceState(MobilityService mobilityService, ProfileStore profiles) {
        service = mobilityService;
        profileStore = profiles;
        SharedPreferences prefs = service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // If the key has never been stored, the current time is used, so startTime becomes the
        // moment this object was built.
        startTime = prefs.getLong(decrypt("").intern(), System.currentTimeMillis());
    }

    // Decodes a string by looking up its bytes, in reverse order, in the alphabet.
    private static String decrypt(String encrypted) {
        try {
            String decryptedString;
            byte[] encryptedBytes = encrypted.getBytes("");
            char[] alphabet = ServiceState.alphabet;
            int bias = ServiceState.bias;
            // Because flagB starts true, the switch selects 0 and runs the default branch.
            switch (flagB ? 0 : 1) {
                default: {
                    char[] chars = new char[encryptedBytes.length];
                    for (int i = 0; i < chars.length; i++) {
                        // Adding 127 shifts a signed byte into an alphabet index, so byte 0 reads
                        // alphabet[127] and byte -5 reads alphabet[122]. The bias is then
                        // subtracted from that char, and reading from the last byte reverses the
                        // order.
                        chars[i] = (char) (alphabet[(encryptedBytes[chars.length - 1 - i] + 127)] - bias);
                    }
                    decryptedString = new String(chars);
                    break;
                }
                case 1:
                    switch (flagA ? 12 : 43) {
                        case 12: {
                            int length = ((Object[]) null).length;
                            char[] chars = new char[length];
                            for (int i3 = 0; i3 < length; i3++) {
                                chars[i3] = (char) (alphabet[((char[]) null)[length - 1 - i3] - 127] - bias);
                            }
                            decryptedString = new String(chars);
                            break;
                        }
                        default: {
                            int length = ((Object[]) null).length;
                            char[] alphabetString = new char[length];
                            for (int i5 = 0; i5 < length; i5++) {
                                alphabetString[i5] = (char) (alphabet[((int[]) null)[length - 1 - i5] - 127] - bias);
                            }
                            decryptedString = new String(alphabetString);
                            break;
                        }
                    }
            }
            return decryptedString;
        } catch (Throwable thrown) {
            // rethrow never returns; this throw only satisfies the compiler, while the original
            // throwable is the one that actually propagates.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, so checked
        // exceptions pass through unchanged without being declared.
        throw (T) thrown;
    }
}
