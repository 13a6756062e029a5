/*
 * Provides the shared start and stop behaviour for sensor-backed location sources. Both methods
 * consult the subclass's isEnabled check and log the provider name at debug level before they
 * answer. start reports false when the source is not enabled, so a subclass can return before
 * registering anything. The four static chars are the keys passed to BlockDecipher by the string
 * decoder.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

public abstract class AbstractSensorSource implements LocationSource {
    private static char firstKey = '\u1616';
    private static char secondKey = '\u0a54';
    private static char thirdKey = '\uf431';
    private static char fourthKey = '\ud438';

    @Override
    public boolean start(Equatable request) {
        // The result of this single isEnabled call decides the return value; a false result ends
        // start before any subclass registration runs.
        switch ((isEnabled() ? 1 : 0)) {
            case 0:
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decryptString("").intern(), getProviderName(), decryptString("").intern());
                return false;
            default:
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, getProviderName(), decryptString("").intern());
                return true;
        }
    }

    @Override
    public boolean stop() {
        // Here isEnabled only chooses which message is logged, because both branches return true.
        switch ((isEnabled() ? 1 : 0)) {
            case 0:
                // a source stopped after it was disabled still releases what it registered
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, decryptString("").intern(), getProviderName(), decryptString("").intern());
                return true;
            default:
                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, getProviderName(), decryptString("").intern());
                return true;
        }
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length.
    private static String decryptString(String str) {
        char[] values = str.toCharArray();
        char[] results = new char[values.length];
        int pos = 0;
        // Input is consumed in pairs, so the decoder needs an even number of chars; each pair is
        // deciphered in place with the four static keys.
        while ((pos < values.length)) {
            char[] block = new char[]{values[pos], values[pos + 1]};
            BlockDecipher.decipherBlock(block, firstKey, secondKey, thirdKey, fourthKey);
            results[pos] = block[0];
            results[pos + 1] = block[1];
            pos += 2;
        }
        return new String(results, 1, results[0]);
    }
}
