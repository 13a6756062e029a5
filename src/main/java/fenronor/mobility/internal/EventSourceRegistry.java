/*
 * Contract through which detectors subscribe to events from one source.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

public interface EventSourceRegistry {
    void addListener(EventSource source, BaseDetector listener);
}
