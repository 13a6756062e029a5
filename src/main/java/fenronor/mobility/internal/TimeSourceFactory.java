/*
 * Dagger factory that hands out the module's TimeSource, failing through checkNotNull if it is
 * null. The message is made by permuting the encoded chars with KEY. The first four permuted chars
 * are then used to rework the rest.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimeSourceFactory implements Factory {
    /**
     * Used twice: as the permutation key and as the multiplier of the per-position mask.
     */
    private static final long KEY = 6121017183180478069L;

    private final MobilityModule module;

    @Override
    public final Object get() {
        TimeSource timeSource = module.provideTimeSource();
        // The first four chars of the permuted array seed the decoding of the rest.
        char[] encoded = "".toCharArray();
        char[] decoded = CharPermuter.permuteChars(KEY, encoded);
        // Starts at 4 because slots 0–3 are seeds. For example, i = 5 is XORed with seed
        // decoded[1] and with KEY × 1; i = 8 wraps back to seed decoded[0] with KEY × 4.
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) ((int) ((char) ((decoded[i % 4] ^ decoded[i]) ^ (KEY * (i - 4)))));
        }
        // Skips the four seed chars, so the message is decoded.length − 4 chars long.
        return (TimeSource) Preconditions.checkNotNull(timeSource, new String(decoded, 4, decoded.length - 4).intern());
    }

    private TimeSourceFactory(MobilityModule module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static TimeSourceFactory create(MobilityModule module) {
        return new TimeSourceFactory(module);
    }

    private static boolean assertionsDisabled = !TimeSourceFactory.class.desiredAssertionStatus();
}
