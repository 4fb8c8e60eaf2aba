package com.renbevo.muve.booking;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing pickup, drop, stops and saved places on the map home. */
public class MapAddressTest extends MapTestSupport {

    @Test
    public void dropRefusedUntilCabTypeChosen() {
        // Before the first position no nearby drivers (and so no cab type) have come.
        loginNewRider();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ll_dropaddresslay).performClick();
        assertTrue(dialogTexts().contains("Please wait till we fetch nearby drivers."));
        assertNull(a.getFullFragment());
    }

    @Test
    public void choosePickupAndDrop() {
        MainActivity a = openReadyHome();
        tapCab(a, "Mini");
        search(a, R.id.ll_pickupaddresslay, "Fort");
        waitFor(() -> text(a, R.id.tv_pickupaddress).equals("Colombo Fort Railway Station, Olcott Mawatha"));
        search(a, R.id.ll_dropaddresslay, "Borella");
        waitFor(() -> text(a, R.id.tv_dropaddress).equals("Borella Junction, Baseline Road"));
        assertNull(a.getFullFragment());

        // The route: the server's step polylines, decoded, from pickup to drop.
        waitFor(() -> !googleMap(a).polylines.isEmpty());
        List<LatLng> route = googleMap(a).polylines.get(0).getPoints();
        assertEquals(6.9337, route.get(0).latitude, 1e-6);
        assertEquals(79.85, route.get(0).longitude, 1e-6);
        assertEquals(6.9147, route.get(route.size() - 1).latitude, 1e-6);
        assertEquals(79.8778, route.get(route.size() - 1).longitude, 1e-6);

        // Both choices are kept as recent places.
        List<LocationSeletionFragment.LocationmodalFull.Locationmodal> pickups = app.getDatabaseHandler().getPickupLocation();
        List<LocationSeletionFragment.LocationmodalFull.Locationmodal> drops = app.getDatabaseHandler().getDropLocation();
        assertEquals("Colombo Fort Railway Station, Olcott Mawatha", pickups.get(0).getFulladdress());
        assertEquals("Borella Junction, Baseline Road", drops.get(0).getFulladdress());
        assertEquals(6.9147, drops.get(0).getLatitude(), 1e-6);
    }
}
