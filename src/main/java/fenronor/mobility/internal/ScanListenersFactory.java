/*
 * Supplies the scan-listener list that MobilityModule builds from a WifiScanFilter taken from the
 * provider, as a Dagger factory. Each get() asks the provider for a filter and asks the module for
 * a list. It then builds a message string from the static table and bias. A null list fails
 * through Preconditions.checkNotNull, and any throwable raised along the way is rethrown
 * unchanged.
 */
package fenronor.mobility.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ScanListenersFactory implements Factory {
    private static char[] alphabet = {};
    private static int bias = 248;

    /**
     * Module whose provideScanListeners does the real construction; this factory only forwards to
     * it.
     */
    private final MobilityModule module;
    /**
     * Queried on every get(), so each list is built around whatever filter the provider returns at
     * that moment.
     */
    private final Provider<WifiScanFilter> scanFilterProvider;

    @Override
    public final Object get() {
        try {
            List list = module.provideScanListeners(scanFilterProvider.get());

            // Decodes the null-check message by looking up its bytes, in reverse order, in the alphabet.
            byte[] encoded = "".getBytes("ISO-8859-1");
            char[] chars = new char[encoded.length];

            for (int i = 0; i < chars.length; i++) {
                // Bytes are read from the end, so char 0 comes from the last byte, char 1 from the
                // one before it, and so on; each looked-up table value is lowered by bias.
                chars[i] = (char) (alphabet[encoded[(chars.length - 1) - i] + 127] - bias);
            }
            // Returns the list unchanged when it is non-null; a null list makes Dagger's
            // checkNotNull throw a NullPointerException carrying the built message.
            return Preconditions.checkNotNull(list, new String(chars).intern());
        } catch (Throwable thrown) {
            // Checked exceptions, such as UnsupportedEncodingException from getBytes, leave get()
            // as they are, without being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Private so that instances come only from create(); the null checks run only when assertions
     * are enabled for this class.
     */
    private ScanListenersFactory(MobilityModule module, Provider<WifiScanFilter> scanFilterProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!assertionsDisabled && scanFilterProvider == null) {
            throw new AssertionError();
        }
        this.scanFilterProvider = scanFilterProvider;
    }

    public static ScanListenersFactory create(MobilityModule module, Provider scanFilterProvider) {
        return new ScanListenersFactory(module, scanFilterProvider);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable escapes as is; the RuntimeException
        // return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    /**
     * Read by the constructor, which runs only after class initialisation, so this field is
     * already set even though it is declared last.
     */
    private static boolean assertionsDisabled = !ScanListenersFactory.class.desiredAssertionStatus();
}
