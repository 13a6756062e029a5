/*
 * Enciphers four chars as two 32-bit halves through 16 Feistel rounds, then mixes in subkeys 16
 * and 17. It writes the result back into input and also returns it as two ints. The subkey array
 * is reversed in place before the rounds and again at the end, so the rounds read it from the back
 * and the caller gets its order back. The round function draws on the shared S-boxes of
 * StaticFeistelTables.
 */
package fenronor.mobility.internal;

public final class FeistelCipher {
    public static int[] encipherBlock(char[] input, int[] expandedSubkeys) {
        int i;
        int[] box = new int[] { 0, 0 };
        // Chars widen without sign, so 0x1234 and 0xABCD give x0 = 0x1234ABCD.
        int x0 = input[0] << 16;
        x0 = x0 + input[1];

        int x1  = input[2] << 16;
        x1 = x1 + input[3];

        reverseSubkeys(expandedSubkeys);

        for (i = 0; i < 16; i++) {
            x0 ^= expandedSubkeys[i];
            x1 ^= feistelEncrypt(x0);
            // These three XORs swap the halves without a temporary.
            x1 = x0 ^ x1;
            x0 = x1 ^ x0;
            x1 = x0 ^ x1;
        }

        x0  ^= expandedSubkeys[16];
        x1  ^= expandedSubkeys[17];

        box[0] = x1;
        box[1] = x0;

        input[0] = (char) (x1 >>> 16);
        input[1] = (char) x1;
        input[2] = (char) (x0 >>> 16);
        input[3] = (char) x0;

        reverseSubkeys(expandedSubkeys);
        return box;
    }

    private static void reverseSubkeys(int[] expandedSubkeys) {
        int i, temp;
        int subkeysLength = expandedSubkeys.length;

        for (i = 0; i < subkeysLength / 2; i++) {
            temp = expandedSubkeys[i];
            expandedSubkeys[i] = expandedSubkeys[subkeysLength - i - 1];
            expandedSubkeys[subkeysLength - i - 1] = temp;
        }
    }

    private static int feistelEncrypt(int n) {
        int rv;
        // Each byte of n, high to low, indexes its own S-box; the sums wrap modulo 2^32.
        int b3 = ((n >>> 24) & 0xff);
        int b2 = ((n >>> 16) & 0xff);
        int b1 = ((n  >>> 8) & 0xff);
        int b0 =  (n & 0xff);
        StaticFeistelTables T = StaticFeistelTables.INSTANCE;
        int[][] S = T.sBoxes;
        rv = S[0][b3] + S[1][b2];
        rv ^= S[2][b1];
        rv += S[3][b0];
        return rv;
    }
}
