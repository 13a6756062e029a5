/*
 * Holds the dispatcher, state listener and device state shared by every concrete detector. Each
 * subclass builds its source list and calls registerSources from its constructor so that the
 * dispatcher starts calling its onEvent.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public abstract class BaseDetector implements SourceListener {
    private EventDispatcher registry;
    protected DeviceState stateStore;
    StateListener handler;

    public BaseDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateChangeDetector userStateChangeDispatcher, DeviceState callback) {
        this.registry = eventDispatcher;
        this.handler = userStateChangeDispatcher;
        this.stateStore = callback;
    }

    protected final void registerSources(ArrayList<EventSource> sources) {
        for (EventSource source : sources) {
            // addListener is called once per list entry, so a duplicated source is registered
            // twice.
            this.registry.addListener(source, this);
        }
    }
}
