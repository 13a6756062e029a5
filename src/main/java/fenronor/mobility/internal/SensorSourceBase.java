package fenronor.mobility.internal;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SensorSourceBase<T> {
    protected final Set<T> listeners = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>()
    );

    protected final SensorDataMap sensorHub;

    protected SensorSourceBase(final SensorDataMap sensorHub) {
        this.sensorHub = sensorHub;
    }

    public abstract T getListener();

    /** Adds a listener; returns true when it is the first one. */
    public final boolean addListener(final T listener) {
        final boolean wasEmpty = listeners.size() == 0;

        listeners.add(listener);

        return listeners.size() == 1 && wasEmpty;
    }

    /** Removes a listener; returns true when the last one is gone. */
    public final boolean removeListener(final T listener) {
        final boolean hadSingle = listeners.size() == 1;

        listeners.remove(listener);

        return hadSingle && listeners.size() == 0;
    }

    public final int listenerCount() {
        return listeners.size();
    }
}
