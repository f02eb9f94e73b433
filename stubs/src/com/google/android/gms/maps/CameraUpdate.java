// Stand-in for Google Play services' maps (not available here): CameraUpdate, a camera move. A
// null bearing keeps the camera's current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final Float bearing;

    CameraUpdate(LatLng target, float zoom, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom, bearing != null ? bearing : current.bearing);
    }
}
