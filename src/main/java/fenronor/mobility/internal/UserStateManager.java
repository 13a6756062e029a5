/*
 * Serves the user's activity and location states from a CurrentUserState that the constructor
 * loads once from UserStateConfigStore. Lookups go through the states map using throwaway models
 * built with 0L and 0.0F, so an entry is found only when StateModel equality matches such a model.
 * getState turns a missing entry into an UNKNOWN item built by StateFactory2, while both getActive
 * methods skip missing entries.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.ActivityUserStateData;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.LocationUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import java.util.ArrayList;

public final class UserStateManager implements UserStateProvider {
    private UserStateConfigStore configStore;
    /**
     * getCurrentState returns this same object, so callers share the instance the manager reads
     * from.
     */
    CurrentUserState currentState;
    private UserStateThresholds thresholds;
    private StateFactory2 stateFactory;

    public UserStateManager(UserStateConfigStore configStore, UserStateThresholds thresholds, StateFactory2 stateFactory) {
        this.configStore = configStore;
        // This call reads the field, so configStore has to be assigned on the line above first.
        this.currentState = this.configStore.loadCurrentState();
        this.thresholds = thresholds;
        this.stateFactory = stateFactory;
    }

    @Override
    public final CurrentUserState getCurrentState() {
        return this.currentState;
    }

    @Override
    public final ArrayList<UserStateData> getAllStates() {
        ArrayList<UserStateData> list = new ArrayList<UserStateData>();
        // The ALL member of each enum is skipped, so the list holds one entry per other activity
        // type followed by one per other location type, with UNKNOWN items filling any gaps.
        UserStateActivityType[] activityTypes = UserStateActivityType.values();
        for (UserStateActivityType activityType : activityTypes)
            if (activityType != UserStateActivityType.ALL)
                list.add(getState(new ActivityStateModel(0L, 0.0F, activityType)));
        UserStateLocationType[] locationTypes = UserStateLocationType.values();
        for (UserStateLocationType locationType : locationTypes)
            if (locationType != UserStateLocationType.ALL)
                list.add(getState(new LocationStateModel(0L, 0.0F, locationType)));
        return list;
    }

    @Override
    public final UserStateData getState(StateModel model) {
        // A missing entry produces a fresh UNKNOWN object on each call, and that object is not
        // stored, so currentState is not changed here.
        UserStateData data = this.currentState.states.get(model);
        if (data == null) {
            data = this.stateFactory.createStateData(new UserStateItem(model, UserStateStatus.UNKNOWN));
        }
        return data;
    }

    public final ArrayList<UserStateActivityType> getActiveActivityTypes() {
        ArrayList<UserStateActivityType> list = new ArrayList<UserStateActivityType>();
        UserStateActivityType[] activityTypes = UserStateActivityType.values();
        for (UserStateActivityType activityType : activityTypes)
            if (activityType != UserStateActivityType.ALL) {
                ActivityStateModel model = new ActivityStateModel(0L, 0.0F, activityType);
                // Any value stored under an activity model must be ActivityUserStateData, or this
                // cast throws ClassCastException.
                ActivityUserStateData data = (ActivityUserStateData) this.currentState.states.get(model);
                // Only the Enter status counts as active, so missing entries and any other status
                // are left out, unlike getState, which fills gaps with UNKNOWN.
                if ((data != null) && (data.getUserStateStatus() == UserStateStatus.Enter))
                    list.add(data.getType());
            }
        return list;
    }

    public final ArrayList<UserStateLocationType> getActiveLocationTypes() {
        ArrayList<UserStateLocationType> list = new ArrayList<UserStateLocationType>();
        UserStateLocationType[] locationTypes = UserStateLocationType.values();
        for (UserStateLocationType locationType : locationTypes)
            if (locationType != UserStateLocationType.ALL) {
                LocationStateModel model = new LocationStateModel(0L, 0.0F, locationType);
                // Same rule as the activity loop: the value must be LocationUserStateData, and
                // only Enter entries are listed.
                LocationUserStateData data = (LocationUserStateData) this.currentState.states.get(model);
                if ((data != null) && (data.getUserStateStatus() == UserStateStatus.Enter))
                    list.add(data.getType());
            }
        return list;
    }
}
