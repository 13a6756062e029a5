/*
 * Declares a contract for receiving meta state events and reporting a current state.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.metastate.MetaState;
import fenronor.pd.service.metastate.MetaStateEvent;

public interface MetaStateHandler {

	/**
	 * The varargs may be empty; their meaning is left to implementations.
	 */
	public void onEvent( MetaStateEvent event, Object... args );
	public MetaState getState();
}
