/*
 * Robolectric tests of the map home's fare flow against the shared server: choosing pickup and
 * drop by search, the shown estimate against the check_fare data, switching cab types, the
 * peak-hour confirmation, scheduling through the date-time picker, adding a stop, and how the cab
 * type handler treats error and malformed replies. route and choose build the common starting
 * state from MapTestSupport helpers. peakHourAsksFirst and scheduleDateChangeKeepsTime change the
 * server's peak table and the default time zone, keeping the old values in fields that restore
 * puts back after each test.
 */
package com.renbevo.muve.booking;

import android.app.Dialog;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.fareestimates.RideDetail_Frag;
import com.renbevo.muve.dialogs.Customdatetimpicker;
import com.renbevo.muve.dialogs.PeakHourChargeDialog;
import com.renbevo.muve.dialogs.ScheduleTimelessDialog;
import com.renbevo.muve.modals.CheckFareModalRest;

import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.renbevo.muve.fragments.StopsChooseer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cab type choice, fare estimate, peak hours and scheduling on the map home. */
public class FareTest extends MapTestSupport {
    /**
     * The table setPeaks returned, or null when this test left the peaks alone.
     */
    int[][] savedPeaks;
    TimeZone savedZone;

    @After
    public void restore() {
        if (savedPeaks != null) {
            server.setPeaks(savedPeaks);
        }
        if (savedZone != null) {
            setZone(savedZone);
        }
    }

    /** Changes the device's time zone as Android does, where ICU drops the zone it keeps (the date picker reads it). */
    static void setZone(TimeZone zone) {
        TimeZone.setDefault(zone);
        // Clearing the ICU default makes it follow the new zone; without this the date picker
        // would still read the old one.
        android.icu.util.TimeZone.setICUDefault(null);
    }

    /** Home with pickup Fort station and drop Borella chosen by search; waits for the estimate. */
    MainActivity route() {
        MainActivity a = choose();
        // choose only waits for the addresses; the estimate arrives later.
        waitFor(() -> map(a).getCheckFareData() != null);
        return a;
    }

    MainActivity choose() {
        MainActivity a = openReadyHome();
        search(a, R.id.ll_pickupaddresslay, "Fort");
        // The pickup must settle before the drop search starts, so the two searches do not
        // overlap.
        waitFor(() -> text(a, R.id.tv_pickupaddress).startsWith("Colombo Fort"));
        search(a, R.id.ll_dropaddresslay, "Borella");
        waitFor(() -> text(a, R.id.tv_dropaddress).startsWith("Borella"));
        return a;
    }

    static double amount(MainActivity a) {
        String s = text(a, R.id.estimate);
        // The number after the last space, thousands separators removed: a text ending in 1,250.00
        // gives 1250.0.
        return Double.parseDouble(s.substring(s.lastIndexOf(' ') + 1).replace(",", ""));
    }

    @Test
    public void fareEstimate() {
        MainActivity a = route();
        CheckFareModalRest.CheckFareData fare = map(a).getCheckFareData();
        assertEquals("Borella Junction, Baseline Road", fare.getDrop_address());
        // The shown amount must equal the server's total fare.
        assertEquals(Double.parseDouble(fare.getTotal_fare()), amount(a), 0.001);
    }

    @Test
    public void pickCabType() {
        MainActivity a = route();
        tapCab(a, "Tuk");
        // Waits until an estimate is shown and no dialog is open before reading the Tuk fare.
        waitFor(() -> !text(a, R.id.estimate).equals(a.getString(R.string.text_not_avaliable)) && dialogTexts() == null);
        double tuk = amount(a);
        tapCab(a, "Van");
        // Switching to Van must change the amount, and it must come out higher.
        waitFor(() -> amount(a) != tuk);
        assertTrue(amount(a) > tuk);
        assertEquals("1-8 Passengers", text(a, R.id.capacity));
    }

    @Test
    public void peakHourAsksFirst() throws Exception {
        // The server's peak period covers now; the device clock is near noon so the period does not pass midnight.
        int hour = LocalDateTime.now(ZoneOffset.UTC).getHour();
        savedZone = TimeZone.getDefault();
        // An offset of 12 minus the UTC hour puts local time near noon: UTC hour 20 gives
        // GMT-08:00, UTC hour 3 gives GMT+09:00; %+03d always writes a sign and two digits.
        setZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        LocalDateTime serverTime = LocalDateTime.now(ZoneOffset.ofHoursMinutes(5, 30));
        int minute = serverTime.getHour() * 60 + serverTime.getMinute();
        // The window runs from one minute before to three after the server's minute of day at
        // UTC+5:30, e.g. 14:10 gives 849 to 853.
        savedPeaks = server.setPeaks(new int[]{minute - 1, minute + 3, 20});

        MainActivity a = choose();
        waitFor(() -> dialogTexts() != null && ShadowDialog.getLatestDialog() instanceof PeakHourChargeDialog);
        assertTrue(dialogTexts().toString(), dialogTexts().get(2).startsWith("Peak hour charges apply for Tuk at the selected time."));
        // No fare is stored until the rider agrees to the peak charge.
        assertEquals(null, map(a).getCheckFareData());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yesbtn).performClick();
        // Agreeing asks again, and the new fare is flagged with the peak charge.
        waitFor(() -> map(a).getCheckFareData() != null && "Y".equals(map(a).getCheckFareData().getIs_peak_charge()));
    }

    @Test
    public void scheduleRide() {
        MainActivity a = route();
        a.findViewById(R.id.bookridelaterbtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof Customdatetimpicker);
        // Taken before OK is pressed, so the gap to the picked time is measured from here.
        long now = System.currentTimeMillis();
        picker.findViewById(R.id.okbtn).performClick();
        waitFor(() -> a.getFullFragment() instanceof RideDetail_Frag);
        // The fare was asked for the picked time, inside the schedule window.
        long minutes = (Long.parseLong(map(a).getCheckFareData().getDate()) * 1000 - now) / 60000;
        // The fare's date is in seconds, hence the *1000; 119 minutes up to 3*24*60 = 4320, three
        // days, bound the schedule window.
        assertTrue(String.valueOf(minutes), minutes >= 119 && minutes <= 3 * 24 * 60);
    }

    @Test
    public void scheduleDateChangeKeepsTime() {
        // The device clock near noon, so on later days the picker keeps hours below the window's end hour.
        savedZone = TimeZone.getDefault();
        // Local time near noon, as in peakHourAsksFirst.
        setZone(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - LocalDateTime.now(ZoneOffset.UTC).getHour())));
        MainActivity a = route();
        a.findViewById(R.id.bookridelaterbtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.multipicker_date);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // 00:25 tomorrow (the minute spinner steps by 5), then the day after.
        ((TimePicker) picker.findViewById(R.id.multipicker_time)).setCurrentHour(0);
        ((TimePicker) picker.findViewById(R.id.multipicker_time)).setCurrentMinute(5);
        // Moving one more day after the time was set must keep that time.
        day.add(Calendar.DATE, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.findViewById(R.id.okbtn).performClick();
        waitFor(() -> a.getFullFragment() instanceof RideDetail_Frag);
        day.setTimeInMillis(Long.parseLong(map(a).getCheckFareData().getDate()) * 1000);
        // Calendar fields are unpadded, hence "0:25" rather than "00:25".
        assertEquals("0:25", day.get(Calendar.HOUR_OF_DAY) + ":" + day.get(Calendar.MINUTE));
    }

    @Test
    public void addStop() {
        MainActivity a = route();
        // The fare without stops, to compare the later estimate against.
        double direct = amount(a);
        // The add-stops control (hidden while the server reports no fixed fare) opens the stops screen.
        a.findViewById(R.id.iv_add_stops).performClick();
        // Runs the pending fragment transaction so the stops screen is in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFullFragment() instanceof StopsChooseer);
        View stops = a.getFullFragment().getView();
        // Adding a stop keeps the drop as stop 1 and asks for the next address.
        stops.findViewById(R.id.add_new_stop_1).performClick();
        // The second stop field is filled by search, as the rider would.
        searchFrom(a, stops.findViewById(R.id.et_stop_2_address), "Museum");
        waitFor(() -> a.getFullFragment() instanceof StopsChooseer);
        stops.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the map with one stop; the next estimate includes it.
        assertEquals(null, a.getFullFragment());
        assertTrue(map(a).isStopsAdded());
        assertEquals(1, map(a).getStopsList().getWayPoints().size());
        waitFor(() -> amount(a) > direct);
    }

    @Test
    public void fareRulesAndReplies() {
        MainActivity a = openReadyHome();
        // Scheduling needs a drop first.
        a.findViewById(R.id.bookridelaterbtn).performClick();
        // Without a drop the schedule button only shows the validation message.
        assertTrue(dialogTexts().contains(a.getString(R.string.text_validation_drop)));
        ShadowDialog.getLatestDialog().dismiss();

        // Replies to check_fare as RestClient hands them over.
        search(a, R.id.ll_dropaddresslay, "Borella");
        waitFor(() -> map(a).getCheckFareData() != null);
        String shown = text(a, R.id.estimate);
        // A code 2 error is ignored: no dialog and the estimate text stays as it was.
        cabtype(a).onSuccessResponse(11, "{\"code\":2,\"error\":true,\"message\":\"Select a cab type\"}");
        assertEquals(null, dialogTexts());
        assertEquals(shown, text(a, R.id.estimate));
        assertReplyShows(a, "{\"code\":5,\"error\":true,\"message\":\"No cabs in this area\"}", "No cabs in this area");
        // An empty reply gets its own message; below, malformed and data-less replies are shown as
        // the raw text.
        assertReplyShows(a, "", "Error in Check Fare\nBlank or null response");
        assertReplyShows(a, "{\"code\":0,\"error\":false", "{\"code\":0,\"error\":false");
        assertReplyShows(a, "{\"code\":0,\"error\":false,\"message\":\"Fare\"}", "{\"code\":0,\"error\":false,\"message\":\"Fare\"}");
        // The Borella search had set fare data, and after these replies none is left stored.
        assertEquals(null, map(a).getCheckFareData());
        // A failed call shows its own title with the server's message.
        cabtype(a).onFailResponse(11, 500, "Server error");
        assertTrue(dialogTexts().contains("Error in check fare\nServer error"));
    }

    static void assertReplyShows(MainActivity a, String reply, String message) {
        // Passes the same request code 11 as the calls above; each reply must open a dialog with
        // the message, which is then dismissed so the next check starts clean.
        cabtype(a).onSuccessResponse(11, reply);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(message));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
