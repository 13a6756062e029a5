/*
 * Relays GPS status events to registered listeners. The constructor builds one GpsStatus.Listener,
 * exposed as a public field and through getListener, that passes each event code unchanged to
 * every subscriber.
 */
package fenronor.mobility.internal;

import android.location.GpsStatus;

public final class GpsStatusSource extends SensorSourceBase {
    public final GpsStatus.Listener listener;

    @Override
    public final Object getListener() {
        return listener;
    }

    public GpsStatusSource(final SensorDataMap sensorHub) {
        super(sensorHub);

        listener = new GpsStatus.Listener() {
            @Override
            public final void onGpsStatusChanged(final int event) {
                for (final Object l : listeners) {
                    ((GpsStatus.Listener) l).onGpsStatusChanged(event);
                }
            }
        };
    }
}
