/*
 * Robolectric tests that drive the map home through the ways a rider picks places: searching
 * pickup and drop, using the current location, panning the map under the pin, saving a home place
 * and handling route replies. Most tests start from openReadyHome, which gives a GPS fix at
 * LAT/LNG and loaded cab types. Each test then clicks views, idles the main looper and waits for
 * the address fields, the GoogleMap's polylines and markers, or the app's database to change.
 * Results arrive asynchronously, so assertions on text sit inside waitFor rather than straight
 * after a click.
 */
package com.renbevo.muve.booking;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.SetupHomeWork;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.koushikdutta.ion.Ion;

import com.renbevo.muve.utilities.MapRouteHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing pickup, drop, stops and saved places on the map home. */
public class MapAddressTest extends MapTestSupport {

    /**
     * The activity is built directly instead of through openHome, so no location service runs and
     * no fix is given, which leaves the cab-type list empty when the drop field is tapped.
     */
    @Test
    public void dropRefusedUntilCabTypeChosen() {
        // Before the first position no nearby drivers (and so no cab type) have come.
        loginNewRider();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused drop tap shows a waiting dialog instead of the place search, so no full-screen
        // fragment may be open afterwards.
        a.findViewById(R.id.ll_dropaddresslay).performClick();
        assertTrue(dialogTexts().contains("Please wait till we fetch nearby drivers."));
        assertNull(a.getFullFragment());
    }

    /**
     * Searches the pickup and then the drop, and checks the drawn route and the stored recent
     * places.
     */
    @Test
    public void choosePickupAndDrop() {
        MainActivity a = openReadyHome();
        // A cab type must be chosen first; without one the drop tap is refused, as the first test
        // shows.
        tapCab(a, "Mini");
        search(a, R.id.ll_pickupaddresslay, "Fort");
        waitFor(() -> text(a, R.id.tv_pickupaddress).equals("Colombo Fort Railway Station, Olcott Mawatha"));
        search(a, R.id.ll_dropaddresslay, "Borella");
        waitFor(() -> text(a, R.id.tv_dropaddress).equals("Borella Junction, Baseline Road"));
        assertNull(a.getFullFragment());

        // The route: the server's step polylines, decoded, from pickup to drop.
        waitFor(() -> !googleMap(a).polylines.isEmpty());
        // The first polyline must start at the pickup, Fort (6.9337, 79.85), and end at the drop,
        // Borella (6.9147, 79.8778), each within 1e-6.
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

    /**
     * Choosing "current location" in the drop search fills the drop with the fix's own address,
     * and its longitude equals LNG (79.845).
     */
    @Test
    public void currentLocationAsDrop() {
        MainActivity a = openReadyHome();
        a.findViewById(R.id.ll_dropaddresslay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.getFullFragment().getView().findViewById(R.id.ll_current_locationlay).performClick();
        waitFor(() -> text(a, R.id.tv_dropaddress).equals("Galle Face Green, Galle Road, Colombo 03"));
        assertNull(a.getFullFragment());
        assertEquals(LNG, chooser(a).getdrop().getLongitude(), 1e-6);
    }

    /**
     * Opens the map-selection mode for the drop, then pans the camera and expects the pin's
     * address to become the drop.
     */
    @Test
    public void pickDropOnMap() {
        MainActivity a = openReadyHome();
        a.findViewById(R.id.ll_dropaddresslay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.getFullFragment().getView().findViewById(R.id.ll_mapselectionlay).performClick();
        // The two simulated seconds let the map mode's delayed setup run before its container
        // background is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The full-screen container over the map draws nothing, so the map shows through.
        assertNull(a.findViewById(R.id.frag_container_full).getBackground());
        // The map first settles on the user's place; both of its address lookups end before the pan.
        waitFor(() -> Ion.getDefault(a).getPendingRequestCount(a) == 0);
        // The user pans the map to Independence Square; the pin's address fills the drop.
        googleMap(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.904, 79.8686), 17));
        waitFor(() -> text(a, R.id.tv_dropaddress).equals("Independence Square, Independence Avenue, Colombo 07"));
        a.findViewById(R.id.tv_location_change_done).performClick();
        waitFor(() -> !googleMap(a).polylines.isEmpty());
        // After Done, the drop marker sits exactly on the panned target (6.904, 79.8686), and the
        // chooser holds the same address.
        assertEquals(new LatLng(6.904, 79.8686), map(a).getDropMarker().getPosition());
        assertEquals("Independence Square, Independence Avenue, Colombo 07", chooser(a).getdrop().getFulladdress());
    }

    /**
     * With no home saved, the chooser shows the "Set home location" caption; tapping it opens
     * SetupHomeWork for a search.
     */
    @Test
    public void setHomePlace() {
        MainActivity a = openReadyHome();
        a.findViewById(R.id.ll_pickupaddresslay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This chooser view is kept while SetupHomeWork is open; the check after returning reads
        // this same view, so the chooser must refresh its home row in place.
        View chooser = a.getFullFragment().getView();
        assertEquals("Set home location", ((TextView) chooser.findViewById(R.id.tv_home_address)).getText().toString());
        chooser.findViewById(R.id.ll_homelay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFullFragment() instanceof SetupHomeWork);
        View setup = a.getFullFragment().getView();
        ((EditText) setup.findViewById(R.id.et_address)).setText("Museum");
        ListView list = setup.findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> a.getFullFragment() instanceof LocationSeletionFragment);

        // The saved home is read back through the OPEN_FOR_HOME key, the same key SetupHomeWork
        // uses for the home entry.
        assertEquals("National Museum of Colombo, Sir Marcus Fernando Mawatha", app.getDatabaseHandler().getHomeWorkEntry(SetupHomeWork.OPEN_FOR_HOME).getFulladdress());
        assertEquals("National Museum of Colombo, Sir Marcus Fernando Mawatha", ((TextView) chooser.findViewById(R.id.tv_home_address)).getText().toString());
        // Tapping the saved home now makes it the pickup.
        chooser.findViewById(R.id.ll_homelay).performClick();
        waitFor(() -> text(a, R.id.tv_pickupaddress).equals("National Museum of Colombo, Sir Marcus Fernando Mawatha"));
    }

    /**
     * Like setHomePlace, but the home is picked by panning the map from SetupHomeWork's map mode
     * instead of by search.
     */
    @Test
    public void setHomePlaceOnTheMap() {
        MainActivity a = openReadyHome();
        a.findViewById(R.id.ll_pickupaddresslay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.getFullFragment().getView().findViewById(R.id.ll_homelay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View setup = a.getFullFragment().getView();
        setup.findViewById(R.id.ll_current_locationlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The screen draws nothing over the map, so the map, the pin and Done show and take the taps.
        assertEquals(0, ((ColorDrawable) setup.getBackground()).getAlpha());
        waitFor(() -> Ion.getDefault(a).getPendingRequestCount(a) == 0);
        googleMap(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.904, 79.8686), 17));
        waitFor(() -> ((TextView) setup.findViewById(R.id.tv_map_address)).getText().toString().startsWith("Independence Square"));
        // Done is pressed with touch instead of performClick, in line with the check above that
        // taps pass through the setup screen to the map's controls.
        touch(a.findViewById(R.id.tv_location_change_done));
        waitFor(() -> a.getFullFragment() instanceof LocationSeletionFragment);
        assertEquals("Independence Square, Independence Avenue, Colombo 07", app.getDatabaseHandler().getHomeWorkEntry(SetupHomeWork.OPEN_FOR_HOME).getFulladdress());
    }

    /**
     * Feeds replies straight into a MapRouteHandler built for this activity, without any network
     * request.
     */
    @Test
    public void routeRepliesWithoutRoute() {
        MainActivity a = openReadyHome();
        MapRouteHandler route = new MapRouteHandler(a, map(a));
        // A reply without routes and a malformed one draw nothing and bring the map back to the rider.
        for (String reply : new String[]{"{\"status\":\"ZERO_RESULTS\",\"routes\":[]}", "{\"routes\":[{\"legs\":"}) {
            // Each pass first moves the camera far from the rider (7.3, 80.6 at zoom 10), so the
            // wait below can only succeed if the handler moves it back to LAT/LNG.
            googleMap(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(7.3, 80.6), 10));
            route.onSuccessResponse(50, reply);
            waitFor(() -> googleMap(a).getCameraPosition().target.equals(new LatLng(LAT, LNG)));
            assertTrue(googleMap(a).polylines.isEmpty());
        }
        // A failed request shows a toast instead of drawing anything.
        route.onFailResponse(50, 500, "Server error");
        assertEquals("Error in route fetching", ShadowToast.getTextOfLatestToast());
    }
}
