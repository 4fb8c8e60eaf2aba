package com.renbevo.muve.sidemenu;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.modals.Ridermodal;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the rider's main screen and its side-menu screens the way the user does, and plays the rider's other
 * device, the back office and the driver.
 */
public abstract class AccountScreens extends AppTestBase {
    protected MainActivity main;
    protected Ridermodal rider;
    private ActivityController<MainActivity> controller;

    /** A new rider, signed in as the app stores it. */
    protected void rider() {
        rider = loginNewRider();
    }

    /** A new rider signed in, on the main screen. */
    protected MainActivity openMain() {
        rider();
        return launch();
    }

    /** Starts the main screen for the rider already signed in. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Closes the screen as the system would, so its chat, Pusher and observers end with the test. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Taps a view of the newest dialog on screen that has it, else of the shown screen or the activity. */
    protected void tap(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        View v = null;
        for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) {
            v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
        }
        Fragment shown = screen();
        if (v == null && shown != null && shown.getView() != null) {
            v = shown.getView().findViewById(id);
        }
        (v != null ? v : main.findViewById(id)).performClick();
        idle();
    }

    /** The screen in the full-size container. */
    protected Fragment screen() {
        main.getmFragmentManager().executePendingTransactions();
        return main.getFullFragment();
    }

    protected <T extends Fragment> T waitScreen(Class<T> type) {
        waitFor(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** Taps a row of the navigation drawer and waits for the screen it opens. */
    protected <T extends Fragment> T open(int row, Class<T> type) {
        main.findViewById(row).performClick();
        later();
        waitFor(() -> type.isInstance(screen()) && screen().isResumed());
        return type.cast(screen());
    }

    /** Lets a second of the clock pass on the main looper (delayed posts run). */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static boolean shows(View root, String part) {
        return texts(root).stream().anyMatch(t -> t.contains(part));
    }

    /** Row i of a list as the list shows it. */
    protected static View row(ListView list, int i) {
        return list.getChildCount() > i ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    /** The back office's and the bank's view of this rider's account. */
    protected Map<String, Object> serverUser() {
        return server.account(rider.getData().getPhone());
    }

    /** A call to the server as the signed-in rider (Bearer token), for set-up and checks; returns the reply. */
    protected JsonObject call(String method, String path, String... fields) {
        return new Gson().fromJson(send(method, "Bearer " + rider.getOauth().getAccess_token(), path, fields), JsonObject.class);
    }

    /** Books a Tuk from pickup to a point 3 km north (scheduled: a day ahead); returns the booking id. */
    protected String book(String pickup, boolean scheduled) {
        JsonObject r = call("POST", "book_cab", "booking_type", "V", "country_code", "LK", "cab_type", "1",
                "latitude_from", "6.9271", "longitude_from", "79.8612", "pickupaddress", pickup,
                "latitude_to", "6.9541", "longitude_to", "79.8612", "dropaddress", "Drop of " + pickup,
                "isscheduled", String.valueOf(scheduled), "bookingdate", String.valueOf(Instant.now().getEpochSecond() + 86400),
                "payment_method", "CASH");
        return r.getAsJsonObject("data").get("booking_id").getAsString();
    }

    /** A trip the driver accepts, starts and completes; returns the driver's id. */
    protected String completedTrip(String pickup) {
        String id = book(pickup, false);
        String driver = (String) ((Map<?, ?>) server.accept(id).get("driver_detail")).get("driverid");
        server.arrive(id);
        server.startTrip(id);
        server.complete(id);
        return driver;
    }
}
