/*
 * Callback through which the dispatcher hands a detector each event of a source it registered for.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.EventSource;

public interface SourceListener {
    void onEvent(EventSource eventSource, Object... data);
}
