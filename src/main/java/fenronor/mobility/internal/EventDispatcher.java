/*
 * Creates a fixed set of eight detector and handler objects and routes events from each event
 * source to the listeners registered for it. Each object receives this dispatcher as its registry,
 * together with the shared change detector and service callback, so it can subscribe through
 * addListener. The only shared state is listenersBySource, which addListener fills and dispatch
 * reads. Events reach a source's listeners in the order they subscribed.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.userstate.EventSource;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class EventDispatcher implements EventSourceRegistry {
    /**
     * Holds the objects built in the constructor.
     */
    private ArrayList            handlers;
    private UserStateChangeDetector detector;
    private ListMap<EventSource, SourceListener> listenersBySource;       // EventSource -> List

    private MobilityServiceCallback callback;

    public EventDispatcher(UserStateChangeDetector detector, MobilityServiceCallback callback) {
        this.handlers        = new ArrayList();
        // The map is created before any of the objects below, so addListener calls made from their
        // constructors find it ready.
        this.listenersBySource = new ListMap<>();
        this.detector        = detector;
        this.callback  = callback;

        // Each object gets this dispatcher before the constructor returns, so its registration
        // calls run against a partly built dispatcher whose fields are already assigned.
        handlers.add(new DrivingDetector(this, this.detector, this.callback));
        handlers.add(new WalkingActivityHandler(this, this.detector, this.callback));
        handlers.add(new RunningActivityHandler(this, this.detector, this.callback));
        handlers.add(new CyclingDetector(this, this.detector, this.callback));
        handlers.add(new AsleepDetector(this, this.detector, this.callback));
        handlers.add(new HomeLocationDetector(this, this.detector, this.callback));
        handlers.add(new OfficeLocationHandler(this, this.detector, this.callback));
        handlers.add(new PoiLocationHandler(this, this.detector, this.callback));
    }

    @Override
    public final void addListener(EventSource source, BaseDetector listener) {
        List<SourceListener> list = listenersBySource.map.get(source);
        // Adds a listener only once per source, using the list's contains check; the same listener
        // may still subscribe to several sources.
        if (list == null || !list.contains(listener)) {
            ListMap<EventSource, SourceListener> map = listenersBySource;
            List<SourceListener> sourceListeners = map.map.get(source);
            if (sourceListeners == null) {
                // The list for a source is created lazily on its first subscriber.
                sourceListeners = new LinkedList<>();
                map.map.put(source, sourceListeners);
            }
            sourceListeners.add(listener);
        }
    }

    /**
     * Does nothing for a source with no subscribers; the same extras array is passed to every
     * listener.
     */
    public final void dispatch(EventSource source, Object... extras) {
        List<SourceListener> listeners = listenersBySource.map.get(source);
        if (listeners != null) {
            for (SourceListener listener : listeners) {
                listener.onEvent(source, extras);
            }
        }
    }
}
