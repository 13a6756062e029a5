/*
 * Computes a remainder and a carry, both by 65535, from the state and stores them at slot (i+3)%4
 * of block and key.
 */
package fenronor.mobility.internal;

public final class BlockMixer {
    // multiply-with-carry step over four-char state arrays
    public static void mixBlock(char[] block, char[] key, int i) {
        char mixed = (char) ((block[i % 4] * 32718 + key[(i + 2) % 4]) % 65535);
        key[(i+3) % 4] = (char) ((block[(i+3) % 4] * 32718 + key[(i + 2) % 4]) / 65535);
        // Stored last, since the carry above still needs this slot's old value.
        block[(i+3) % 4] = mixed;
    }
}
