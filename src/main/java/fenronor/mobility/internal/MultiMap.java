package fenronor.mobility.internal;

import java.util.HashMap;
import java.util.List;

/**
 * Allows the caller to create maps where each key is mapped to a list of values.
 *
 * @hide
 */
public final class MultiMap<K, V> {

    /**
     * The actual internal map.
     * The keys are the supplied keys that would be used for storage and retrieval.
     */
    public HashMap<K, List<V>> valuesByKey;

    public MultiMap() {
        valuesByKey = new HashMap<>();
    }
}
