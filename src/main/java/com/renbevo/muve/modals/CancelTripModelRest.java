/*
 * Reply to a trip cancellation. It adds to BaseApiModal a plain string data field and a
 * CancelCharges object carrying the cancellation charge, admin charge, total fare and booking id,
 * all held as strings.
 */
package com.renbevo.muve.modals;

public class CancelTripModelRest extends BaseApiModal {

    /**
     * Null until set, so callers reading charges from getNew_data need to handle a missing object.
     */
    CancelCharges new_data;
    private String data;

    public CancelCharges getNew_data() {
        return new_data;
    }

    public void setNew_data(CancelCharges new_data) {
        this.new_data = new_data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public static class CancelCharges {
        /**
         * Kept as strings, so any arithmetic needs the caller to parse the value first.
         */
        String cancellation_charge;
        String admin_charge;
        String total_fare;
        String bookingid;

        public String getCancellation_charge() {
            return cancellation_charge;
        }

        public void setCancellation_charge(String cancellation_charge) {
            this.cancellation_charge = cancellation_charge;
        }

        public String getAdmin_charge() {
            return admin_charge;
        }

        public void setAdmin_charge(String admin_charge) {
            this.admin_charge = admin_charge;
        }

        public String getTotal_fare() {
            return total_fare;
        }

        public void setTotal_fare(String total_fare) {
            this.total_fare = total_fare;
        }

        public String getBookingid() {
            return bookingid;
        }

        public void setBookingid(String bookingid) {
            this.bookingid = bookingid;
        }
    }
}
