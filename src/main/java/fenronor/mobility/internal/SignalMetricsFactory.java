/*
 * Dagger factory that hands out the module's SignalMetrics, failing with a NullPointerException if
 * the module returns null. The message for that failure is rebuilt on each get().
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignalMetricsFactory implements Factory {
    private final MobilityModule module;

    @Override
    public final Object get() {
        SignalMetrics signalMetrics = module.provideSignalMetrics();
        // Decodes the null-check message by XOR with a position-dependent key.
        char[] encoded = "".toCharArray();
        // The message length is fixed at 56 chars.
        char[] decoded = new char[56];
        for (int i = 0; i < 56; i++) {
            // Char i is XORed with i times the 64-bit constant; the int and char casts keep only
            // the low 16 bits of that product.
            decoded[i] = (char) ((int) (encoded[i] ^ (i * 6746014138172891238L)));
        }
        // Returns the module's instance itself when it is non-null.
        return Preconditions.checkNotNull(signalMetrics, new String(decoded).intern());
    }

    private SignalMetricsFactory(MobilityModule module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static SignalMetricsFactory create(MobilityModule module) {
        return new SignalMetricsFactory(module);
    }

    private static boolean assertionsDisabled = !SignalMetricsFactory.class.desiredAssertionStatus();
}
