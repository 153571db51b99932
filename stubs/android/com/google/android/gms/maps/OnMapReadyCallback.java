// Stand-in for Google Play services Maps (not available without Play services on the device): only what fareport calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
