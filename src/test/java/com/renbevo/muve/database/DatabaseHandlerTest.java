/*
 * Runs DatabaseHandler from the app under test through its public calls, with inputs built by Gson
 * from inline JSON. The first test follows one booking from insert through the driver's
 * acceptance, a trip update, favouriting the driver and deletion. The second covers the home/work
 * entries, the recent pickup and drop lists, and clearDatabase. Each test gets the handler from
 * app, so what one call writes is read back by the next.
 */
package com.renbevo.muve.database;

import com.google.gson.Gson;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment.LocationmodalFull.Locationmodal;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.NotificationModal;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local booking store as the app uses it: bookings with their drivers, home/work, recent pickups and drops. */
public class DatabaseHandlerTest extends AppTestBase {
    /**
     * One Gson turns inline JSON into the app's model classes, so each input sets only the fields
     * a check needs and leaves the rest at Gson defaults.
     */
    private final Gson gson = new Gson();

    /**
     * Builds a driver notification for a booking. Only the type and booking id vary; driver id 33
     * and the name Kamal are fixed, and the later name, favourite and checkDriverExist("33")
     * checks depend on them.
     */
    private NotificationModal.NotificationModalDetail push(String type, String bookingId) {
        return gson.fromJson("{\"notification_type\":\"" + type + "\",\"booking_id\":\"" + bookingId + "\",\"driver_id\":\"33\","
                + "\"name\":\"Kamal\",\"rating\":4.5,\"booking_date_timestamp\":\"1797400000\"}", NotificationModal.NotificationModalDetail.class);
    }

    /**
     * Builds a place with the address in both fulladdress and description. Latitude is the only
     * coordinate that varies, which lets the home check tell which of two rows was kept.
     */
    private Locationmodal place(String type, String address, double lat) {
        return gson.fromJson("{\"type\":\"" + type + "\",\"fulladdress\":\"" + address + "\",\"description\":\"" + address
                + "\",\"latitude\":" + lat + ",\"longitude\":79.85,\"country\":\"LK\"}", Locationmodal.class);
    }

    @Test
    public void bookingsAndDriversFollowTheTrip() {
        DatabaseHandler db = app.getDatabaseHandler();
        // The booking and fare are only partly filled; the fields not named here keep Gson
        // defaults.
        CabbookModalRest.CabbookModal booking = gson.fromJson("{\"booking_type\":\"1\",\"booking_id\":\"700\",\"pickupaddress\":\"Galle Road\","
                + "\"dropaddress\":\"Fort\",\"payment_method\":\"CASH\"}", CabbookModalRest.CabbookModal.class);
        CheckFareModalRest.CheckFareData fare = gson.fromJson("{\"date\":\"2026-12-16 10:00:00\"}", CheckFareModalRest.CheckFareData.class);
        // The first insert returns a positive value. A second insert with the same booking_id
        // returns 0, so a duplicate booking is refused.
        assertTrue(db.insertBooking(booking, fare) > 0);
        assertEquals(0, db.insertBooking(booking, fare));
        // A booking that is inserted but not yet accepted is neither counted nor listed. It shows
        // up in both only after the accept notification.
        assertEquals(0, db.getBookingcount());
        assertTrue(db.getAllBookings().isEmpty());

        // updateBooking returns the number of rows changed, 1 here. After it, getAllBookings joins
        // the driver's name from the notification with the pickup address stored at insert.
        assertEquals(1, db.updateBooking(push("accept", "700")));
        assertEquals(1, db.getBookingcount());
        List<NotificationModal.NotificationModalDetail> all = db.getAllBookings();
        assertEquals(1, all.size());
        assertEquals("Kamal", all.get(0).getName());
        assertEquals("Galle Road", all.get(0).getPikupaddress());

        // Driver 33 is marked as a favourite before the next update, which shows the flag survives
        // a later booking update and is read back on the single booking.
        db.updateDriverFav("33", 1);
        assertEquals(1, db.updateBooking(push("trip_started", "700")));
        NotificationModal.NotificationModalDetail single = db.getsingleBooking("700");
        // A trip_started notification sets the trip status to 4.
        assertEquals(4, single.getTripStatus());
        assertEquals(1, single.getIsfavdriver());
        // Booking 701 was never inserted, so its update changes no rows and returns 0.
        assertEquals(0, db.updateBooking(push("accept", "701")));

        // deleteBooking returns the number of rows removed. Afterwards the booking is gone both by
        // id and from the list.
        assertEquals(1, db.deleteBooking("700"));
        assertFalse(db.checkBookingExist("700"));
        assertTrue(db.getAllBookings().isEmpty());
    }

    @Test
    public void placesAreKeptAndClearDatabaseEmptiesAll() {
        DatabaseHandler db = app.getDatabaseHandler();
        // A later home entry replaces the earlier one: the address and latitude read back (New
        // home, 6.91) belong to the second add.
        db.AddHomeWorkEntry(place("home", "Old home", 6.90));
        db.AddHomeWorkEntry(place("home", "New home", 6.91));
        db.AddHomeWorkEntry(place("work", "Office", 6.93));
        assertEquals("New home", db.getHomeWorkEntry("home").getFulladdress());
        assertEquals(6.91, db.getHomeWorkEntry("home").getLatitude(), 1e-9);
        assertEquals("Office", db.getHomeWorkEntry("work").getFulladdress());

        // Fifteen distinct pickups are added, then Pickup 14 again. The list stays below 15,
        // Pickup 0 (the oldest) is the one dropped, and the repeated address is kept once.
        for (int i = 0; i < 15; i++) {
            db.AddPickupEntry(place("", "Pickup " + i, 6.9));
        }
        db.AddPickupEntry(place("", "Pickup 14", 6.9));
        List<Locationmodal> pickups = db.getPickupLocation();
        assertTrue(pickups.size() < 15);
        assertFalse(pickups.stream().anyMatch(p -> p.getFulladdress().equals("Pickup 0")));
        assertEquals(1, pickups.stream().filter(p -> p.getFulladdress().equals("Pickup 14")).count());
        db.AddDropEntry(place("", "Fort", 6.93));
        // Adding the same drop address twice leaves a single row.
        db.AddDropEntry(place("", "Fort", 6.93));
        assertEquals(1, db.getDropLocation().size());

        // The accepted booking also stores driver 33, so clearDatabase is checked against
        // bookings, drivers, home/work, pickups and drops together.
        db.insertBooking(gson.fromJson("{\"booking_type\":\"1\",\"booking_id\":\"702\"}", CabbookModalRest.CabbookModal.class),
                gson.fromJson("{}", CheckFareModalRest.CheckFareData.class));
        db.updateBooking(push("accept", "702"));
        db.clearDatabase();
        assertFalse(db.checkBookingExist("702"));
        assertFalse(db.checkDriverExist("33"));
        assertNull(db.getHomeWorkEntry("home"));
        assertTrue(db.getPickupLocation().isEmpty());
        assertTrue(db.getDropLocation().isEmpty());
    }
}
