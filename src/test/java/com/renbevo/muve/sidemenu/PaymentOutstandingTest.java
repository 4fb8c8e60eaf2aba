/*
 * Checks that an unpaid wallet trip shows up through the profile's pending-payment row. unpaidTrip
 * builds that trip on the test server before launch. The test then follows the row to the Payment
 * screen and expects the Outstanding tab with exactly one row, naming the booking and its pickup.
 */
package com.renbevo.muve.sidemenu;

import android.widget.ListView;

import com.renbevo.muve.R;
import com.renbevo.muve.sidemenus.payment.SideMenuPaymentFragment;
import com.renbevo.muve.sidemenus.profile.Profile_Frag;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Profile's pending-payment row → Payment screen with the Outstanding tab. */
public class PaymentOutstandingTest extends AccountScreens {

    /** A wallet trip the driver completed after the wallet ran dry: it stays unpaid. */
    private String unpaidTrip() {
        // A funded wallet lets the WALLET booking go through.
        server.setBalance(rider.getData().getPhone(), 5000, 0);
        Matcher m = Pattern.compile("\"booking_id\":\"(\\d+)\"").matcher(call("POST", "book_cab", "cab_type", "1",
                "latitude_from", "6.9271", "longitude_from", "79.8612", "latitude_to", "6.9000", "longitude_to", "79.8700",
                "pickupaddress", "Fort", "dropaddress", "Bambalapitiya", "payment_method", "WALLET").toString());
        // The booking id is taken from the JSON reply, and the test fails here if none is found.
        assertTrue(m.find());
        server.accept(m.group(1));
        server.startTrip(m.group(1));
        // The balance is emptied after the trip starts and before it completes, so completion
        // finds nothing to charge and the trip stays outstanding.
        server.setBalance(rider.getData().getPhone(), 0, 0);
        server.complete(m.group(1));
        return m.group(1);
    }

    @Test
    public void pendingPaymentRowOpensTheOutstandingTrips() {
        rider = loginNewRider();
        String booking = unpaidTrip();
        launch();
        tap(R.id.view_profile_header);
        Profile_Frag profile = waitScreen(Profile_Frag.class);
        // The pending-payment row is only shown once the profile has loaded the unpaid trip, so
        // the test waits for it before tapping.
        waitFor(() -> profile.getView().findViewById(R.id.rl_pending_payment_layout).isShown());
        tap(R.id.ll_pending_payment_layout);
        SideMenuPaymentFragment payment = waitScreen(SideMenuPaymentFragment.class);
        assertTrue(shows(payment.getView().findViewById(R.id.tabLayout), app.getString(R.string.text_title_outstanding)));
        ListView list = payment.getView().findViewById(R.id.lv_outstanding);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The single row must show both the booking id and the pickup address.
        assertTrue(shows(list.getAdapter().getView(0, null, list), booking));
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Fort"));
    }
}
