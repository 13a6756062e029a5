/*
 * Callback interface that receives a StateNode together with a MetaStateEvent.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.metastate.MetaStateEvent;

public interface MetaStateListener {
   void onMetaStateEvent(StateNode from, MetaStateEvent event);
}
