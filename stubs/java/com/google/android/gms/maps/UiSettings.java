package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps' UiSettings (not served). The stand-in map draws no
 * zoom controls and no compass, so the switches are only kept.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
