/*
 * Reports cycling activity events as a CYCLING activity state whose weight is the event's first
 * value. The constructor subscribes this detector to the cycling source only.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class CyclingDetector extends BaseDetector {

    public CyclingDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateChangeDetector userStateChangeDispatcher, MobilityServiceCallback callback) {
        super(eventDispatcher, userStateChangeDispatcher, callback);
        ArrayList<EventSource> sources = new ArrayList<>();
        sources.add(EventSource.CYCLING_ACTIVITY);
        registerSources(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... data) {
        // data[0] must be a Float; a reading of 0.6 yields weight 0.6, stamped with the current
        // time, and the original data array is passed on to the listener.
        this.handler.onStateChanged(new ActivityStateModel(System.currentTimeMillis(), 0.0f + ((Float) data[0]).floatValue(), UserStateActivityType.CYCLING), data);
    }
}
