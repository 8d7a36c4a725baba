package com.brarelix.eGeeProMaskApp;

import android.location.Location;

/**Below interface will be used to get the location updates.*/
public interface LocationUpdateListener {
    /**
     * Called only with a non-null location, once per fused update.
     */
    void onLocationChange(Location location);
}
