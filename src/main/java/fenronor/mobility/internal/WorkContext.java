/*
 * Bundles one work mode's store, fetch and backoff state, and config. fetchTask is the only
 * mutable field: requestUpdate sets it, and fetchCallback clears it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.poi.WorkMode;

public final class WorkContext
{
	final PoiStore store;
	final PoiDwellState fetchState;
	final WorkMode mode;
	final WorkModeConfig config;
	PoiFetchTask fetchTask;
	public WorkContext(PoiDwellState fetchState, PoiStore store, WorkModeConfig config, WorkMode mode)
	{
		this.fetchState = fetchState;
		this.store = store;
		this.config = config;
		this.mode = mode;
	}
}
