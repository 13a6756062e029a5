/*
 * Turns sleep and awake probability events into an ASLEEP activity state and hands it to the state
 * listener. The constructor subscribes this detector to both sources through the dispatcher, and
 * onEvent then turns each reading into a single weight.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class AsleepDetector extends BaseDetector {

    public AsleepDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateChangeDetector userStateChangeDispatcher, MobilityServiceCallback callback) {
        super(eventDispatcher, userStateChangeDispatcher, callback);
        ArrayList<EventSource> sources = new ArrayList<>();
        sources.add(EventSource.SLEEP_PROBABILITY);
        sources.add(EventSource.AWAKE_PROBABILITY);
        registerSources(sources);
    }

    @Override
    public final void onEvent(EventSource source, Object... data) {
        float weight = 0.0f;
        if (source == EventSource.SLEEP_PROBABILITY) {
            // data[0] must be a Float; a sleep probability of 0.8 gives weight 0.8, and any other
            // source leaves the weight at 0.0f.
            weight = 0.0f + ((Float) data[0]).floatValue();
        } else if (source == EventSource.AWAKE_PROBABILITY) {
            // an awake probability counts inverted
            weight = 0.0f + (1.0f - ((Float) data[0]).floatValue());
        }
        // The timestamp is taken when the event arrives, an awake reading of 0.3 arrives here as
        // 0.7, and the raw data array goes along unchanged.
        this.handler.onStateChanged(new ActivityStateModel(System.currentTimeMillis(), weight, UserStateActivityType.ASLEEP), data);
    }
}
