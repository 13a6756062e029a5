/*
 * Reports a HOME location state from home location and home network events. Each reading is scaled
 * and can be raised by a device condition. The constructor registers both sources, and onEvent
 * fills only the weight that matches the incoming source, then sends the sum with the current time
 * to the state listener.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class HomeLocationDetector extends BaseDetector {

    public HomeLocationDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateChangeDetector userStateChangeDispatcher, MobilityServiceCallback callback) {
        super(eventDispatcher, userStateChangeDispatcher, callback);
        ArrayList<EventSource> sources = new ArrayList<>();
        sources.add(EventSource.HOME_LOCATION);
        sources.add(EventSource.HOME_NETWORK);
        registerSources(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... data) {
        float networkTypeWeight = 0.0f;
        long now = System.currentTimeMillis();
        float weight = 0.0f;
        if (source == EventSource.HOME_LOCATION) {
            // A location reading of 0.5 gives 0.35, or 1.15 when airplane mode is on.
            weight = 0.0f + (((Float) data[0]).floatValue() * 0.7f);
            if (this.stateStore.isAirplaneMode()) {
                weight += 0.8f;
            }
        }
        if (source == EventSource.HOME_NETWORK) {
            // A network reading of 0.5 gives 0.4, or 1.1 while roaming.
            networkTypeWeight = 0.0f + (((Float) data[0]).floatValue() * 0.8f);
            if (this.stateStore.isRoaming()) {
                networkTypeWeight += 0.7f;
            }
        }
        // The sum is not clamped: a reading of 1.0 in airplane mode gives 1.5.
        this.handler.onStateChanged(new LocationStateModel(now, weight + networkTypeWeight, UserStateLocationType.HOME), data);
    }
}
