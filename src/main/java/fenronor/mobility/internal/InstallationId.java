package fenronor.mobility.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This class is used to store the values concerning the ownership of the device in the
 * same sdk install.
 *
 * @hide
 */
public final class InstallationId {

    /**
     * The installation id: built from the device id when there is one, otherwise the stored random id.
     */
    public String installationId;

    /**
     * The device id, or a random id kept in the shared preferences when there is no device id.
     */
    public String uuid;

    private SecureSettingsReader store;

    private InstallationId(ContextWrapper context, SecureSettingsReader store) {
        installationId = null;
        uuid = "";
        this.store = store;
        loadId(context);
    }

    public InstallationId(ContextWrapper context) {
        this(context, new SecureSettingsReader(context));
    }

    private void loadId(ContextWrapper context) {
        uuid = store.getAndroidId();
        if (uuid != null) {
            installationId = decryptString('\ufc13', "", "", "", 0x00000000).intern() + uuid;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(decryptString('\uaf9c', "", "", "", 0x00000000).intern(), Context.MODE_PRIVATE);
            String storedId = sharedPreferences.getString(decryptString('\ubfec', "", "", "", 0x00000000).intern(), null);
            if (storedId == null) {
                storedId = UUID.randomUUID().toString().replaceAll(decryptString('\u54ca', "", "", "", -1868913149).intern(), "");
                sharedPreferences.edit().putString(decryptString('\ubfec', "", "", "", 0x00000000).intern(), storedId).commit();
            }
            uuid = storedId;
            installationId = uuid;
        }
    }

    private static char keyChar = 9283;

    private static String decryptString(char c, String enc, String key, String sub, int offset) {
        char[] input = sub.toCharArray();
        char[] keyChars = key.toCharArray();
        char[] block = enc.toCharArray().clone();
        char[] vector = keyChars.clone();
        block[0] ^= c;
        vector[2] += offset;
        char[] output = new char[input.length];

        for (int i = 0; i < input.length; ++i) {
            BlockMixer.mixBlock(block, vector, i);
            output[i] = (char) (input[i] ^ block[(i + 3) % 4] ^ keyChar);
        }

        return new String(output);
    }
}
