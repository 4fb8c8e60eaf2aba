package com.renbevo.muve.booking;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.Locationservice;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.AddressChooser_Frag;
import com.renbevo.muve.bookings.newbooking.Cabtype;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.utilities.MapHandler;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host part for the map screens: the location service and a GPS fix, and what the map and panels show. */
public abstract class MapTestSupport extends AppTestBase {
    /** Galle Face Green in the server's places. */
    static final double LAT = 6.9271, LNG = 79.845;

    ServiceController<Locationservice> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Logs a rider in, opens MainActivity, runs the location service it starts (as the device would) and gives a GPS fix. */
    protected MainActivity openHome() {
        loginNewRider();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("location service started", started);
        service = Robolectric.buildService(Locationservice.class, started).create();
        simulateFix(LAT, LNG);
        return a;
    }

    static MapHandler map(MainActivity a) {
        return a.getMapHandler();
    }

    static GoogleMap googleMap(MainActivity a) {
        return a.getMapHandler().getCustomMapFragment().getGoogleMap();
    }

    static Cabtype cabtype(MainActivity a) {
        return a.getMapHandler().getCabtype();
    }

    static AddressChooser_Frag chooser(MainActivity a) {
        return a.getMapHandler().getAddressChooserFrag();
    }

    /** The texts of each cab-type row, scrolling the horizontal list to each as the user would. */
    static List<List<String>> cabRows(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_cabtypes);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(texts(cabRow(rv, i)));
        }
        return rows;
    }

    static View cabRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the dialog shown last (null when none is showing). */
    static List<String> dialogTexts() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : texts(d.getWindow().getDecorView());
    }

    static String text(MainActivity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the home with cab types loaded and the fix's address as pickup. */
    protected MainActivity openReadyHome() {
        MainActivity a = openHome();
        waitFor(() -> cabtype(a) != null && cabtype(a).getVechilemodalArrayList().size() == 4 && !text(a, R.id.tv_pickupaddress).isEmpty());
        return a;
    }

    /** Taps a pickup or drop field, searches the text and picks the first suggestion. */
    static void search(MainActivity a, int field, String query) {
        searchFrom(a, a.findViewById(field), query);
    }

    static void searchFrom(MainActivity a, View field, String query) {
        field.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LocationSeletionFragment screen = (LocationSeletionFragment) a.getFullFragment();
        ((android.widget.EditText) screen.getView().findViewById(R.id.et_address)).setText(query);
        android.widget.ListView list = screen.getView().findViewById(R.id.lv_places);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    static void tapCab(MainActivity a, String name) {
        List<List<String>> rows = cabRows(a);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(name)) {
                cabRow(a.findViewById(R.id.rv_cabtypes), i).findViewById(R.id.ll_cabtype_lay).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows);
    }
}
