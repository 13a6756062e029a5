/*
 * Reports a RUNNING activity state whose score is the numeric reading carried by each running
 * event, stamped with the current time and passed to the inherited handler.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class RunningActivityHandler extends BaseDetector {


    public RunningActivityHandler(@NonNull final EventDispatcher eventDispatcher,
                                  @NonNull final UserStateChangeDetector handler,
                                  final MobilityServiceCallback callback) {
        super(eventDispatcher, handler, callback);
        List<EventSource> supportedEvents = new ArrayList<EventSource>();
        supportedEvents.add(EventSource.RUNNING);

        registerSources(supportedEvents);
    }

    @Override
    public final void onEvent(final EventSource source, final Object... data) {
        float score = 0f;

        // The score is taken straight from data[0], so 0.6 gives 0.6. The source is not checked,
        // and data[0] must be a Float.
        score += (float) data[0];

        final ActivityStateModel state = new ActivityStateModel(System.currentTimeMillis(), score, UserStateActivityType.RUNNING);
        handler.update(state, data);
    }
}
