// Stand-in for Google Play services Maps (not available without Play services on the device): a
// camera move, which the stand-in map accepts and draws nothing for.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
