/*
 * Supplies SignalMetrics from the service's shared static config: accuracy, timeout, retries and
 * delay are read from MobilityService.config on each call rather than copied, so the next call
 * sees any change.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.SignalMetrics;

public final class MobilityService$24
  implements SignalMetrics
{
  private MobilityService owner;
  
  MobilityService$24(MobilityService service)
  {
    this.owner = service;
  }
  
  public MobilityService$24() {}
  
  @Override
  public final int getAccuracy()
  {
    return MobilityService.config.accuracy;
  }
  
  @Override
  public final int getTimeout()
  {
    return MobilityService.config.timeout;
  }
  
  @Override
  public final int getRetries()
  {
    return MobilityService.config.retries;
  }
  
  @Override
  public final int getDelay()
  {
    return MobilityService.config.delay;
  }
}
