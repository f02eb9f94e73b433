// Stand-in for Google Play services' maps (not available here): BitmapDescriptor, a marker icon,
// kept as its drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
