/*
 * Hands out the Logger provided by the module after a Dagger null check. The check's message comes
 * from the same block-by-block enciphering with a cloned static key. The private constructor can
 * be reached only through the static create method.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggerFactory implements Factory {
    private static final int[] key = {};

    private final MobilityModule module;

    @Override
    public final Object get() {

        Logger logger = module.provideLogger();

        // Decodes the null-check message two ints (four chars) at a time.
        int[] encoded = new int[]{};
        char[] toEncrypt = new char[4];
        char[] result = new char[56];
        // The cloned key keeps any changes made during enciphering away from the shared static
        // array, so repeated get calls start from the same key.
        int[] keyCopy = (int[]) key.clone();

        for (int i = 0; i < 28; i += 2) {

            // The high half of an int goes first, then the low half. Two ints make one four-char
            // block, which is deciphered in place and then copied to result at offset i times two.
            toEncrypt[0] = (char) (encoded[i] >>> 16);
            toEncrypt[1] = (char) (encoded[i]);
            toEncrypt[2] = (char) (encoded[i + 1] >>> 16);
            toEncrypt[3] = (char) (encoded[i + 1]);
            FeistelCipher.encipherBlock(toEncrypt, keyCopy);
            result[i << 1] = toEncrypt[0];
            result[(i << 1) + 1] = toEncrypt[1];
            result[(i << 1) + 2] = toEncrypt[2];
            result[(i << 1) + 3] = toEncrypt[3];
        }
        return (Logger) Preconditions.checkNotNull(logger, new String(result, 0, 56).intern());
    }

    private LoggerFactory(MobilityModule module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static LoggerFactory create(MobilityModule module) {
        return new LoggerFactory(module);
    }

    private static boolean assertionsDisabled = !LoggerFactory.class.desiredAssertionStatus();
}
