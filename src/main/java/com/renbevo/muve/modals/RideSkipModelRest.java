/*
 * Carries a reply saying whether a booking's ride is skipped, with the booking id as text; a
 * missing is_skip reads as false.
 */
package com.renbevo.muve.modals;

public class RideSkipModelRest extends BaseApiModal {
    RideSkipData data;

    public RideSkipData getData() {
        return data;
    }

    public static class RideSkipData {
        boolean is_skip;
        String bookingid;

        public boolean getIs_skip() {
            return is_skip;
        }

        public String getBookingid() {
            return bookingid;
        }
    }
}
