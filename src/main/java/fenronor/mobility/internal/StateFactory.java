/*
 * Builds the concrete state object for an incoming event, passing its own state machine, device
 * state and scheduler to each new state, along with itself. Each state-change event maps to the
 * subclass and MetaState of the same name, and the given timestamp becomes the state's creation
 * time.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public final class StateFactory {
    StateMachine stateMachine;
    DeviceState service;
    AlarmScheduler scheduler;

    public StateFactory(StateMachine stateMachine, DeviceState service, AlarmScheduler scheduler) {
        this.stateMachine = stateMachine;
        this.service = service;
        this.scheduler = scheduler;
    }

    public final ActivityState createState(MetaStateEvent event, long timestamp) {
        ActivityState state;
        // Events that are not state changes produce no object, so callers must handle a null
        // result.
        if (event.isStateChange()) {
            if (event.equals(MetaStateEvent.DRIVING)) {
                state = new DrivingMetaState(stateMachine, this.service, scheduler, this, MetaState.DRIVING, timestamp);
            } else if (event.equals(MetaStateEvent.CYCLING)) {
                state = new CyclingMetaState(stateMachine, this.service, scheduler, this, MetaState.CYCLING, timestamp);
            } else if (event.equals(MetaStateEvent.WALKING)) {
                state = new WalkingMetaState(stateMachine, this.service, scheduler, this, MetaState.WALKING, timestamp);
            } else if (event.equals(MetaStateEvent.RUNNING)) {
                state = new RunningMetaState(stateMachine, this.service, scheduler, this, MetaState.RUNNING, timestamp);
            } else if (event.equals(MetaStateEvent.IDLE)) {
                state = new IdleMetaState(stateMachine, this.service, scheduler, this, MetaState.IDLE, timestamp);
            } else {
                // A state-change event matching none of the five named events falls back to the
                // UNKNOWN state.
                state = new UnknownMetaState(stateMachine, this.service, scheduler, this, MetaState.UNKNOWN, timestamp);
            }
        } else {
            state = null;
        }
        return state;
    }
}
