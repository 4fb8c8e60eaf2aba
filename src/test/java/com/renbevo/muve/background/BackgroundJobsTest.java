/*
 * Robolectric tests that drive the app's background paths against the shared local server: started
 * services fed a GPS fix, the running-booking head, pushes handled by the messaging service,
 * Pusher driver-location events, the version check dialogs, and cached replies and the log file.
 * Each test registers a fresh rider through the base class, books rides straight on the server
 * with book, and then checks map markers, notifications, stored bookings, dialogs or log text.
 * Bookings go into booked and the Pusher listener into a field, so resetStatics cancels and
 * detaches them after every test, whatever its outcome. runStartedServices stands in for the
 * system by building each started service once and handing it every later start.
 */
package com.renbevo.muve.background;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.fensavan.pusher.PusherHandler;
import com.fensavan.pusher.PusherListner;
import com.garrolix.DialogAppUpdater;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.RunningBookingDialog;
import com.renbevo.muve.fcm.MyFirebaseMessagingService;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LogFileHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs (services, pushes, Pusher, update check, log, caches) and the REST rules they rest on. */
public class BackgroundJobsTest extends AppTestBase {

    private PusherListner pusherListner;
    /**
     * Ids of rides this test booked, cancelled after it ends.
     */
    private final List<String> booked = new ArrayList<>();
    /**
     * Controllers keyed by service class name: a second start of the same service reaches the
     * existing instance instead of creating a new one.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @After
    public void resetStatics() {
        // frees the drivers for the other tests sharing the server
        for (String id : booked) {
            try {
                server.cancel(id);
            } catch (IllegalStateException done) {
                // completed or cancelled already
            }
        }
        // Only the Pusher test sets the listener; the other tests leave it null.
        if (pusherListner != null) {
            PusherHandler.getInstance().removePubnubListner(pusherListner);
        }
    }

    /** Books a ride on the server as the rider (the booking screens are tested elsewhere); returns its id. */
    private String book(Ridermodal rider, String cabType) throws Exception {
        // Fixed pickup and drop coordinates, posted with the rider's bearer token; the reply is
        // parsed into a plain map, so the id is read as a string from its nested data object.
        Map<?, ?> reply = new Gson().fromJson(postWithToken(rider.getOauth().getAccess_token(), "book_cab", "cab_type", cabType,
                "latitude_from", "6.9271", "longitude_from", "79.8612", "latitude_to", "6.9", "longitude_to", "79.85",
                "pickupaddress", "Fort", "dropaddress", "Wellawatte"), Map.class);
        String id = (String) ((Map<?, ?>) reply.get("data")).get("booking_id");
        // Recorded before returning, so the booking is cancelled afterwards even if a later
        // assertion fails.
        booked.add(id);
        return id;
    }

    /** How often the app's log file holds the text. */
    private static int logged(String text) throws Exception {
        File file = new File(LogFileHandler.extPath + "/" + LogFileHandler.fileDir, LogFileHandler.filename);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the very end: "a X b X" split on "X" gives 3 pieces, so 2. split
        // reads the text as a regular expression; the texts passed in this class hold no special
        // characters. A missing file counts as 0.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split(text, -1).length - 1 : 0;
    }

    /** The device's part: creates each service the app starts once, and hands it every start. */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue of started intents; each is taken once, so a later call handles only
        // services started since.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An effectively final copy, needed because the lambda below captures it.
            Intent start = intent;
            running.computeIfAbsent(start.getComponent().getClassName(), name -> {
                try {
                    // create runs the service's onCreate once per class; startCommand then passes
                    // flags 0 and start id 1 for each start.
                    return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }).startCommand(0, 1);
        }
    }

    /** The device's part: the started services run and the GPS reports a position. */
    private void giveFix(double latitude, double longitude) {
        // Services are started before the fix is simulated, so a location listener they register
        // is in place to receive it.
        runStartedServices();
        simulateFix(latitude, longitude);
    }

    private MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void locationServiceFeedsTheMapMarker() throws Exception {
        loginNewRider();
        MainActivity main = launchMain();
        giveFix(6.9345, 79.8428);
        // The map may still be null while the fragment sets up; markers are compared exactly, so
        // this expects the fix's coordinates to arrive unrounded.
        waitFor(() -> {
            GoogleMap map = main.getMapHandler().getCustomMapFragment().getGoogleMap();
            if (map == null) {
                return false;
            }
            for (Marker m : map.markers) {
                if (m.getPosition().latitude == 6.9345 && m.getPosition().longitude == 79.8428) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(6.9345, main.getMapHandler().getCustomMapFragment().getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void runningBookingHeadShowsCountAndOpensTheList() throws Exception {
        Ridermodal rider = loginNewRider();
        // Accepting the booking on the server makes it a running one for the head count.
        server.accept(book(rider, "1"));
        // The log file persists across tests, so these counts are baselines: the wait below needs
        // new 27 and 61 entries after launch.
        int running = logged("APIID=27 "), pending = logged("APIID=61 ");
        MainActivity main = launchMain();
        // On start the map asks for running bookings (27) and pending payments (61); an empty 61 deletes the stored
        // running bookings, so which one lands last decides. The test stores them after both, as 27 does.
        waitFor(() -> {
            try {
                return logged("APIID=27 ") > running && logged("APIID=61 ") > pending;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        storeRunningBookings(rider);
        // This queues the head service start; runStartedServices then creates it so the count view
        // is filled.
        main.updateHeadService();
        runStartedServices();
        TextView shown = main.findViewById(R.id.tv_count);
        assertEquals("1", shown.getText().toString());
        ((View) shown.getParent()).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RunningBookingDialog);
    }

    @Test
    public void pushesInTheBackgroundNotifyAndUpdateTheBookings() throws Exception {
        // A token unique to this run, so the shared server's push queue for it holds only this
        // test's pushes.
        String token = "fcm-" + System.nanoTime();
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Handed over before registering, as registration sends the device token kept in AppPrefs
        // and deliver later collects pushes by this token.
        fcm.onNewToken(token);
        Ridermodal rider = loginNewRider();
        String id = book(rider, "2");
        String second = book(rider, "3");
        storeRunningBookings(rider);
        assertTrue(app.getDatabaseHandler().checkBookingExist(id) && app.getDatabaseHandler().checkBookingExist(second));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        server.accept(id);
        deliver(fcm, token);
        // The notification is looked up with the booking id as its integer id, so later pushes for
        // the same booking replace it.
        Notification accepted = shadowOf(nm).getNotification(Integer.parseInt(id));
        assertEquals("Ride accepted", shadowOf(accepted).getContentTitle().toString());
        assertEquals(1, app.getDatabaseHandler().getBookingcount());

        server.startTrip(id);
        server.complete(id);
        deliver(fcm, token);
        // After completion the booking no longer counts, yet its row stays stored, as the next
        // assertion checks.
        assertEquals(0, app.getDatabaseHandler().getBookingcount());
        assertTrue(app.getDatabaseHandler().checkBookingExist(id));
        assertEquals("Trip completed", shadowOf(shadowOf(nm).getNotification(Integer.parseInt(id))).getContentTitle().toString());

        server.cancel(second);
        deliver(fcm, token);
        // A cancellation push removes the stored booking altogether.
        assertFalse(app.getDatabaseHandler().checkBookingExist(second));
    }

    private static void deliver(MyFirebaseMessagingService fcm, String token) {
        List<Map<String, String>> pushes = server.takePushes(token);
        // At least one push must be waiting, so a step cannot pass without the app having handled
        // anything.
        assertFalse(pushes.isEmpty());
        for (Map<String, String> push : pushes) {
            fcm.onMessageReceived(new RemoteMessage("fcm", push));
        }
    }

    @Test
    public void pusherDeliversDriverLocation() throws Exception {
        Ridermodal rider = loginNewRider();
        String id = book(rider, "4");
        // Accepting assigns a driver; that driver's id names the private channel that carries its
        // location.
        String driver = (String) ((Map<?, ?>) server.accept(id).get("driver_detail")).get("driverid");
        // Pusher callbacks come from another thread while waitFor reads this list on the test
        // thread, hence a concurrent list.
        List<String> got = new CopyOnWriteArrayList<>();
        pusherListner = new PusherListner() {
            public void channelConnected(String channelName) {
                got.add("subscribed " + channelName);
            }

            public void messageRecieved(String channelName, String eventName, Object message) {
                got.add(channelName + " " + eventName + " " + message);
            }

            public void pusherError(String message, Exception e) {
                got.add("error " + message);
            }
        };
        PusherHandler pusher = PusherHandler.getInstance();
        pusher.connectPusher();
        // Subscribing needs a live connection, so the test waits for it first.
        waitFor(pusher::ispusherConnected);
        // The listener goes in before subscribing so the channelConnected callback for this
        // subscription is seen.
        pusher.addPubnubListner(pusherListner);
        pusher.subcribeChannelwithEvent("private-driver_" + driver, "client-driverlocation");
        // an earlier screen of this JVM may have subscribed to the same driver already
        waitFor(() -> got.contains("subscribed private-driver_" + driver)
                || pusher.getPusher().getPrivateChannel("private-driver_" + driver).isSubscribed());
        server.moveDriver(id, 6.9301, 79.8555);
        // Moving the driver on the server must come through as a client-driverlocation event
        // carrying the new latitude.
        waitFor(() -> got.stream().anyMatch(s -> s.startsWith("private-driver_" + driver + " client-driverlocation") && s.contains("6.9301")));
        // Unsubscribing leaves the singleton free of this channel for later tests.
        pusher.unSubcribeChannel("private-driver_" + driver);
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        loginNewRider();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int and the long version code are zeroed, so any version the server reports
        // counts as newer.
        info.versionCode = 0;
        info.setLongVersionCode(0);
        launchMain();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogAppUpdater));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogAppUpdater).findFirst().get();
        // The optional update offers a Later button.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Later"));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        loginNewRider();
        // Only the next check_app_version reply is replaced, with update_type FORCEFULLY.
        server.replyOnce("/rider/v2/check_app_version", 200, "{\"error\":false,\"data\":{\"version_name\":\"9.0\","
                + "\"version_code\":\"900\",\"version_desc\":\"Required\",\"update_type\":\"FORCEFULLY\"}}");
        launchMain();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogAppUpdater));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogAppUpdater).findFirst().get();
        assertFalse(texts(dialog.getWindow().getDecorView()).contains("Later"));
        // Back must not close a forced update dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serverRepliesAreCachedAndLogged() throws Exception {
        loginNewRider();
        launchMain();
        giveFix(6.9271, 79.8612);
        // Both lists are cached under these preference keys; String.valueOf turns a missing value
        // into "null", which contains neither name, so the wait keeps going.
        waitFor(() -> String.valueOf(AppPrefs.getStringKeyvaluePrefs(app, "vechiles")).contains("Tuk")
                && String.valueOf(AppPrefs.getStringKeyvaluePrefs(app, "countries")).contains("Sri Lanka"));
        // The two spaces are part of the logged text.
        assertTrue(logged("APIID=10  responsecode=200") > 0);
        assertTrue(logged("NETWORK INFO=") > 0);
    }
}
