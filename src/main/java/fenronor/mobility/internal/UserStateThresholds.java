/*
 * Answers threshold and enabled queries from the stored configuration, which is read once in the
 * constructor and never reloaded by this class. A threshold lookup tries the exact type, then the
 * ALL entry, then a built-in default. Enabled checks use only the first two steps. A type with
 * neither entry is therefore reported as disabled but still gets the default thresholds.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.util.Map;

/**
 Holds the user state thresholds.
 {@link UserStateActivityType#ALL} configuration is used as a fallback for all types of activities that are not
 configured separately.
 {@link UserStateLocationType#ALL} configuration is used as a fallback for all types of places that are not configured separately.
 */
public final class UserStateThresholds implements ThresholdProvider {
    Map<UserStateActivityType, ConfidenceLevelThresholds>         activityThresholds;
    Map<UserStateLocationType, ConfidenceLevelThresholds>         locationThresholds;
    /**
     * The fallback enters at confidence 0.80 and exits at 0.30; the gap keeps the status from
     * flickering between the two values.
     */
    private final ConfidenceLevelThresholds defaultThresholds = new ConfidenceLevelThresholds(0.80f, 0.30f);
    private UserStateConfigStore configStore;
    public UserStateThresholds(UserStateConfigStore configStore) {
        this.configStore = configStore;

        // loadActivityConfig also fills the location part, so one call supplies both maps.
        UserStateConfig config = this.configStore.loadActivityConfig();
        activityThresholds = config.getActivityConfig();
        locationThresholds = config.getLocationConfig();
    }

    @Override
    public final ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activity) {
        // For example, with only ALL configured as 0.7/0.2, every activity gets 0.7/0.2; with
        // nothing configured, every activity gets 0.80/0.30.
        ConfidenceLevelThresholds thresholds = activityThresholds.get(activity);
        if (thresholds == null) {
            thresholds = activityThresholds.get(UserStateActivityType.ALL);
            if (thresholds == null) { thresholds = defaultThresholds; }
        }

        return thresholds;
    }

    @Override
    public final ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType location) {
        ConfidenceLevelThresholds thresholds = locationThresholds.get(location);
        if (thresholds == null) {
            thresholds = locationThresholds.get(UserStateLocationType.ALL);
            if (thresholds == null) { thresholds = defaultThresholds; }
        }

        return thresholds;
    }

    @Override
    public final boolean isActivityEnabled(UserStateActivityType activity) {
        // A type counts as enabled if it has its own entry or an ALL entry exists; the built-in
        // default does not count.
        boolean enabled = activityThresholds.get(activity) != null;
        if (!enabled) { enabled = activityThresholds.get(UserStateActivityType.ALL) != null; }

        return enabled;
    }

    @Override
    public final boolean isLocationEnabled(UserStateLocationType location) {
        // Same rule for locations: own entry or an ALL entry.
        boolean enabled = locationThresholds.get(location) != null;
        if (!enabled) { enabled = locationThresholds.get(UserStateLocationType.ALL) != null; }

        return enabled;
    }
}
