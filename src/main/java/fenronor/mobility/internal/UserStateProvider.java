/*
 * Read access to user states: the CurrentUserState, the data for one StateModel, and a list of
 * state data.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.userstate.CurrentUserState;
import fenronor.pd.service.userstate.StateModel;

import java.util.ArrayList;

public abstract interface UserStateProvider
{
  public abstract CurrentUserState getCurrentState();

  public abstract UserStateData getState(StateModel model);

  public abstract ArrayList<UserStateData> getAllStates();
}
