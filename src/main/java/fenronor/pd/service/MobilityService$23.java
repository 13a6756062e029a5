package fenronor.pd.service;

import fenronor.mobility.internal.LocationPoiTracker;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.userstate.EventSource;

public final class MobilityService$23
  implements LocationPoiTracker.PoiListener
{
  private MobilityService owner;
  
  MobilityService$23(MobilityService paramMobilityService)
  {
    this.owner = paramMobilityService;
  }
  
  public MobilityService$23() {}
  
  @Override
  public final void onPoiUpdated(POI paramPOI, float paramFloat)
  {
    this.owner.userStateManager.eventDispatcher.dispatch(EventSource.POI_UPDATED, new Object[] { Float.valueOf(paramFloat), paramPOI });
    this.owner.lastPoi = paramPOI;
  }
  
  @Override
  public final void onPoiLeft(POI paramPOI)
  {
    this.owner.userStateManager.eventDispatcher.dispatch(EventSource.POI_LEFT, new Object[] { Float.valueOf(1.0F), paramPOI });
    this.owner.lastPoi = null;
  }
}
