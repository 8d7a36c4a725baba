/*
 * Stand-in for Google Play services location: receives the positions that
 * FusedLocationProviderClient.requestLocationUpdates delivers.
 */
package com.google.android.gms.location;

/**
 * Lacks the real onLocationAvailability callback.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
