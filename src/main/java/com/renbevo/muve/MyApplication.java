package com.renbevo.muve;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fensavan.pusher.PusherConfig;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.renbevo.muve.activities.LoginActivity;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.fcm.MyFirebaseMessagingService;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.modals.BaseApiModal;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

import io.branch.referral.Branch;

/**
 * The application: one shared DatabaseHandler, the listener registries for pushes, location and
 * the running-booking head, and the start-up set-up (Pusher key and auth URL, FCM token, Branch).
 */
public class MyApplication extends Application implements MyFirebaseMessagingService.FirebaseTokenRefreshListner {

    private DatabaseHandler databaseHandler;

    private NotificationListner notificationListnerforActivity;

    private final ArrayList<NotificationListner> notificationListners = new ArrayList<>();

    private final ArrayList<LocationServiceListner> locationServiceListners = new ArrayList<>();

    private RunningBookingHead.RunningBookingHeadListner runningBookingHeadListner;

    /**
     * The last values from Locationservice, handed to listeners that register later.
     */
    private Location lastLocation;

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        PusherConfig.getInstance().setupPusher(getString(R.string.pusher_key), getString(R.string.pusher_auth_url),
                getString(R.string.pusher_host), getResources().getInteger(R.integer.pusher_port));
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            AppPrefs.saveDeviceToken(this, token);
        }
        Branch.getAutoInstance(this);
    }

    public synchronized DatabaseHandler getDatabaseHandler() {
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(this);
        }
        return databaseHandler;
    }

    /**
     * Refreshes the cached country list (prefs "countries", stored by BaseRestClient).
     */
    public void callGetCountries() {
        new RestClient(this).getCountries();
    }

    /**
     * Refreshes the cached help categories (prefs "help_cat", stored by BaseRestClient).
     */
    public void callGetHelpCat() {
        new RestClient(this).getHelpCategories();
    }

    // ---------------- Push listeners ----------------

    public void setNotificationListnerforActivity(NotificationListner listner) {
        this.notificationListnerforActivity = listner;
    }

    public NotificationListner getNotificationListnerforActivity() {
        return notificationListnerforActivity;
    }

    public void addNotificationListner(NotificationListner listner) {
        if (!notificationListners.contains(listner)) {
            notificationListners.add(listner);
        }
    }

    public void removeNotificationListner(NotificationListner listner) {
        notificationListners.remove(listner);
    }

    /**
     * Hands the push to every registered screen; true when at least one was registered.
     */
    public boolean sendNotificationToNotificationListner(NotificationModal.NotificationModalDetail detail) {
        ArrayList<NotificationListner> listners = new ArrayList<>(notificationListners);
        for (NotificationListner listner : listners) {
            listner.notificationReceive(detail);
        }
        return !listners.isEmpty();
    }

    // ---------------- Location listeners (fed by Locationservice) ----------------

    /**
     * A late listener gets the connected client and the last location on the next main-loop turn,
     * so a fragment that registers in onCreateView has its views by then.
     */
    public void addLocationServiceListner(final LocationServiceListner listner) {
        if (!locationServiceListners.contains(listner)) {
            locationServiceListners.add(listner);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!locationServiceListners.contains(listner)) {
                    return;
                }
                if (googleApiClient != null) {
                    listner.googleApiclientConnected(googleApiClient, locationRequest);
                }
                if (lastLocation != null) {
                    listner.userLocationChange(lastLocation);
                }
            }
        });
    }

    public void removeLocationServiceListner(LocationServiceListner listner) {
        locationServiceListners.remove(listner);
    }

    /**
     * Called by Locationservice on each new fix.
     */
    public void notifyLocationChange(Location location) {
        lastLocation = location;
        for (LocationServiceListner listner : new ArrayList<>(locationServiceListners)) {
            listner.userLocationChange(location);
        }
    }

    /**
     * Called by Locationservice when its client is connected; null client when it stops.
     */
    public void notifyApiClientConnected(GoogleApiClient client, LocationRequest request) {
        googleApiClient = client;
        locationRequest = request;
        if (client == null) {
            return;
        }
        for (LocationServiceListner listner : new ArrayList<>(locationServiceListners)) {
            listner.googleApiclientConnected(client, request);
        }
    }

    // ---------------- Running-booking head ----------------

    public void setRunningBookingHeadListner(RunningBookingHead.RunningBookingHeadListner listner) {
        this.runningBookingHeadListner = listner;
    }

    public RunningBookingHead.RunningBookingHeadListner getRunningBookingHeadListner() {
        return runningBookingHeadListner;
    }

    // ---------------- FCM token ----------------

    public MyFirebaseMessagingService.FirebaseTokenRefreshListner getFirebaseTokenRefreshListner() {
        return this;
    }

    /**
     * The service has already saved the token; it is sent with the next login or registration.
     */
    @Override
    public void onFirebaseTokenRefresh(String token) {
        Utils.printLog("FCM token refreshed");
    }

    // ---------------- Session ----------------

    /**
     * The server refused the stored token (HTTP 401/406): the session and local bookings are
     * cleared and the login screen opens in a new task with the server's message (extra "unAuth"),
     * once: the other replies refused for the same session find no token left.
     */
    public void unAuthorizedUserAccess(BaseApiModal error) {
        if (AppPrefs.getAuthData(this) == null) {
            return;
        }
        AppPrefs.clearPrefsdata(this);
        getDatabaseHandler().clearDatabase();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (error != null) {
            intent.putExtra("unAuth", new Gson().toJson(error));
        }
        startActivity(intent);
    }
}
