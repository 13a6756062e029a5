/*
 * Holds a primary and a secondary string with a fixed timeout. decodeWith builds a string of the
 * same length as syndrom. It copies key and directions, XORs the first key character with
 * randomSeed and adds serialNbr to the third direction character. Then, for each input character,
 * it calls BlockMixer.mix on those copies and XORs the character with one state element and a
 * fixed mask.
 */
package fenronor.mobility.internal;

public final class ServerConfig {
    private static char xorMask      = '\ud761';
    private static int  roundCounter = 0;
    private static int  stepCounter  = 1;
    private final int    timeoutMs;
    final         String primary;
    final         String secondary;

    public ServerConfig(final String primary, final String secondary) {
        // The timeout is always 90000 ms, which is 90 seconds, whatever arguments are passed.
        timeoutMs = 90000;
        this.primary = primary;
        this.secondary = secondary;
    }

    // Decodes an obfuscated string using a keyed state that is remixed for every character.
    static String decodeWith(final char randomSeed, final String key, final String directions, final String syndrom, final int serialNbr) {
        final char[] test = syndrom.toCharArray();
        int step = roundCounter + 11;
        stepCounter = step % 128;
        final char[] directionChars = directions.toCharArray();

        // key needs at least four characters because state_ is indexed modulo 4. directions needs
        // at least three because dir_[2] is changed. Working on copies leaves the callers' arrays
        // untouched.
        final char[] state_      = key.toCharArray().clone();
        final char[] dir_        = directionChars.clone();
        state_[0] ^= randomSeed;
        dir_[2] += (char) serialNbr;
        final int length = test.length;
        final char[] secretKey_   = new char[length];
        for (int i = 0; i < length; i++) {
            step = stepCounter + 89;
            roundCounter = step % 128;
            BlockMixer.mix(state_, dir_, i);
            // state_ is mixed before each XOR, so character i depends on all earlier rounds. The
            // index (i + 3) % 4 selects state_[3] for i = 0, state_[0] for i = 1 and state_[1] for
            // i = 2.
            secretKey_[i] = (char) (int) ((long) (test[i] ^ state_[(i + 3) % 4]) ^ xorMask);
        }

        return new String(secretKey_);
    }
}
