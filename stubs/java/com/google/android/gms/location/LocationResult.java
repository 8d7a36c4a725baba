/*
 * Stand-in for Google Play services location: one delivered position.
 */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    /**
     * Holds one location, where the real result keeps a list.
     */
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
