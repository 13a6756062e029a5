/*
 * Encodes a byte array as Base64-style text using a 64-character alphabet that the static
 * initializer builds once at class load. Input is processed in 3-byte groups, each becoming four
 * characters, and a final group of one or two bytes is padded with '='. encodeToString wraps the
 * character array produced by encodeBase64 in a String, and a null or empty array yields an empty
 * string.
 */
package fenronor.mobility.internal;

import java.util.Arrays;

public final class Base64Encoder {
    public static final String encodeToString(final byte[] raw) {
        return new String(encodeBase64(raw));
    }

    private static char[] encodeBase64(final byte[] raw) {
        final int len = raw != null ? raw.length : 0;
        if (len == 0)
            return new char[0];

        // Bytes that fill whole 3-byte groups, for example len 4 gives mainLen 3, so one byte is
        // left for the tail step.
        final int mainLen = len / 3 * 3;
        // Addition binds tighter than the shift, so this is ceil(len / 3) * 4; for len 4 it is ((3
        // / 3) + 1) << 2 = 8 output chars.
        final int total = (len - 1) / 3 + 1 << 2;
        final char[] out = new char[total];

        int i = 0;
        int j = 0;
        while (i < mainLen) {
            // Packs three unsigned bytes into a 24-bit value, which the next four lines split into
            // 6-bit alphabet indexes, high bits first.
            int t = (raw[i++] & 0xFF) << 16 | (raw[i++] & 0xFF) << 8 | raw[i++] & 0xFF;
            out[j++] = alphabet[t >>> 18 & 0x3F];
            out[j++] = alphabet[t >>> 12 & 0x3F];
            out[j++] = alphabet[t >>> 6 & 0x3F];
            out[j++] = alphabet[t & 0x3F];
        }

        // j is reused here as the count of leftover bytes, 0, 1 or 2.
        j = len - mainLen;
        if (j > 0) {
            // The first leftover byte is shifted to bits 10-17, and a second one to bits 2-9, so
            // the same 6-bit slicing as the main loop applies; with one byte, two chars plus "=="
            // are written, and with two bytes, three chars plus "=".
            final int t = (raw[mainLen] & 0xFF) << 10 | (j == 2 ? (raw[len - 1] & 0xFF) << 2 : 0);
            out[total - 4] = alphabet[t >> 12];
            out[total - 3] = alphabet[t >>> 6 & 0x3F];
            out[total - 2] = j == 2 ? alphabet[t & 0x3F] : '=';
            out[total - 1] = '=';
        }

        return out;
    }

    final private static int[] decodeIndex;
    private static int shiftOffset = 150;
    private static int tempState = 0;
    private static int savedState = 1;
    private static final char[] alphabet;
    // Builds the encoding alphabet from the scrambled table and its reverse lookup
    static {
        char[] crypted = "".toCharArray();
        char[] temp = new char[64];

        for (int i = 0; i < 64; i++) {
            final int state = savedState + 103;
            tempState = state % 128;
            if (state % 2 != 0) {

            }
            temp[i] = (char) (crypted[i] + 235);
            temp[i] -= shiftOffset;
        }

        char[] temp2 = new char[temp.length];
        System.arraycopy(temp, 0, temp2, 0, temp.length);
        // These two copies rotate the 64 entries left by 29: entries 29..63 move to 0..34 and
        // entries 0..28 move to 35..63.
        System.arraycopy(temp2, 0, temp, 35, 29);
        System.arraycopy(temp2, 29, temp, 0, 35);

        char[] temp3 = new char[temp.length];
        for (int i = 0; i < temp3.length; i++) {
            final int state = tempState + 21;
            savedState = state % 128;
            if (state % 2 != 0) {

            }
            // Reverses the rotated table to give the final alphabet order.
            temp3[i] = temp[temp3.length - i - 1];
        }

        alphabet = new String(temp3).intern().toCharArray();

        // Reverse lookup from character code to alphabet position; each alphabet char must be
        // below 256 or this indexing throws.
        decodeIndex = new int[256];
        Arrays.fill(decodeIndex, -1);
        for (int i = 0, iS = alphabet.length; i < iS; i++)
            decodeIndex[alphabet[i]] = i;
        // '=' maps to 0 so padding counts as a zero-valued digit; codes outside the alphabet stay
        // -1.
        decodeIndex['='] = 0;
    }
}
