/*
 * Callback contract that receives one user state item plus optional extra arguments.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userstate.UserStateItem;

public interface StateItemListener {
    void onStateItem(UserStateItem item, Object... extras);
}
