/*
 * Makes every Geocoder in the app answer from one list that the test sets.
 */
package com.brarelix.eGeeProMaskApp;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoding backend: every Geocoder answers with the addresses a test gives, as
 * GlobalInstance makes a new Geocoder for each lookup (Robolectric's own shadow answers per instance).
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    /**
     * Static, so it outlives a test; each test must set it before the lookup runs.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a view on the list, capped at its size; a negative maxResults makes subList
        // throw.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }
}
