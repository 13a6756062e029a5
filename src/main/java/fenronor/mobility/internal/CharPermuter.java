/*
 * Reorders chars by the bits of index: up to four chars whose bit is set fill slots 0 to 3 in
 * order, and the rest fill from slot 4 on.
 */
package fenronor.mobility.internal;

public final class CharPermuter {
    public static char[] permuteChars(long index, char[] input) {
        int i;
        int j = 0;
        int p = 4;
        char[] output = new char[input.length];
        for (i = 0; i < input.length; i++) {
            if ((((index >>> i) & 0x0001) == 1) && (j < 4)) {
                output[j++] = input[i];
            }
            else if (p < output.length) {
                output[p++] = input[i];
            } else {
                // Once the tail is full, chars go to the front; with four chars and no bits set,
                // the order stays unchanged.
                output[j++] = input[i];
            }
        }
        return output;
    }
}
