/*
 * Robolectric tests of app start, stepping the main looper's clock by hand. The splash screen
 * routes to HomeActivity after about two seconds when no rider is signed in, and to MainActivity
 * once one is. A referral deep link is stored in prefs and appears locked on registration. A push
 * payload in the launch intent updates a stored booking, and MainActivity without a login sends
 * the user home with a cleared task.
 */
package com.renbevo.muve.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.HomeActivity;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.activities.RegisterActivity;
import com.renbevo.muve.activities.SplashActivityNew;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start / splash. */
public class StartTest extends OnboardingBase {

    @Test
    public void splashRoutesAfterTwoSecondsToHomeOrMain() {
        SplashActivityNew splash = launch(SplashActivityNew.class, new Intent());
        // 1900 ms is just short of the two-second delay, so nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted(splash));
        // 200 more ms brings the clock to 2100 ms, past the delay, so the routing intent is now
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash finishes itself, so Back cannot return to it.
        assertTrue(splash.isFinishing());

        // With a rider signed in, the same two-second delay routes to the main screen instead of
        // home.
        loginNewRider();
        splash = launch(SplashActivityNew.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void referralLinkIsStoredAndLockedInRegistration() {
        launch(SplashActivityNew.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://127.0.0.1:8089/r?referral_code=FRIEND42")));
        // Running the looper lets the splash finish handling the link before the pref is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRIEND42", AppPrefs.getStringKeyvaluePrefs(app, "REFERRAL_CODE"));

        RegisterActivity register = launch(RegisterActivity.class, new Intent()
                .putExtra("mobileNumber", newPhone()).putExtra("mobile_code", "+94").putExtra("socialuser", ""));
        EditText referral = register.findViewById(R.id.et_refferal_code);
        assertEquals("FRIEND42", referral.getText().toString());
        // The field holds the code taken from the link and is disabled, so the rider cannot edit
        // it.
        assertFalse(referral.isEnabled());
        waitFor(() -> !AppPrefs.getStringKeyvaluePrefs(app, "cities").isEmpty()); // the screen's own lookups end
    }

    @Test
    public void tappedPushThatLaunchedTheAppUpdatesLocalBookings() {
        DatabaseHandler db = app.getDatabaseHandler();
        Gson gson = new Gson();
        // Seeds booking 501 so the push below has a local row to match.
        db.insertBooking(gson.fromJson("{\"booking_type\":\"1\",\"booking_id\":\"501\",\"pickupaddress\":\"Galle Road\"}", CabbookModalRest.CabbookModal.class),
                gson.fromJson("{\"date\":\"2026-12-16 10:00:00\"}", CheckFareModalRest.CheckFareData.class));
        // An "accept" push for the same booking id 501, carrying the driver's details.
        String push = "{\"details\":{\"notification_type\":\"accept\",\"booking_id\":\"501\",\"driver_id\":\"33\","
                + "\"name\":\"Kamal\",\"rating\":4.5,\"booking_date_timestamp\":\"1797400000\"}}";

        // The assertions follow the launch with no looper idling, so the booking update must
        // already be done when the launch returns.
        launch(SplashActivityNew.class, new Intent().putExtra("message", push));

        List<NotificationModal.NotificationModalDetail> bookings = db.getAllBookings();
        // A count of 1 means the push updated the seeded row rather than adding a second one.
        assertEquals(1, bookings.size());
        assertEquals("Kamal", bookings.get(0).getName());
        // An accept push is expected to move the trip status to 1.
        assertEquals(1, bookings.get(0).getTripStatus());
    }

    @Test
    public void mainScreenWithoutLoginGoesHomeAndClearsPrefs() {
        // Seeds an old referral code so the test can see it cleared.
        AppPrefs.setStringKeyvaluePrefs(app, "REFERRAL_CODE", "OLD1");
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent home = nextStarted(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the task's back stack is replaced by the home screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        assertEquals("", AppPrefs.getStringKeyvaluePrefs(app, "REFERRAL_CODE"));
    }
}
