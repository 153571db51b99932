// Stand-in for Google Play services Maps (not available without Play services on the device): a marker's position.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
    }
}
