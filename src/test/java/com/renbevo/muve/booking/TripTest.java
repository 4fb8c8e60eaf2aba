/*
 * End-to-end trip tests: a fresh rider books from the map, and the test server plays the driver
 * side (accept, move, start, complete, cancel, stops). The server's queued pushes reach the app
 * through the messaging service in deliverPushes, and push() builds extra ones by hand. The
 * helpers chain openMap → book → acceptedTrip → completedTrip, and each step waits for the next
 * screen before it returns. The field a always holds the activity under test and is replaced when
 * a test reopens the app. rider and riderIds record who booked, so that serverBooking filters this
 * rider's bookings and tearDown can free that rider's drivers.
 */
package com.renbevo.muve.booking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fensavan.pusher.PusherHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.Locationservice;
import com.renbevo.muve.R;
import com.renbevo.muve.RunningBookingHead;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.endbooking.Rating_Frag;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.bookings.fareestimates.RideDetail_Frag;
import com.renbevo.muve.bookings.newbooking.Cabtype;
import com.renbevo.muve.bookings.newbooking.PingingFrag;
import com.renbevo.muve.bookings.runningbooking.Driver_Frag;
import com.renbevo.muve.bookings.trackings.Driver_Frag_Tracking;
import com.renbevo.muve.dialogs.AdminAlertDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.dialogs.NoDriversFoundDialog;
import com.renbevo.muve.dialogs.PendingPaymentBookingDialog;
import com.renbevo.muve.dialogs.ReasonCancelDialog;
import com.renbevo.muve.dialogs.RunningBookingDialog;
import com.renbevo.muve.dialogs.StopReachedDialog;
import com.renbevo.muve.fcm.MyFirebaseMessagingService;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip jobs: book, pinging, driver on the way, the trip, its end, payment and rating. */
public class TripTest extends AppTestBase {
    /**
     * The activity the helpers act on; reassigned when a test builds a new MainActivity.
     */
    private MainActivity a;
    /**
     * The rider logged in by openMap; mine() and serverBooking compare against this rider's user
     * id.
     */
    private Ridermodal rider;
    /**
     * Every rider this test logged in, including the second "phone" in sharedBookingIsTracked, so
     * tearDown can cancel all their open bookings.
     */
    private final List<String> riderIds = new ArrayList<>();
    /**
     * Services started through startService, destroyed in tearDown.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /**
     * Runs after every test, including failed ones, so a later test on the same server finds
     * drivers free.
     */
    @After
    public void tearDown() {
        // Frees the drivers this rider's open bookings hold on the shared server.
        for (Map<String, Object> b : server.bookings()) {
            // The server keeps status as a JSON number, so it is read through Number.
            int status = ((Number) b.get("status")).intValue();
            // Only bookings in statuses 0, 1, 3 or 4 are cancelled; all other statuses are left as
            // they are.
            if (riderIds.contains(b.get("rider_id")) && (status == 0 || status == 1 || status == 3 || status == 4)) {
                server.cancel((String) b.get("bookingid"));
            }
        }
        // Shuts down the Pusher singleton so that no connection carries over to the next test.
        PusherHandler.getInstance().destroyPusher();
        for (ServiceController<?> s : services) {
            s.destroy();
        }
    }

    /**
     * Books with cash and the FLAT50 promo, then checks what the server stored for the booking.
     */
    @Test
    public void confirmAndBookWithCashAndPromo() {
        openMap();
        chooseDrop("Galle Face");
        click(R.id.bookridebtn);
        await(() -> visible(RideDetail_Frag.class) != null);
        click(R.id.tv_changepaymentbtn);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.lv_creditcards);
        // The first payment row must not offer a free ride; choosing it sets the method to cash.
        assertFalse(texts(methods.getAdapter().getView(0, null, methods)).contains("Free ride"));
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);
        assertEquals("Pay with Cash", text(R.id.et_paymentmethod));
        // FLAT50 takes 50 off the fare shown (which has a night charge at night).
        double fare = Double.parseDouble(text(R.id.tv_estimatedfare).substring(4));
        ((TextView) a.findViewById(R.id.et_promocode)).setText("FLAT50");
        click(R.id.tv_applybtn);
        // The fare text is parsed after its "LKR " prefix. For example, "LKR 350.00" gives 350.0,
        // and the test then waits for "LKR 300.00", formatted with Locale.US so the decimal point
        // stays a dot.
        await(() -> texts(a).contains(String.format(java.util.Locale.US, "LKR %.2f", fare - 50)));
        click(R.id.tv_confirmbtn);
        await(() -> visible(PingingFrag.class) != null);
        // serverBooking returns this rider's latest booking, here the one just confirmed.
        Map<String, Object> b = serverBooking();
        assertEquals("CASH", b.get("payment_method"));
        assertEquals("FLAT50", b.get("promocode"));
    }

    /**
     * A promo code that was typed but never applied must stop the booking with a message dialog.
     */
    @Test
    public void unappliedPromoIsWarnedBeforeBooking() {
        openMap();
        chooseDrop("Galle Face");
        click(R.id.bookridebtn);
        await(() -> visible(RideDetail_Frag.class) != null);
        ((TextView) a.findViewById(R.id.et_promocode)).setText("FLAT50");
        click(R.id.tv_confirmbtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // No booking by this rider may reach the server.
        assertTrue(server.bookings().stream().noneMatch(this::mine));
    }

    /**
     * A rider cancel during pinging returns to the cab types and leaves the booking in status 7.
     */
    @Test
    public void cancelWhilePinging() {
        book();
        click(R.id.btn_cancel);
        await(() -> visible(Cabtype.class) != null);
        assertEquals(7, ((Number) serverBooking().get("status")).intValue());
    }

    /**
     * The Skip button is hidden at first, and is checked again after the looper's clock passes 15
     * seconds.
     */
    @Test
    public void skipAfterFifteenSecondsPingsAnotherDriver() {
        String id = book();
        String first = driverId(serverBooking());
        assertEquals(View.GONE, a.findViewById(R.id.btn_skip).getVisibility());
        // Sixteen seconds of looper time take the clock just past the 15 seconds after which Skip
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(R.id.btn_skip);
        // Skipping creates a new booking id for another driver, so the wait is on the id, not on a
        // status.
        await(() -> !serverBooking().get("bookingid").equals(id));
        assertTrue(!driverId(serverBooking()).equals(first));
        assertNotNull(visible(PingingFrag.class));
    }

    /**
     * server.cancel here plays a driver rejecting the ping; its push makes the app book again.
     */
    @Test
    public void driverRejectionPingsAnotherDriver() {
        String id = book();
        String first = driverId(serverBooking());
        server.cancel(id);
        deliverPushes();
        await(() -> !serverBooking().get("bookingid").equals(id));
        Map<String, Object> again = serverBooking();
        // The new booking starts again in status 0, with a different driver.
        assertEquals(0, ((Number) again.get("status")).intValue());
        assertTrue(!driverId(again).equals(first));
        assertNotNull(visible(PingingFrag.class));
    }

    /**
     * After a rejection, the second ping is left unanswered until the app gives up and cancels it.
     */
    @Test
    public void unansweredPingDropsOutAndTheLastRequestIsCancelled() throws InterruptedException {
        String id = book();
        server.cancel(id);
        deliverPushes();
        await(() -> !serverBooking().get("bookingid").equals(id));
        // The second (last) Tuk driver lets the ping window pass.
        Thread.sleep(41000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // The last request ends in status 7 while the cab types show, and a no-drivers dialog
        // appears.
        await(() -> ((Number) serverBooking().get("status")).intValue() == 7 && visible(Cabtype.class) != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoDriversFoundDialog);
    }

    /**
     * A payment_failed push for the pinging booking ends pinging and shows the push's text. It
     * also leaves no booking stored locally.
     */
    @Test
    public void paymentFailedPushStopsPinging() {
        String id = book();
        push("payment_failed", id, "Your card payment failed");
        await(() -> visible(Cabtype.class) != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your card payment failed"));
        assertEquals(0, app.getDatabaseHandler().getBookingcount());
    }

    /**
     * The fixed 411x840dp screen makes the layout checks below independent of the default device
     * size.
     */
    @Test
    @Config(qualifiers = "w411dp-h840dp")
    public void acceptedDriverIsShownArriving() {
        String id = acceptedTrip();
        // The map shows over a third of the screen, and the driver card's controls without scrolling.
        View screen = a.getWindow().getDecorView();
        // The gap is the map strip left between the top and bottom containers; it must be at least
        // a third of the window height.
        int gap = a.findViewById(R.id.frag_container_bottom).getTop() - a.findViewById(R.id.frag_container_top).getBottom();
        assertTrue(gap >= screen.getHeight() / 3);
        for (int control : new int[]{R.id.tv_callbtn, R.id.tv_cancelbtn, R.id.payment_method_icon}) {
            // Each control's bottom edge in the window must lie on screen, so none needs
            // scrolling.
            assertTrue(bottom(a.findViewById(control)) <= screen.getHeight());
        }
        // The booking date from the server must not appear as a text of its own anywhere on
        // screen.
        assertTrue(texts(a).stream().noneMatch(t -> t.equals(serverBooking().get("bookingdate"))));
        // Moves the driver again on each try until the ETA text shows; the pattern accepts "1 min"
        // as well as "12 mins".
        await(() -> {
            server.moveDriver(id, 6.9450, 79.8500);
            return texts(a).stream().anyMatch(t -> t.matches("Your driver arrives in \\d+ mins?"));
        });
        // The running bookings that the app stores (reply 27) give the vehicle type by its name.
        storeRunningBookings(rider);
        // The stored running booking gives the cab type by name ("Tuk"), not by id.
        assertEquals("Tuk", app.getDatabaseHandler().getsingleBooking(id).getCab_type());
    }

    /**
     * During an accepted trip, choosing the second payment row (points) needs a wallet balance
     * that a fresh rider lacks.
     */
    @Test
    public void pointsChosenDuringTheTripNeedTheWalletBalance() {
        acceptedTrip();
        click(R.id.payment_method_icon);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.lv_creditcards);
        await(() -> methods.getCount() > 1);
        // Row 1 is picked only once the list holds more than one row.
        methods.performItemClick(methods.getAdapter().getView(1, null, methods), 1, 1);
        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.contains("too low")));
        // The server keeps cash, since the switch was refused.
        assertEquals("CASH", serverBooking().get("payment_method"));
    }

    /**
     * Moves the driver, then starts the trip, and checks that the marker follows the driver and
     * that a start text appears.
     */
    @Test
    public void runningTripMovesDriverAndShowsStart() {
        String id = acceptedTrip();
        // Each try moves the driver and idles two simulated seconds, until the marker's latitude
        // is within 1e-6 of 6.9345.
        await(() -> {
            server.moveDriver(id, 6.9345, 79.8510);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return Math.abs(a.getMapHandler().getCurrentDriverMarker().getPosition().latitude - 6.9345) < 1e-6;
        });
        // The start push is checked against either of two wordings.
        server.startTrip(id);
        deliverPushes();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(a).contains("Your trip started") || texts(a).contains("Trip started"));
    }

    /**
     * Checks the running-booking bubble's count, its place in the layout, and that its list
     * reopens the trip.
     */
    @Test
    public void runningBookingBubbleShowsCountAndOpensTrip() {
        acceptedTrip();
        Intent started;
        // Drains the started-service queue until it reaches the RunningBookingHead intent; the
        // assertion fails if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!RunningBookingHead.class.getName().equals(started.getComponent().getClassName()));
        // The bubble service is started by the test so that its count view is attached to the
        // activity.
        startService(RunningBookingHead.class);
        TextView count = a.findViewById(R.id.tv_count);
        assertEquals("1", count.getText().toString());
        // The bubble has a row of its own between the toolbar and the screens, and leaves the Menu button free.
        View bubble = (View) count.getParent();
        View content = a.findViewById(R.id.frag_group);
        // bottom minus height gives a top edge. The bubble's top must be at or below the toolbar's
        // bottom, and its bottom at or above the content's top.
        assertTrue(bottom(bubble) - bubble.getHeight() >= bottom(a.findViewById(R.id.toolbar)));
        assertTrue(bottom(bubble) <= bottom(content) - content.getHeight());
        // The menu button must still open the menu, not the running-bookings dialog.
        touch(a.findViewById(R.id.iv_menubtn));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RunningBookingDialog);
        // The current driver screen is kept, so the wait below needs a new Driver_Frag instance
        // opened from the list.
        Driver_Frag before = visible(Driver_Frag.class);
        bubble.performClick();
        ListView list = findList(ShadowDialog.getLatestDialog());
        await(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(() -> visible(Driver_Frag.class) != null && visible(Driver_Frag.class) != before);
    }

    /**
     * A second "phone" opens the accepted booking through a tracking intent and must show the
     * driver's plate.
     */
    @Test
    public void sharedBookingIsTracked() {
        String id = acceptedTrip();
        String plate = (String) ((Map<?, ?>) serverBooking().get("driver_detail")).get("platenumber");
        // Another phone: its own local data and rider.
        app.getDatabaseHandler().clearDatabase();
        riderIds.add(loginNewRider().getData().getUserid());
        ActivityController<MainActivity> tracking = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("trackingdata", "booking=" + id)).setup();
        a = tracking.get();
        await(() -> visible(Driver_Frag_Tracking.class) != null && texts(a).contains(plate));
        // Leaving at once: the map padding, set a second after opening, is not asked of the gone screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        tracking.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Cancels an accepted trip with a reason and checks the cancellation charge on the server and
     * on the receipt.
     */
    @Test
    public void cancelTripWithReasonCharges() {
        acceptedTrip();
        Dialog reasons = cancelReasons();
        // Go without a reason shows the validation text and leaves the booking at status 1.
        reasons.findViewById(R.id.tv_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.text_validation_reason)));
        assertEquals(1, ((Number) serverBooking().get("status")).intValue());
        reasons.findViewById(R.id.btn_no_longer_required).performClick();
        reasons.findViewById(R.id.tv_go).performClick();
        // The receipt shows the charge once its detail has come.
        await(() -> visible(RideDetailComplete.class) != null && texts(a).stream().anyMatch(t -> t.contains("50.00")));
        Map<String, Object> b = serverBooking();
        assertEquals(7, ((Number) b.get("status")).intValue());
        assertEquals("50.00", ((Map<?, ?>) b.get("fare_details")).get("cancellation_charge"));
        // The receipt for this cancellation has no previous-cancellation fee line, no fare-detail
        // label and no distance ending in " Km".
        assertTrue(!texts(a).contains(app.getString(R.string.lbl_previouscancellationfee)));
        List<String> receipt = texts(visible(RideDetailComplete.class).getView());
        assertTrue(!receipt.contains(app.getString(R.string.lbl_faredetail)) && receipt.stream().noneMatch(t -> t.endsWith(" Km")));
    }

    /**
     * A free cancel made through the API with the same token, as another phone would, must end
     * with a toast and no receipt.
     */
    @Test
    public void freeCancelFromAnotherPhoneAsksForNothing() {
        String id = acceptedTrip();
        bearerPost("cancel_trip", "booking_id", id, "reason", "Driver is late", "is_payable", "false");
        await(() -> {
            // Each try idles 15 simulated seconds, so a periodic check in the app can run before
            // the toast is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            return "Booking cancelled successfully.".equals(ShadowToast.getTextOfLatestToast());
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(RideDetailComplete.class) == null);
    }

    /**
     * Completes the trip but drops its pushes, so the receipt can only come through the app's
     * status polling.
     */
    @Test
    public void receiptFromStatusPollShowsTheBaseFare() {
        String id = acceptedTrip();
        server.startTrip(id);
        server.complete(id);
        // Taking the pushes removes them from the queue without delivering them.
        server.takePushes(AppPrefs.getDeviceToken(app));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            return visible(RideDetailComplete.class) != null;
        });
        // The receipt shows the base fare as the pickup charge.
        assertEquals("LKR 50.00", text(R.id.tv_pickupcharges));
    }

    /**
     * Adds one stop through the API, starts the trip and reaches the stop, then expects the stop
     * dialog naming that place.
     */
    @Test
    public void stopReachedShowsDialog() {
        String id = acceptedTrip();
        bearerPost("update_stops", "booking_id", id, "stops",
                "[{\"address\":\"Kollupitiya Junction\",\"latitude\":\"6.9106\",\"longitude\":\"79.8507\"}]");
        server.startTrip(id);
        server.reachStop(id);
        deliverPushes();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof StopReachedDialog);
        assertTrue(texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Kollupitiya Junction")));
    }

    /**
     * Checks the cash receipt, then marks the driver as a favourite, rates 3 stars with feedback,
     * and verifies all three on the server.
     */
    @Test
    public void completedTripShowsReceiptThenPaysAndRates() {
        completedTrip();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(a).contains("RECEIPT"));
        assertTrue(texts(a).contains("Paid with cash") && !texts(a).contains("Paid by company"));
        click(R.id.tv_okbtn);
        await(() -> visible(Rating_Frag.class) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_makefav_layout).getVisibility());
        a.findViewById(R.id.ll_makefav_layout).performClick();
        // Once the driver is a favourite, the make-favourite row hides.
        await(() -> a.findViewById(R.id.ll_makefav_layout).getVisibility() == View.GONE);
        ((android.widget.RatingBar) a.findViewById(R.id.rb_ratingbar)).setRating(3);
        ((TextView) a.findViewById(R.id.et_feedback)).setText("Fine");
        click(R.id.tv_submitbtn);
        await(() -> visible(Rating_Frag.class) == null);
        Map<?, ?> driver = (Map<?, ?>) serverBooking().get("driver_detail");
        assertEquals(1, ((Number) driver.get("isfavdriver")).intValue());
        // The 3-star rating must leave the driver's average below 4.0.
        assertTrue(((Number) driver.get("driverrating")).doubleValue() < 4.0);
        assertEquals("Fine", serverBooking().get("feedback"));
    }

    /**
     * Pays a card trip with a 20 tip; the card is the fourth payment row (index 3).
     */
    @Test
    public void cardTripIsPaidWithTip() {
        openMap();
        String cardId = verifiedCard();
        Map<String, Object> b = tripPaidWithTip(3);
        assertEquals(true, b.get("paid"));
        assertEquals(cardId, b.get("cc_id"));
        // The completed-bookings reply must carry the 20.00 tip.
        assertTrue(bearerPost("bookings/completed").contains("\"tip_amount\":\"20.00\""));
    }

    /**
     * Tops up the wallet with 1000 from a verified card, then pays a points trip (row 1) with a
     * tip.
     */
    @Test
    public void pointsTripIsPaidFromTheWalletWithTip() {
        openMap();
        bearerPost("wallet_recharge", "amount", "1000", "card_id", verifiedCard());
        Map<String, Object> b = tripPaidWithTip(1);
        assertEquals("WALLET", b.get("payment_method"));
        assertTrue(bearerPost("bookings/completed").contains("\"tip_amount\":\"20.00\""));
    }

    /**
     * Adds a card through the API, reads the verification pin out of the reply message, verifies
     * the card and returns its id.
     */
    private String verifiedCard() {
        String session = new Gson().fromJson(bearerPost("card_gateway_session"), Map.class).get("session").toString();
        // Keeps the text after the first '=' and drops the last character; for example, "k=ABC]"
        // gives "ABC".
        session = session.substring(session.indexOf('=') + 1, session.length() - 1);
        Map<?, ?> added = new Gson().fromJson(bearerPost("add_card", "TokenCustomerID", session, "isdefault", "YES"), Map.class);
        String message = (String) added.get("message");
        // The pin is the text between "digits " (7 characters, hence the +7) and " to verify"; for
        // example, "... digits 1234 to verify ..." gives "1234".
        String pin = message.substring(message.indexOf("digits ") + 7, message.indexOf(" to verify"));
        // The new card's id is the id of the first element of the reply's data list.
        String cardId = (String) ((Map<?, ?>) ((List<?>) added.get("data")).get(0)).get("id");
        bearerPost("verify_card", "card_id", cardId, "pin", pin);
        return cardId;
    }

    /** Books with the payment method at this place of the list, completes the trip and pays it with a tip of 20. */
    private Map<String, Object> tripPaidWithTip(int method) {
        chooseDrop("Galle Face");
        click(R.id.bookridebtn);
        await(() -> visible(RideDetail_Frag.class) != null);
        click(R.id.tv_changepaymentbtn);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.lv_creditcards);
        await(() -> methods.getCount() == 5);
        methods.performItemClick(methods.getAdapter().getView(method, null, methods), method, method);
        click(R.id.tv_confirmbtn);
        await(() -> visible(PingingFrag.class) != null);
        String id = (String) serverBooking().get("bookingid");
        // The server accepts, starts and completes the trip, and each group of steps is followed
        // by push delivery.
        server.accept(id);
        deliverPushes();
        await(() -> visible(Driver_Frag.class) != null);
        server.startTrip(id);
        server.complete(id);
        deliverPushes();
        await(() -> visible(RideDetailComplete.class) != null);
        // Pay opens the tip dialog, and proceeding pays with the 20 tip before the rating screen
        // shows.
        click(R.id.tv_paybtn);
        Dialog tip = ShadowDialog.getLatestDialog();
        ((TextView) tip.findViewById(R.id.et_tipamount)).setText("20");
        tip.findViewById(R.id.tv_proceed).performClick();
        await(() -> visible(Rating_Frag.class) != null);
        return serverBooking();
    }

    /**
     * Reopening after a charged cancel offers the unpaid booking; paying it through the receipt
     * sets paid on the server.
     */
    @Test
    public void pendingTripIsOfferedForPayment() {
        reopenWithUnpaidCancellation();
        Dialog pending = ShadowDialog.getLatestDialog();
        ListView rows = findList(pending);
        View row = rows.getAdapter().getView(0, null, rows);
        // The first row of the pending list shows the 50.00 charge.
        assertTrue(texts(row).stream().anyMatch(t -> t.contains("50.00")));
        row.findViewById(R.id.tv_paybtn).performClick();
        await(() -> !pending.isShowing() && visible(RideDetailComplete.class) != null);
        assertTrue(texts(a).stream().anyMatch(t -> t.contains("50.00")));
        click(R.id.tv_paybtn);
        await(() -> Boolean.TRUE.equals(serverBooking().get("paid")));
    }

    /**
     * An arrival push shows a message dialog; a hand-built admin alert then shows its title and
     * message.
     */
    @Test
    public void adminAlertAndOngoingMessage() {
        String id = acceptedTrip();
        server.arrive(id);
        deliverPushes();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.contains("has arrived at")));
        push("adminalert", "", "", "title", "Service notice", "message", "Roads closed in Colombo 07 today");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AdminAlertDialog);
        List<String> shown = texts(d.getWindow().getDecorView());
        assertTrue(shown.contains("Service notice"));
        assertTrue(shown.contains("Roads closed in Colombo 07 today"));
    }

    // ---------------- the host and the driver side ----------------

    private void await(java.util.function.BooleanSupplier condition) {
        // On a timeout, prints the screen texts, the latest dialog, the last toast and every
        // fragment with its visibility, then rethrows the same error.
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            System.out.println("STATE " + texts(a) + " DIALOG " + (ShadowDialog.getLatestDialog() == null ? "" : ShadowDialog.getLatestDialog().getClass().getSimpleName() + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) + " TOAST " + ShadowToast.getTextOfLatestToast());
            for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("  FRAG " + f.getClass().getSimpleName() + " " + f.isVisible());
            throw e;
        }
    }

    /**
     * Logs in a fresh rider and gives the fix before building the activity, then starts the
     * location service. Returns once a pickup is tagged, Tuk is listed and a cab type id is
     * selected.
     */
    private void openMap() {
        rider = loginNewRider();
        riderIds.add(rider.getData().getUserid());
        simulateFix(6.9337, 79.85);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        startService(Locationservice.class);
        // A null cab type id fails the "" check only after the equals call, which is false for
        // null, so both checks are needed.
        await(() -> a.findViewById(R.id.tv_pickupaddress).getTag() != null && texts(a).contains("Tuk")
                && !"".equals(a.getMapHandler().getCurrentSelectedCabTypeId()) && a.getMapHandler().getCurrentSelectedCabTypeId() != null);
    }

    /**
     * Starts the service with flags 0 and start id 1, records it for tearDown, and idles so its
     * start-up work runs.
     */
    private <T extends android.app.Service> T startService(Class<T> type) {
        ServiceController<T> c = Robolectric.buildService(type).create().startCommand(0, 1);
        services.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Searches the drop in the full-screen place search and waits for a fare estimate starting
     * with "LKR ".
     */
    private void chooseDrop(String query) {
        click(R.id.ll_dropaddresslay);
        ((TextView) a.findViewById(R.id.frag_container_full).findViewById(R.id.et_address)).setText(query);
        ListView places = a.findViewById(R.id.lv_places);
        await(() -> places.getCount() > 0);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // The user books once the fare estimate shows.
        await(() -> visible(Cabtype.class) != null && texts(a).stream().anyMatch(t -> t.startsWith("LKR ")));
    }

    /** A fresh rider books a cash ride to Galle Face; returns the booking id once pinging shows. */
    private String book() {
        openMap();
        chooseDrop("Galle Face");
        click(R.id.bookridebtn);
        await(() -> visible(RideDetail_Frag.class) != null);
        click(R.id.tv_confirmbtn);
        await(() -> visible(PingingFrag.class) != null);
        return (String) serverBooking().get("bookingid");
    }

    /**
     * Accepts on the server, delivers the push, and returns once the driver screen shows the
     * driver's name taken from the server.
     */
    private String acceptedTrip() {
        String id = book();
        server.accept(id);
        deliverPushes();
        String driver = (String) ((Map<?, ?>) serverBooking().get("driver_detail")).get("drivername");
        await(() -> visible(Driver_Frag.class) != null && texts(a).contains(driver));
        return id;
    }

    /**
     * Takes an accepted trip through start and completion until the receipt shows.
     */
    private String completedTrip() {
        String id = acceptedTrip();
        server.startTrip(id);
        server.complete(id);
        deliverPushes();
        await(() -> visible(RideDetailComplete.class) != null);
        return id;
    }

    /** Taps Cancel once the driver screen holds the trip (its stored booking may arrive after the driver's name shows). */
    private Dialog cancelReasons() {
        // Cancel is clicked again on each try, because the first clicks may come before the driver
        // screen holds its booking.
        await(() -> {
            click(R.id.tv_cancelbtn);
            return ShadowDialog.getLatestDialog() instanceof ReasonCancelDialog;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The rider cancels an accepted trip with a charge, then opens the app again. */
    private void reopenWithUnpaidCancellation() {
        acceptedTrip();
        Dialog reasons = cancelReasons();
        reasons.findViewById(R.id.btn_no_longer_required).performClick();
        reasons.findViewById(R.id.tv_go).performClick();
        await(() -> visible(RideDetailComplete.class) != null);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof PendingPaymentBookingDialog);
    }

    /** Hands the pushes the server queued for this device to the app's messaging service. */
    private void deliverPushes() {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (Map<String, String> data : server.takePushes(AppPrefs.getDeviceToken(app))) {
            fcm.onMessageReceived(new RemoteMessage("server", data));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A push the server replacement has no control for, in the same shape as its own. */
    private void push(String type, String bookingId, String alert, String... extra) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("notification_type", type);
        details.put("booking_id", bookingId);
        details.put("alert_message", alert);
        for (int i = 0; i + 1 < extra.length; i += 2) {
            details.put(extra[i], extra[i + 1]);
        }
        Map<String, String> data = new HashMap<>();
        data.put("message", new Gson().toJson(java.util.Collections.singletonMap("details", details)));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("server", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean mine(Map<String, Object> b) {
        return rider.getData().getUserid().equals(b.get("rider_id"));
    }

    /**
     * Returns this rider's last booking in the server's list order, or null when the rider has
     * none.
     */
    private Map<String, Object> serverBooking() {
        Map<String, Object> last = null;
        for (Map<String, Object> b : server.bookings()) {
            if (mine(b)) {
                last = b;
            }
        }
        return last;
    }

    private static String driverId(Map<String, Object> b) {
        return (String) ((Map<?, ?>) b.get("driver_detail")).get("driverid");
    }

    private String bearerPost(String path, String... fields) {
        return postWithToken(AppPrefs.getAuthData(app).getAccess_token(), path, fields);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T visible(Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * A breadth-first search from the dialog's decor view returns the ListView nearest the top;
     * the search throws if the dialog holds none.
     */
    private static ListView findList(Dialog d) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(d.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof ListView) {
                return (ListView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no list in " + d);
    }

    private void click(int id) {
        View v = a.findViewById(id);
        // A missing view fails with its resource name; after the click, the looper is idled so the
        // click's work completes.
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom edge of the view in the window. */
    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
