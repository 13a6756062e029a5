/*
 * Relays POI tracker callbacks into the owner's user-state event dispatcher and keeps
 * owner.lastPoi current: an update dispatches POI_UPDATED with the score and POI, then stores the
 * POI.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.LocationPoiTracker;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.userstate.EventSource;

public final class MobilityService$23
  implements LocationPoiTracker.PoiListener
{
  private MobilityService owner;
  
  MobilityService$23(MobilityService service)
  {
    this.owner = service;
  }
  
  public MobilityService$23() {}
  
  @Override
  public final void onPoiUpdated(POI poi, float score)
  {
    this.owner.userStateManager.eventDispatcher.dispatch(EventSource.POI_UPDATED, new Object[] { Float.valueOf(score), poi });
    this.owner.lastPoi = poi;
  }
  
  @Override
  public final void onPoiLeft(POI poi)
  {
    // Leaving is dispatched as POI_LEFT with a fixed score of 1.0, after which lastPoi is cleared.
    this.owner.userStateManager.eventDispatcher.dispatch(EventSource.POI_LEFT, new Object[] { Float.valueOf(1.0F), poi });
    this.owner.lastPoi = null;
  }
}
