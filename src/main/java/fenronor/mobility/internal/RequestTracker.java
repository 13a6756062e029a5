/*
 * Keeps one sensor source running with a request merged from the requests of all registered
 * listeners. add and remove keep three things in step: the listener registry, the map of each
 * listener's own request, and lastRequest, which is the merged request last applied. When the
 * registry is non-empty, the source is started again only when lastRequest.matches returns true
 * for the new merged request; otherwise only lastRequest is updated. When the registry's
 * removeListener reports true, remove resets the tracker and stops the source.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class RequestTracker<T> {
    private static long key = -1031798980902994481L;
    /**
     * Null before the first successful start and again after remove stops the source.
     */
    private Equatable lastRequest;
    private final AbstractSensorSource source;
    private final SensorSourceBase<T> registry;
    private Aggregator merger;
    /**
     * Maps each listener to the request it was added with, not the merged one; because the map is
     * raw, values are cast back to Equatable when read.
     */
    private final HashMap pendingRequests = new HashMap();
    private static int toggle = 1;

    public RequestTracker(AbstractSensorSource source, SensorSourceBase registry, Aggregator merger) {
        this.source = source;
        this.registry = registry;
        this.merger = merger;
    }

    // Decodes an obfuscated string; the first four chars are the key stream seed.
    private static String decryptString(String input) {
        char[] chars = input.toCharArray();
        chars = CharPermuter.permuteChars(key, chars);
        int pos = 4;

        while (pos < chars.length) {
            chars[pos] = (char) (chars[pos] ^ chars[pos % 4] ^ (pos - 4) * key);
            ++pos;
        }

        return new String(chars, 4, chars.length - 4);
    }

    public final boolean add(@NonNull T listener, Equatable request) throws UnsupportedEncodingException {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, source.getProviderName(), decryptString("").intern(), request);

        // The merge covers the stored requests plus the new one and is computed before the new
        // listener is stored.
        Equatable combined = this.merger.combine(this.pendingRequests.values(), request);

        switch (this.registry.listenerCount()) {
            // With no listeners registered the source is started with the merged request; if start
            // fails, nothing is recorded and the listener is not added.
            case 0:
                if ((toggle + 19) % 2 != 0) {

                }

                switch (!this.source.start(combined) ? 1 : 0) {
                    case 1:
                        return false;
                    default:
                        this.lastRequest = combined;
                        break;
                }

                break;
            default:
                // A false match stores the listener and the merged request without touching the
                // source, while a true match falls through to start the source again below.
                switch (this.lastRequest.matches(combined) ? 'M' : 'Z') {
                    case 'M':
                        break;
                    default:
                        this.lastRequest = combined;
                        registry.addListener(listener);
                        pendingRequests.put(listener, request);
                        return true;
                }

                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, this.source.getProviderName(), decryptString("").intern(), this.lastRequest, decryptString("").intern(), combined);

                switch (!source.start(combined) ? 1 : 0) {
                    case 1:
                        return false;
                    default:
                        this.lastRequest = combined;
                        break;
                }
        }

        // Listener and request are stored only after a successful start, so a failed start leaves
        // the registry and map unchanged.
        this.registry.addListener(listener);
        this.pendingRequests.put(listener, request);

        return true;
    }

    public final boolean remove(@NonNull T listener) throws UnsupportedEncodingException {
        Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, source.getProviderName(), decryptString("").intern());

        // Read before any removal so the merger can exclude this listener's request; HashMap
        // returns null here for a listener that was never added.
        Equatable request = (Equatable) pendingRequests.get(listener);

        switch (!this.registry.removeListener(listener) ? '\"' : '^') {
            case '\"':
                switch (this.lastRequest == null ? '\b' : 'a') {
                    case '\b':
                        return true;
                    default:
                        // The map values still contain this listener's request at this point,
                        // because the entry is removed only after the new merged request is
                        // settled.
                        Equatable remaining = this.merger.combineExcluding(this.pendingRequests.values(), request);

                        switch (this.lastRequest.matches(remaining) ? 1 : 0) {
                            case 0:
                                this.lastRequest = remaining;
                                this.pendingRequests.remove(listener);
                                return true;
                            default:
                                Logger2.getInstance().log(ServiceLoggingSettings.LogType.DEBUG, source.getProviderName(), decryptString("").intern(), lastRequest, decryptString("").intern(), remaining);

                                switch (source.start(remaining) ? 1 : 0) {
                                    case 1:
                                        this.lastRequest = remaining;
                                        pendingRequests.remove(listener);
                                        return true;
                                    default:
                                        // On a failed restart, the entry stays in the map and
                                        // lastRequest keeps its old value, while the registry has
                                        // already dropped the listener.
                                        return false;
                                }
                        }
                }
            default:
                if (!((toggle + 15) % 2 == 0)) {

                }

                // Clearing lastRequest and the map returns the tracker to its initial state before
                // the source is stopped, and the result of stop is returned.
                this.lastRequest = null;
                this.pendingRequests.clear();
                return source.stop();
        }
    }
}
