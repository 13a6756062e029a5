/*
 * Builds one debug log entry that reports, for eight permission strings, whether the service
 * process or its caller holds each one. Every entry is a label, a shared separator and one of two
 * status words, chosen by comparing checkCallingOrSelfPermission with PERMISSION_GRANTED. Entries
 * are split by a one-character delimiter. All text is read from slices of the data table through
 * decode, and the finished string goes to LogManager at debug level with a tag taken from the
 * table's last slice.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.pm.PackageManager;

public final class PermissionReporter {

    private static final char[] data = {};
    /**
     * Multiplied by the character position in decode, so each position in a slice gets its own
     * mask. The product wraps on overflow, and only its low 16 bits survive the char cast.
     */
    private static final long key = -752395934691066628L;

    public static void logPermissions(MobilityService service) {

        final StringBuilder stringBuilder = new StringBuilder();

        // Each entry appends its label first, then the separator from data[39..42], and only then
        // computes the status word.
        stringBuilder.append(decode(0, '\u24ec', 39).intern()).append(decode(39, '\u2a1c', 4).intern());

        // The status word comes from data[43..49] when the check returns PERMISSION_GRANTED and
        // from data[50..55] for any other result.
        final String sub = service.checkCallingOrSelfPermission(decode(0, '\u24ec', 39).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern();
        stringBuilder.append(sub).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(57, '\u36c6', 27).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(57, '\u36c6', 27).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        // Here the appended label is read from data[84..111], while the string actually checked is
        // the separate slice data[112..139].
        stringBuilder.append(decode(84, '\0', 28).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(112, '\u6f14', 28).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(140, '\u266f', 39).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(140, '\u266f', 39).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(179, '\0', 36).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(179, '\0', 36).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(215, '\u14cc', 41).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(215, '\u14cc', 41).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(256, '\uf8f8', 41).intern()).append(decode(39, '\u2a1c', 4).intern());
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(256, '\uf8f8', 41).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern()).append(decode(56, '\0', 1).intern());

        stringBuilder.append(decode(297, '\0', 32).intern()).append(decode(39, '\u2a1c', 4).intern());
        // The last entry gets no trailing delimiter, so the message does not end with one.
        stringBuilder.append(service.checkCallingOrSelfPermission(decode(297, '\0', 32).intern()) == PackageManager.PERMISSION_GRANTED ? decode(43, '\0', 7).intern() : decode(50, '\0', 6).intern());

        LogManager.getInstance().log(ServiceLoggingSettings.LogType.d, decode(329, '\u05fb', 29).intern(), stringBuilder.toString());
    }

    // Decodes an XOR-obfuscated string from the data table.
    private static String decode(final int index, final char xorChar, final int length) {
        final char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            // At i = 0 the key term is zero, so the first char is data[index] XOR xorChar. With
            // xorChar '\0' only the key term changes a char. The slice spans data[index] to
            // data[index + length - 1], so the tag read with index 329 and length 29 ends at
            // data[357].
            decoded[i] = (char) (data[index + i] ^ (key * i) ^ xorChar);
        }
        return new String(decoded);
    }
}
