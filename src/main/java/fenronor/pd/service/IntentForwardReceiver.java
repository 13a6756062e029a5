/*
 * Forwards every broadcast it receives, unchanged, to MobilityService.handleIntent together with
 * the service instance given at construction.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentForwardReceiver extends BroadcastReceiver {

    private MobilityService service;

    IntentForwardReceiver(MobilityService service) {
        this.service = service;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        MobilityService.handleIntent(this.service, intent);
    }
}
