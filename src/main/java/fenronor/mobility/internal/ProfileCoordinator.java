/*
 * Builds and wires the profiling pipeline for one service: a POI dispatcher, a shared store,
 * profile and attribute collectors, an evaluator and a broadcaster. The constructor creates them
 * in dependency order, so the dispatcher gets the dwell listener and the evaluator gets the
 * collectors, store and broadcaster. Dwell events flow from the dispatcher to the listener, which
 * updates each attribute indexed for that POI and notifies the evaluator. start, stop and
 * setEnabled fan out to the collectors, setEnabled also reaches the evaluator, and stop clears the
 * store.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import android.support.annotation.VisibleForTesting;

import java.util.Iterator;
import java.util.List;

public final class ProfileCoordinator {
    Clock clock;
    private MobilityService service;
    public PoiDispatcher poiDispatcher;
    public StoreHolder store;
    @VisibleForTesting
    public ProfileCollector profileCollector;
    private AttributeCollector attributeCollector;
    public AttributeEvaluator attributeEvaluator;
    private ProfileBroadcaster broadcaster;
    private ProfileStore profileStore;
    private ConfigHolder config;

    // Feeds POI dwell events into every attribute registered for that POI.
    private final PoiDispatcher.PoiDwellListener callback = new PoiDispatcher.PoiDwellListener() {

        @Override
        public void onDwell(final POI poi, final long dwell) {
            AttributeEvaluator evaluator = attributeEvaluator;
            // The clock time minus dwell; a timestamp of 10000 and a dwell of 4000 give 6000, and
            // both values go to each attribute's update.
            long elapsed = clock.getTimestamp() - dwell;
            if (evaluator.enabled) {
                PoiAttributeIndex index = evaluator.poiIndex;
                String key = AttributeEvaluator.poiKey(poi);
                List list = (List) index.attributesByPoi.get(key);
                // A POI with no registered attributes has no list and is ignored.
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        PoiAttribute attribute = (PoiAttribute) iterator.next();
                        ((BaseAttribute) evaluator.attributes.get(attribute.getKey()))
                                .update(AttributeEvaluator.decode("").intern(), poi,
                                        Long.valueOf(elapsed), Long.valueOf(dwell));
                        // Called once per attribute, right after that attribute's update.
                        evaluator.onAttributeUpdated(attribute.getKey());
                    }
                }
            }
        }
    };

    public ProfileCoordinator(
            final MobilityService service,
            final Clock clock,
            final ConfigHolder config,
            final ProfileStore profileStore,
            final MobilityServiceCallback serviceCallback,
            final Crypto crypto,
            final boolean isProfilingEnabled,
            final boolean isProfileBroadcastEnabled) {
        this.service = service;
        this.clock = clock;
        this.store = new StoreHolder(service);
        this.config = config;
        // Instance field initialisers run before this constructor body, so the callback passed
        // here is never null.
        poiDispatcher = new PoiDispatcher(this.clock, this.config, store, callback);
        this.profileStore = profileStore;
        broadcaster = new ProfileBroadcaster(this.service, isProfileBroadcastEnabled);
        profileCollector = new ProfileCollector(
                service,
                serviceCallback,
                crypto,
                isProfilingEnabled);
        attributeCollector = new AttributeCollector(
                service,
                serviceCallback,
                crypto,
                isProfilingEnabled);

        // Built last because it needs the store, both collectors, the profile store and the
        // broadcaster created above.
        attributeEvaluator = new AttributeEvaluator(
                store,
                this.profileCollector,
                this.attributeCollector,
                this.profileStore,
                broadcaster,
                isProfilingEnabled);
    }

    public void broadcastProfileUpdate() {
        // Sends only when the profile collector has pending data and the evaluator is both ready
        // and enabled; the broadcaster then applies its own enabled check.
        if (!profileCollector.pending.isEmpty() && (attributeEvaluator.profileReady
                && attributeEvaluator.enabled)) {
            broadcaster.sendProfileUpdated(attributeEvaluator.buildProfile());
        }
    }

    public void setNotifyOnChange(boolean enable) {
        this.attributeEvaluator.notifyOnChange = enable;
    }

    public String getSessionId() {
        return this.profileCollector.sessionId;
    }

    public void start() {
        this.profileCollector.start();
        this.attributeCollector.start();
    }

    public void setBroadcastEnabled(boolean enabled) {
        this.broadcaster.enabled = enabled;
    }

    /**
     * Leaves the broadcaster alone; its flag changes only through setBroadcastEnabled.
     */
    public void setEnabled(final boolean enabled) {
        profileCollector.setEnabled(enabled);
        attributeCollector.setEnabled(enabled);
        attributeEvaluator.setEnabled(enabled);
    }

    public void stop() {
        profileCollector.stop();
        attributeCollector.stop();
        store.clear();
    }
}
