// Stand-in for Google Play services' maps (not available here): UiSettings, the map's control
// switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Only stored; no control is shown or hidden here.
     */
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
