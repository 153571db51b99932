// Stand-in for Google Play services fused location (not available without Play services on the device).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
