/*
 * Reports, for each activity type and each location type, whether that type is enabled and which
 * ConfidenceLevelThresholds apply, through parallel pairs of methods.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

public abstract interface ThresholdProvider
{
  public abstract boolean isActivityEnabled(UserStateActivityType activityType);

  public abstract boolean isLocationEnabled(UserStateLocationType locationType);

  public abstract ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activityType);

  public abstract ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType locationType);
}
