/*
 * Checks that the controller's location button turns a GPS fix into a place name on screen, and
 * how many GPS update requests the location service leaves registered. Each test opens the
 * controller through Flows, sets the geocoder's answer and feeds a position through Robolectric's
 * LocationManager shadow.
 */
package com.brarelix.eGeeProMaskApp;

import static com.brarelix.eGeeProMaskApp.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class LocationTest {

    private static String locateWith(List<Address> geocoderAnswer) throws Exception {
        Activity_MaskController controller = controller();
        // Set before the tap and the simulated fix, so the lookup that follows answers with this
        // list.
        GeocoderStandIn.addresses = geocoderAnswer;
        click(controller, R.id.btn_getLocation);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(52.52);
        position.setLongitude(13.40);
        shadowOf((LocationManager) controller.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        // Gives the app 100 ms to handle the fix and show the result.
        AppHost.runFor(100);
        return text(controller, R.id.tv_location);
    }

    private static List<LocationRequest> gpsRequests() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void locationButtonShowsTheLocality() throws Exception {
        Address address = new Address(Locale.getDefault());
        address.setLocality("Berlin");
        assertEquals("Berlin", locateWith(List.of(address)));
        // The button's request replaces the one made when the service started, every 5 s.
        assertEquals(1, gpsRequests().size());
        assertEquals(5000, gpsRequests().get(0).getIntervalMillis());
    }

    @Test
    public void aBoundClientCanAskForUpdates() throws Exception {
        controller().mLocationService.requestLocationUpdatesFromUser();
        // Unlike the button, this call leaves the start-up request in place, so two are
        // registered.
        assertEquals(2, gpsRequests().size());
    }

    @Test
    public void withoutAnAddressItSaysSo() throws Exception {
        // An empty geocoder answer gives the fallback text.
        assertEquals("Address not found", locateWith(List.of()));
    }
}
