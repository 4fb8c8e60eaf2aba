package com.renbevo.muve.sidemenu;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.perfrences.AppPrefs;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.time.Instant;

import static org.robolectric.Shadows.shadowOf;

/** Opens the side-menu screens as the user does, and plays the rider's other device and the driver. */
abstract class MenuTestBase extends AppTestBase {
    protected MainActivity main;
    protected String bearer;

    /** A new rider, signed in as the app stores it. */
    protected void rider() {
        loginNewRider();
        bearer = AppPrefs.getAuthData(app).getAccess_token();
    }

    private ActivityController<MainActivity> screen;

    protected MainActivity openMain() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        return main;
    }

    /** Closes the screen as the system would, so its chat, Pusher and observers end with the test. */
    @After
    public void closeMain() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Taps a row of the navigation drawer and waits for the screen it opens. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        later();
        waitFor(() -> screen.isInstance(shown()) && shown().isResumed());
        return (T) shown();
    }

    /** Lets a second of the clock pass on the main looper (delayed posts run). */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_container_full);
    }

    /** The texts of the dialogs on screen. */
    protected static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder all = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                all.append(String.join("|", texts(d.getWindow().getDecorView()))).append('\n');
            }
        }
        return all.toString();
    }

    /** Taps the view of the newest dialog on screen that has it. */
    protected static void tap(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                shown.get(i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** Row i of a list as the list shows it. */
    protected static View row(ListView list, int i) {
        return list.getChildCount() > i ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    /** A call to the server as the signed-in rider (Bearer token), for set-up and checks; returns the reply. */
    protected JsonObject call(String method, String path, String... fields) {
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                q.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            boolean get = method.equals("GET");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/rider/v2/" + path + (get ? "?" + q : "")).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + bearer);
            if (!get) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(q.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(bytes);
            }
            return new Gson().fromJson(bytes.toString(StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
        String driver = (String) ((java.util.Map<?, ?>) server.accept(id).get("driver_detail")).get("driverid");
        server.arrive(id);
        server.startTrip(id);
        server.complete(id);
        return driver;
    }
}
