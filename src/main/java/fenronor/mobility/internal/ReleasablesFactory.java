/*
 * A Dagger factory that asks the module for the releasables list, passing it a cache flusher taken
 * from the provider. A null list is rejected through Preconditions.checkNotNull. The message for
 * that check is rebuilt from an encoded char array on every get call.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ReleasablesFactory implements Factory {
    private final MobilityModule module;
    private final Provider<SqlCacheFlusher> cacheFlusherProvider;

    @Override
    public final Object get() {
        // A new flusher is requested from the provider on each get.
        List list = module.provideReleasables(cacheFlusherProvider.get());

        // Decodes the null-check message: shift each char, then rotate.
        char[] encoded = "".toCharArray();
        char[] decoded = new char[56];

        for (int i = 0; i < 56; i++) {
            decoded[i] = (char) (((char) (encoded[i] + 112)) - 18);
        }
        char[] result = new char[56];
        System.arraycopy(decoded, 0, result, 0, 56);
        // The last 11 chars move to the front and the first 45 follow them, which is a right
        // rotation by 11.
        System.arraycopy(result, 0, decoded, 11, 45);
        System.arraycopy(result, 45, decoded, 0, 11);
        return Preconditions.checkNotNull(list, new String(decoded).intern());
    }

    private ReleasablesFactory(MobilityModule module, Provider<SqlCacheFlusher> cacheFlusherProvider) {
        // Null arguments are caught here only when assertions are enabled for this class.
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && cacheFlusherProvider == null) {
            throw new AssertionError();
        }
        this.cacheFlusherProvider = cacheFlusherProvider;
    }

    public static ReleasablesFactory create(MobilityModule module, Provider cacheFlusherProvider) {
        return new ReleasablesFactory(module, cacheFlusherProvider);
    }

    private static boolean assertionsDisabled = !ReleasablesFactory.class.desiredAssertionStatus();
}
