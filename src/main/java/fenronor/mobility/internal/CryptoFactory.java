/*
 * A Dagger factory whose get asks MobilityModule for a Crypto and returns it through a not-null
 * check, with the check's message built from a character array on every call. Instances come only
 * from create, since the constructor is private.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CryptoFactory implements Factory {

    private final MobilityModule module;

    @Override
    public final Object get() {
        Crypto crypto = module.provideCrypto();
        // Decodes the null-check message: shift each char, rotate by four, then reverse.
        char[] encoded = "".toCharArray();
        char[] decoded = new char[56];

        for (int i = 0; i < 56; i++) {
            // Adding 260, narrowing to char and then subtracting 166 is a net shift of +94, modulo
            // 65536.
            decoded[i] = (char) ((int) ((char) (encoded[i] + 260) - 166));
        }

        // The copy keeps the source intact while both arraycopy calls write into decoded: elements
        // 4..55 move to the front and 0..3 to the end.
        char[] copy = new char[56];
        System.arraycopy(decoded, 0, copy, 0, 56);
        System.arraycopy(copy, 0, decoded, 52, 4);
        System.arraycopy(copy, 4, decoded, 0, 52);

        char[] reversed = new char[56];
        for (int i = 0; i < 56; i++) {
            reversed[i] = decoded[56 - i - 1];
        }
        // checkNotNull returns the Crypto unchanged when it is non-null, and otherwise throws a
        // NullPointerException carrying the built message.
        return (Crypto) Preconditions.checkNotNull(crypto, new String(reversed).intern());
    }

    private CryptoFactory(MobilityModule module) {
        // Runs only when assertions are enabled for this class.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public static CryptoFactory create(MobilityModule module) {
        return new CryptoFactory(module);
    }

    private static boolean assertionsDisabled = !CryptoFactory.class.desiredAssertionStatus();
}
