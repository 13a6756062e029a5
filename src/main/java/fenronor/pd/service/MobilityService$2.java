/*
 * Broadcast receiver that forwards every broadcast it gets to MobilityService.access$4800 on the
 * owning service, ignoring both context and intent.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MobilityService$2
  extends BroadcastReceiver
{
  private MobilityService owner;
  
  MobilityService$2(MobilityService service)
  {
    this.owner = service;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    MobilityService.access$4800(this.owner);
  }
}
