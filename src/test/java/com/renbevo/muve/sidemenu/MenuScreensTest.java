/*
 * Robolectric tests of the drawer screens other than the profile: ride history, charity,
 * notifications, favourite drivers, about, ambulance, rate us, drive with us, and logout. Most
 * tests first shape the rider's server state with call() and the fake server's
 * accept/arrive/start/complete helpers, then call launch() so the screens load that state. Each
 * then opens a drawer row with open() and reads ListViews row by row. Outgoing intents are read
 * back through started(), and page() reaches the ListView inside each ride-history tab.
 */
package com.renbevo.muve.sidemenu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renbevo.muve.Locationservice;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.HomeActivity;
import com.renbevo.muve.fragments.About_Frag;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.sidemenus.charity.SideMenuImSupporting;
import com.renbevo.muve.sidemenus.favdrivers.FavDriver_Frag;
import com.renbevo.muve.sidemenus.notification.Notification;
import com.renbevo.muve.sidemenus.myrides.RideHIstory_Completed;
import com.renbevo.muve.sidemenus.myrides.RideHIstroy_Upcoming;
import com.renbevo.muve.sidemenus.myrides.RideHistory_Frag;
import com.renbevo.muve.sidemenus.myrides.RideHistory_canceled;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuScreensTest extends AccountScreens {

    @Test
    public void rideHistoryShowsPastUpcomingAndCancelledRidesAndCancelsAnUpcomingOne() {
        // Sets up one ride per history tab: a completed trip, a scheduled booking, and an accepted
        // ride cancelled as payable. A pending ride cancelled before acceptance is also added, and
        // the cancelled tab is expected to leave it out.
        rider();
        completedTrip("Fort station");
        String upcoming = book("Galle Face", true);
        call("POST", "cancel_pending_ride", "booking_id", book("Nugegoda", false));
        String charged = book("Town hall", false);
        server.accept(charged);
        call("POST", "cancel_trip", "booking_id", charged, "is_payable", "true");
        // Launches after the server set-up, so the lists load this state.
        launch();
        RideHistory_Frag history = open(R.id.ll_myrides, RideHistory_Frag.class);
        ListView past = page(history, RideHIstory_Completed.class);
        // Only the completed trip is expected on the past tab.
        waitFor(() -> past.getAdapter().getCount() == 1);
        assertTrue(texts(row(past, 0)).contains("Fort station"));
        // A completed row shows no route text and keeps its full receipt collapsed.
        assertFalse(texts(row(past, 0)).contains("Route"));
        assertEquals(View.GONE, row(past, 0).findViewById(R.id.ll_full_receipt_lay).getVisibility());

        TabLayout tabs = history.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        ListView next = page(history, RideHIstroy_Upcoming.class);
        waitFor(() -> next.getAdapter().getCount() == 1);
        // The upcoming row shows the booking id returned by book().
        assertTrue(texts(row(next, 0)).contains(upcoming));
        assertFalse(texts(row(next, 0)).contains("Total amount"));
        row(next, 0).findViewById(R.id.tv_cancel_trip).performClick();
        // tap() searches shown dialogs newest first, so this hits the confirm dialog's Yes button.
        tap(R.id.tv_yesbtn);
        waitFor(() -> next.getAdapter().getCount() == 0);
        assertEquals("Your ride request was cancelled", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(2).select();
        ListView cancelled = page(history, RideHistory_canceled.class);
        waitFor(() -> cancelled.getAdapter().getCount() == 1);
        // Only the ride cancelled after acceptance is listed, so the count stays 1.
        assertTrue(texts(row(cancelled, 0)).contains("Town hall"));
    }

    @Test
    public void cancellingAnUpcomingRideTheDriverAcceptedShowsTheServerError() {
        rider();
        String id = book("Kandy road", true);
        launch();
        RideHistory_Frag history = open(R.id.ll_myrides, RideHistory_Frag.class);
        ((TabLayout) history.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The list loads while the booking is still unaccepted, so its row offers cancel.
        ListView next = page(history, RideHIstroy_Upcoming.class);
        waitFor(() -> next.getAdapter().getCount() == 1);
        // The server accepts only after the list is shown, so the cancel request reaches a ride
        // the screen thinks is still open.
        server.accept(id);
        row(next, 0).findViewById(R.id.tv_cancel_trip).performClick();
        tap(R.id.tv_yesbtn);
        waitFor(() -> "A driver has already accepted this ride".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, next.getAdapter().getCount());
        // The row stays, and its cancel button is hidden once the server refuses.
        assertEquals(View.GONE, row(next, 0).findViewById(R.id.tv_cancel_trip).getVisibility());
    }

    @Test
    public void charityChosenIsStoredOnTheServer() {
        rider();
        launch();
        View screen = open(R.id.ll_im_suppoting, SideMenuImSupporting.class).getView();
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Three entries must load before the test can select index 2.
        waitFor(() -> spinner.getCount() == 3);
        // Tapping select with no organization chosen only shows a prompt. OK dismisses it.
        screen.findViewById(R.id.tv_btn_selcect).performClick();
        assertTrue(dialogText().contains("Please select a NFP Organization to support"));
        tap(R.id.tv_okbtn);

        spinner.setSelection(2);
        // Idling lets the spinner's selection listener run before the button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tv_btn_selcect).performClick();
        waitFor(() -> dialogText().contains("Thank you for your support!"));
        assertEquals("CHANGE PREFERENCES", ((TextView) screen.findViewById(R.id.tv_btn_selcect)).getText().toString());
        // Spinner position 2 corresponds to entry 1 of the first group's charity list on the
        // server, one lower.
        JsonObject chosen = call("GET", "charities").getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("charity").get(1).getAsJsonObject();
        assertEquals(spinner.getItemAtPosition(2), chosen.get("name").getAsString());
        assertEquals(1, chosen.get("is_selected").getAsInt());
        // Reopening the screen loads the raised-amount text for the chosen charity.
        TextView earning = open(R.id.ll_im_suppoting, SideMenuImSupporting.class).getView().findViewById(R.id.tv_monthly_earning);
        waitFor(() -> earning.getText().toString().startsWith("This cause has raised"));
        assertEquals("This cause has raised Rs. 0.00 as of today. Thank you for being a part of it.", earning.getText().toString());
    }

    @Test
    public void notificationsListTheServersNotifications() {
        rider();
        completedTrip("Fort station");
        // Reads the server's first notification so the first row can be compared with it.
        JsonObject latest = call("GET", "notifications").getAsJsonArray("data").get(0).getAsJsonObject();
        launch();
        ListView list = open(R.id.ll_notificationlay, Notification.class).getView().findViewById(R.id.lv_notification);
        // Four notifications are expected after one completed trip.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(texts(row(list, 0)).containsAll(List.of(latest.get("title").getAsString(), latest.get("notification").getAsString())));
    }

    @Test
    public void notificationsWithoutNetworkSayNoInternet() {
        rider();
        launch();
        for (NetworkInfo network : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Every network reports disconnected, so the screen shows the no-internet dialog
            // instead of loading.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        open(R.id.ll_notificationlay, Notification.class);
        assertTrue(dialogText().contains(app.getString(R.string.internetmsg)));
    }

    @Test
    public void favouriteDriverIsListedAndRemoved() {
        rider();
        // completedTrip returns the driver's id, which is then added as a favourite on the server.
        call("POST", "add_fav_driver", "driver_id", completedTrip("Fort station"));
        String name = call("GET", "fav_drivers").getAsJsonArray("data").get(0).getAsJsonObject().get("firstname").getAsString();
        launch();
        View screen = open(R.id.ll_favdriver, FavDriver_Frag.class).getView();
        ListView list = screen.findViewById(R.id.lv_favdrivers);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(row(list, 0)).toString().contains(name));
        row(list, 0).findViewById(R.id.iv_unfavdriver).performClick();
        // Tapping the un-favourite icon removes the row, empties the server list, and shows the
        // empty view.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Removed from favourite drivers", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("GET", "fav_drivers").getAsJsonArray("data").size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_emptyview).getVisibility());
    }

    @Test
    public void aboutShowsTheServersTextAndTheTerms() {
        rider();
        launch();
        View screen = open(R.id.ll_about, About_Frag.class).getView();
        WebView web = screen.findViewById(R.id.wv_aboutweb);
        // The page text arrives through loadDataWithBaseURL, so the test waits until the shadow
        // records a call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Rider app"));
        screen.findViewById(R.id.ll_termsandcond).performClick();
        waitFor(() -> dialogText().contains("Terms and conditions"));
    }

    @Test
    public void ambulanceAsksForPhoneStateThenRequestsAndCalls() {
        rider();
        // A location fix is needed before the ambulance request: the service is started and the
        // test waits until the map has a current location.
        simulateFix(6.9271, 79.8612);
        launch();
        Robolectric.buildService(Locationservice.class).create().startCommand(0, 1);
        waitFor(() -> main.getMapHandler().getCustomMapFragment().getCurrentLocation() != null);
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};

        main.findViewById(R.id.ll_ambulance).performClick();
        assertTrue(dialogText().contains("Do you want to call for an ambulance?"));
        tap(R.id.txtYesButton);
        // The app asks for the phone-state permission with request code 1228, which the test feeds
        // straight back.
        assertEquals(1228, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denial only shows a toast and places no call.
        main.onRequestPermissionsResult(1228, phoneState, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant permission to call for a an ambulance.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.ll_ambulance).performClick();
        tap(R.id.txtYesButton);
        // The permission is granted in the shadow app as well, so the app's own permission check
        // passes too.
        shadowOf(app).grantPermissions(phoneState);
        main.onRequestPermissionsResult(1228, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] call = new Intent[1];
        // The call intent is posted asynchronously, so started() is polled until it appears.
        waitFor(() -> (call[0] = started(Intent.ACTION_CALL)) != null);
        assertEquals("tel:1990", call[0].getDataString());
    }

    @Test
    public void rateUsOpensTheStoreAndDriveWithUsTheDriversPage() {
        rider();
        launch();
        main.findViewById(R.id.ll_rateus).performClick();
        // Rate us opens the store page built from the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), started(Intent.ACTION_VIEW).getDataString());
        main.findViewById(R.id.ll_drivewithrooz).performClick();
        // Drive with us opens the site's drivers page built from the string resource.
        assertEquals(app.getString(R.string.web_url) + "drivers", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndGoesHome() {
        rider();
        launch();
        main.findViewById(R.id.ll_logout).performClick();
        assertTrue(dialogText().contains(app.getString(R.string.lbl_logout_question)));
        tap(R.id.tv_yesbtn);
        // Logging out finishes the main screen, starts HomeActivity, and removes the stored auth
        // data.
        waitFor(() -> main.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(null).getComponent().getClassName());
        assertNull(AppPrefs.getAuthData(app));
        // The old token now gets 401, so the session also ended on the server.
        assertEquals(401, call("GET", "notifications").get("code").getAsInt());
    }

    /** The next activity started with the action (any when null), skipping others. */
    private Intent started(String action) {
        // Takes started intents in order and returns the first match. With a null action it takes
        // the first explicit intent, one naming a component.
        for (Intent i; (i = nextStarted(main)) != null; ) {
            if (action == null ? i.getComponent() != null : action.equals(i.getAction())) {
                return i;
            }
        }
        // Null when no started intent matches.
        return null;
    }

    /**
     * Finds the first child fragment of the tab's class and returns its lv_data list. get() throws
     * if that tab's fragment has not been added yet.
     */
    private static ListView page(RideHistory_Frag history, Class<?> tab) {
        return history.getChildFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get()
                .getView().findViewById(R.id.lv_data);
    }
}
