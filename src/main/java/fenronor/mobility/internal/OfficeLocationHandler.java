/*
 * Scores the user's presence at an office from two event sources, indoor and nearby. Each event's
 * numeric reading is weighted and may get a fixed bonus from the inherited stateStore flags, then
 * the result is sent to the inherited handler as an OFFICE location state with the current time.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class OfficeLocationHandler extends BaseDetector {


    public OfficeLocationHandler(@NonNull final EventDispatcher eventDispatcher,
                                 @NonNull final UserStateChangeDetector handler,
                                 final MobilityServiceCallback callback) {
        super(eventDispatcher, handler, callback);
        // Subscribes this detector to both office sources through the base class.
        List<EventSource> supportedEvents = new ArrayList<EventSource>();
        supportedEvents.add(EventSource.OFFICE_INDOOR);
        supportedEvents.add(EventSource.OFFICE_NEARBY);
        registerSources(supportedEvents);
    }

    @Override
    public final void onEvent(final EventSource source, final Object... data) {
        // For example, an OFFICE_INDOOR reading of 0.5 while stateStore.isIndoor() is true gives
        // 0.5 * 0.7 + 0.8 = 1.15. data[0] must be a Float, or the cast throws.
        float score = 0f;
        if (source == EventSource.OFFICE_INDOOR) {
            score += (float) data[0] * 0.7f;

            if (stateStore.isIndoor()) {
                score += 0.8f;
            }
        }

        if (source == EventSource.OFFICE_NEARBY) {
            score += (float) data[0] * 0.8f;

            if (stateStore.isNearby()) {
                score += 0.7f;
            }
        }

        // A source other than the two office ones still produces a state, with score 0.
        final LocationStateModel state = new LocationStateModel(System.currentTimeMillis(), score, UserStateLocationType.OFFICE);
        handler.update(state, data);
    }
}
