/*
 * Broadcast receiver that hands each received intent, unfiltered, to MobilityService.access$6400
 * together with the owning service; the context argument is not used.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$22
  extends BroadcastReceiver
{
  private MobilityService owner;
  
  MobilityService$22(MobilityService service)
  {
    this.owner = service;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    MobilityService.access$6400(this.owner, intent);
  }
}
