/*
 * Stand-in for Google Play services location, whose provider runs in the Play services app that
 * these machines lack: hands out a FusedLocationProviderClient over the framework's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
