package com.renbevo.muve;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.perfrences.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import local.server.RiderServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the server replacement on 127.0.0.1, the permissions and package
 * signature a device would have, waiting for replies on the main looper, and a registered rider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static RiderServer server;
    private static int riders;
    protected MyApplication app;

    @Before
    public void setUpHost() {
        if (server == null && !serverRunning()) {
            server = RiderServer.start();
            // The server's peak periods follow the real clock; the tests book off-peak at any hour of the day.
            server.setPeaks(new int[]{0, -1, 0});
        }
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("00")};
    }

    /** Requests still open when a test ends are cancelled, so that no late reply reaches the next test's start. */
    @After
    public void cancelOpenRequests() {
        Ion.getDefault(app).cancelAll();
    }

    /**
     * A test class in a Robolectric sandbox of its own (native graphics) has its own copy of the server field: it
     * uses the server that another sandbox of this JVM already runs, and stops one it started itself afterwards.
     */
    private static boolean serverRunning() {
        try (java.net.Socket probe = new java.net.Socket("127.0.0.1", 8089)) {
            return true;
        } catch (java.io.IOException free) {
            return false;
        }
    }

    /** The device's part: the GPS reports this position. */
    protected void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds (replies arrive from Ion's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Posts a form to the server replacement as the app's public calls do; returns the body. */
    protected static String post(String path, String... fields) {
        return send("POST", "Basic " + Base64.getEncoder().encodeToString("rider-app:rider-secret".getBytes(StandardCharsets.UTF_8)), path, fields);
    }

    /** Posts a form with a rider's bearer token, as the app's signed-in calls do; returns the body. */
    protected static String postWithToken(String token, String path, String... fields) {
        return send("POST", "Bearer " + token, path, fields);
    }

    /** A GET (fields in the query) or a form request to the server replacement; returns the body. */
    protected static String send(String method, String authorization, String path, String... fields) {
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                q.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            boolean get = method.equals("GET");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/rider/v2/" + path + (get ? "?" + q : "")).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", authorization);
            if (!get) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(q.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new rider on the server and stores the login as LoginActivity does. */
    protected Ridermodal loginNewRider() {
        String phone = "7" + (10000000 + (System.nanoTime() / 1000 + riders++) % 89999999);
        Ridermodal rider = new Gson().fromJson(post("register", "email", "rider" + phone + "@example.org",
                "password", "Secret#123", "firstname", "Asha", "lastname", "Perera", "phone", phone,
                "country_mobile_code", "+94", "country_code", "LK", "loginfrom", "N",
                "device_token", AppPrefs.getDeviceToken(app)), Ridermodal.class);
        AppPrefs.saveUserdetail(app, rider.getData());
        AppPrefs.saveAuthData(app, rider.getOauth());
        AppPrefs.saveReferralData(app, rider.getReferaldetails());
        return rider;
    }

    /** Stores the rider's running bookings as the app does with reply 27 (MapHandler). */
    protected void storeRunningBookings(Ridermodal rider) {
        app.getDatabaseHandler().insertupdateServerBooking(new Gson().fromJson(send("GET", "Bearer " + rider.getOauth().getAccess_token(),
                "running_bookings"), RunningbookingmodalRest.class).getData());
    }

    /** The texts of the visible text views under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the middle of the view, as the screen delivers it: to whatever lies on top there. */
    protected static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Texts of the dialogs now showing. */
    protected static String dialogText() {
        idle();
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append(String.join("\n", texts(d.getWindow().getDecorView()))).append('\n');
            }
        }
        return out.toString();
    }

    /** Waits until a showing dialog holds the text, then closes it as the user would. */
    protected static void waitDialog(String part) {
        try {
            waitFor(() -> dialogText().contains(part));
        } catch (AssertionError e) {
            throw new AssertionError("dialog shows: " + dialogText(), e);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && String.join("\n", texts(d.getWindow().getDecorView())).contains(part)) {
                d.dismiss();
            }
        }
        idle();
    }
}
