/*
 * Callback notified with a changed StateModel and optional extra arguments.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.StateModel;

public interface StateListener {
    void onStateChanged(StateModel model, Object... args);
}
