// Stand-in for Google Play services tasks (not available without Play services on the device).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
