package com.renbevo.muve.booking;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The map home: map, address panel, cab types, own position and nearby cars. */
public class MapHomeTest extends MapTestSupport {

    @Test
    @Config(qualifiers = "w411dp-h840dp")
    public void openMapHome() {
        MainActivity a = openHome();
        waitFor(() -> cabtype(a) != null && cabtype(a).getVechilemodalArrayList().size() == 4);
        assertNotNull(googleMap(a));
        assertNotNull(googleMap(a).mapStyle);
        List<String> names = new ArrayList<>();
        for (List<String> row : cabRows(a)) {
            names.add(row.get(0));
        }
        assertEquals(List.of("Tuk", "Mini", "Sedan", "Van"), names);
        // The fix's address (the server's nearest place) becomes the pickup.
        assertEquals("Galle Face Green, Galle Road, Colombo 03", ((TextView) a.findViewById(R.id.tv_pickupaddress)).getText().toString());
        // No drop yet: the field is empty (its caption is a hint) and the clear-drop button shows.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_dropaddress)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_cross_btn).getVisibility());
        // The cab panel's first row holds only the current-location button and its word.
        assertEquals(List.of("Current location"), texts((View) a.findViewById(R.id.iv_currentlocation).getParent()));
        // The map shows between the address panel and the cab panel, over a third of the screen.
        int gap = a.findViewById(R.id.frag_container_bottom).getTop() - a.findViewById(R.id.frag_container_top).getBottom();
        assertTrue(gap >= a.findViewById(R.id.frag_group).getHeight() / 3);
        // A tap on the pickup address itself opens the address search.
        touch(a.findViewById(R.id.tv_pickupaddress));
        assertTrue(a.getFullFragment() instanceof LocationSeletionFragment);
    }

    @Test
    public void seeMyPositionAndNearbyCars() {
        MainActivity a = openHome();
        waitFor(() -> googleMap(a) != null && !googleMap(a).markers.isEmpty() && cabtype(a).getVechilemodalArrayList().size() == 4);
        Marker own = googleMap(a).markers.get(0);
        assertEquals(new LatLng(LAT, LNG), own.getPosition());

        tapCab(a, "Mini");
        waitFor(() -> !map(a).getMapMarkersHashmap().isEmpty());
        for (Object[] car : map(a).getMapMarkersHashmap().values()) {
            Marker marker = (Marker) car[0];
            assertTrue(googleMap(a).markers.contains(marker));
            assertEquals(R.mipmap.car_new_small, marker.getIcon().resourceId);
            assertTrue(Math.abs(marker.getPosition().latitude - LAT) < 0.05 && Math.abs(marker.getPosition().longitude - LNG) < 0.05);
        }
    }
}
