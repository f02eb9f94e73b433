// Stand-in for Google Play services' maps (not available here): Marker, a marker on the stand-in
// map.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private final boolean draggable;
    /**
     * Rotation and icon are only kept; nothing reads them back, unlike the real marker's
     * getRotation.
     */
    private float rotation;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        draggable = options.draggable;
        rotation = options.rotation;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
