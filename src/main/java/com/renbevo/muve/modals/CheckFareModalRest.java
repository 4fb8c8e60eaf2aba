/*
 * Holds the result of a fare check: a status code, an error flag, a message and a CheckFareData
 * payload. The payload carries route, charge, promo-code, region and pending-payment details.
 * Nearly every amount, flag and coordinate is kept as a String, so callers must parse values
 * before doing arithmetic, and most CheckFareData strings start as "" rather than null.
 * CheckFareData nests PendingPaymentBooking for one unpaid booking and holds a list of the sibling
 * PreviousCancelledBookingDetails for past cancellations. No method computes anything: each getter
 * returns its field as stored and each setter replaces it.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

public class CheckFareModalRest {

    /**
     * code, error and message stay 0, false and null until set. Nothing in this class ties error
     * to code, so a caller that needs both must check both.
     */
    int code;
    boolean error;
    String message;
    /**
     * Null until set, so callers must check it before reading any fare detail; none of the
     * payload's defaults apply while this is null.
     */
    CheckFareData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CheckFareData getData() {
        return data;
    }

    public void setData(CheckFareData data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created without an outer CheckFareModalRest instance.
     * Fields that default to "" make their getters return an empty string rather than null when
     * never set. Float.parseFloat("") still throws NumberFormatException, so an unset amount must
     * be checked before it is parsed.
     */
    public static class CheckFareData {
        String pickup_address = "";
        String total_travel_time = "";
        /**
         * The night and peak flags are strings, not booleans, so callers compare text. The
         * matching amounts live in night_charge and peak_hour_charge, and the percentages in
         * nightcharge_percent and peakcharge_percent; no code here links a flag to its amount.
         */
        String is_night_charge = "";
        String is_peak_charge = "";
        String booking_cancel_time_duration = "";
        /**
         * Two pre-discount prices are held side by side. Neither is derived from the other, or
         * from total_fare, anywhere in this class.
         */
        String price_before_discount = "";
        private String new_price_before_discount = "";
        /**
         * Promo-code state is kept as four independent strings, and is_promocode_applied is text
         * rather than a boolean. Nothing here applies promocode_value to any of the prices.
         */
        String is_promocode_applied = "";
        String promocode_value = "";
        String promocode_value_type = "";
        String promocode = "";

        String drop_address = "";
        String date = "";
        /**
         * total_fare, total_distance and the charge fields below are plain strings that are only
         * stored and returned here, so every sum or comparison happens in the caller after
         * parsing.
         */
        String total_fare = "";
        String total_distance = "";
        /**
         * Coordinates are strings and must be parsed, for example with Double.parseDouble, before
         * use. An empty string means the value was never set.
         */
        String latitude_from = "";
        String longitude_from = "";
        String latitude_to = "";
        String longitude_to = "";
        String night_charge = "";
        String peak_hour_charge = "";
        String per_km_charge = "";
        String minimum_charge = "";
        String waiting_charge = "";
        String admin_charge = "";

        String cancellation_charge = "";
        String flag_fall = "";
        String country_code = "";
        String country_id = "";
        String state_code = "";
        String state_name = "";
        /**
         * These four fields have no initializer, so unlike their neighbours their getters return
         * null, not "", until a setter runs.
         */
        private String base_km;
        private String additional_waiting_charge_min;
        private String pickup_charge_per_km;
        private String trip_allowance;
        /**
         * Starts at -1 rather than 0, so an offset that was never set can be told apart from a
         * real zero offset. It is the only long in the payload and is compared as a number, not as
         * text.
         */
        long utc_offset = -1;
        String subtotal = "";
        String nightcharge_percent = "";
        String peakcharge_percent = "";
        /**
         * The only float amount in the payload, starting at 0. It is stored apart from
         * previous_cancellation, and nothing here sums the can_fee values of that list into it.
         */
        private float previous_cancellation_total = 0;
        /**
         * Null until set, so an absent list and an empty list are different states that callers
         * must handle separately.
         */
        private ArrayList<PreviousCancelledBookingDetails> previous_cancellation;
        /**
         * Null when no pending booking has been set; callers check it before reading any
         * PendingPaymentBooking field.
         */
        PendingPaymentBooking pending;

        public String getBase_km() {
            return base_km;
        }

        public void setBase_km(String base_km) {
            this.base_km = base_km;
        }

        public String getAdditional_waiting_charge_min() {
            return additional_waiting_charge_min;
        }

        public void setAdditional_waiting_charge_min(String additional_waiting_charge_min) {
            this.additional_waiting_charge_min = additional_waiting_charge_min;
        }

        public String getPickup_charge_per_km() {
            return pickup_charge_per_km;
        }

        public void setPickup_charge_per_km(String pickup_charge_per_km) {
            this.pickup_charge_per_km = pickup_charge_per_km;
        }

        public String getTrip_allowance() {
            return trip_allowance;
        }

        public void setTrip_allowance(String trip_allowance) {
            this.trip_allowance = trip_allowance;
        }

        public PendingPaymentBooking getPending() {
            return pending;
        }

        public void setPending(PendingPaymentBooking pending) {
            this.pending = pending;
        }

        public String getPickup_address() {
            return pickup_address;
        }

        public void setPickup_address(String pickup_address) {
            this.pickup_address = pickup_address;
        }

        public String getTotal_travel_time() {
            return total_travel_time;
        }

        public void setTotal_travel_time(String total_travel_time) {
            this.total_travel_time = total_travel_time;
        }

        public String getIs_night_charge() {
            return is_night_charge;
        }

        public void setIs_night_charge(String is_night_charge) {
            this.is_night_charge = is_night_charge;
        }

        public String getBooking_cancel_time_duration() {
            return booking_cancel_time_duration;
        }

        public void setBooking_cancel_time_duration(String booking_cancel_time_duration) {
            this.booking_cancel_time_duration = booking_cancel_time_duration;
        }

        public String getPrice_before_discount() {
            return price_before_discount;
        }

        public void setPrice_before_discount(String price_before_discount) {
            this.price_before_discount = price_before_discount;
        }

        public String getIs_promocode_applied() {
            return is_promocode_applied;
        }

        public void setIs_promocode_applied(String is_promocode_applied) {
            this.is_promocode_applied = is_promocode_applied;
        }

        public String getPromocode_value() {
            return promocode_value;
        }

        public void setPromocode_value(String promocode_value) {
            this.promocode_value = promocode_value;
        }

        public String getPromocode_value_type() {
            return promocode_value_type;
        }

        public void setPromocode_value_type(String promocode_value_type) {
            this.promocode_value_type = promocode_value_type;
        }

        public String getPromocode() {
            return promocode;
        }

        public void setPromocode(String promocode) {
            this.promocode = promocode;
        }

        public String getDrop_address() {
            return drop_address;
        }

        public void setDrop_address(String drop_address) {
            this.drop_address = drop_address;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTotal_fare() {
            return total_fare;
        }

        public void setTotal_fare(String total_fare) {
            this.total_fare = total_fare;
        }

        public String getTotal_distance() {
            return total_distance;
        }

        public void setTotal_distance(String total_distance) {
            this.total_distance = total_distance;
        }

        public String getLatitude_from() {
            return latitude_from;
        }

        public void setLatitude_from(String latitude_from) {
            this.latitude_from = latitude_from;
        }

        public String getLongitude_from() {
            return longitude_from;
        }

        public void setLongitude_from(String longitude_from) {
            this.longitude_from = longitude_from;
        }

        public String getLatitude_to() {
            return latitude_to;
        }

        public void setLatitude_to(String latitude_to) {
            this.latitude_to = latitude_to;
        }

        public String getLongitude_to() {
            return longitude_to;
        }

        public void setLongitude_to(String longitude_to) {
            this.longitude_to = longitude_to;
        }

        public String getNight_charge() {
            return night_charge;
        }

        public void setNight_charge(String night_charge) {
            this.night_charge = night_charge;
        }

        public String getPer_km_charge() {
            return per_km_charge;
        }

        public void setPer_km_charge(String per_km_charge) {
            this.per_km_charge = per_km_charge;
        }

        public String getMinimum_charge() {
            return minimum_charge;
        }

        public void setMinimum_charge(String minimum_charge) {
            this.minimum_charge = minimum_charge;
        }

        public String getWaiting_charge() {
            return waiting_charge;
        }

        public void setWaiting_charge(String waiting_charge) {
            this.waiting_charge = waiting_charge;
        }

        public String getAdmin_charge() {
            return admin_charge;
        }

        public void setAdmin_charge(String admin_charge) {
            this.admin_charge = admin_charge;
        }

        public String getCancellation_charge() {
            return cancellation_charge;
        }

        public void setCancellation_charge(String cancellation_charge) {
            this.cancellation_charge = cancellation_charge;
        }

        public String getFlag_fall() {
            return flag_fall;
        }

        public void setFlag_fall(String flag_fall) {
            this.flag_fall = flag_fall;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry_id() {
            return country_id;
        }

        public void setCountry_id(String country_id) {
            this.country_id = country_id;
        }

        public String getState_code() {
            return state_code;
        }

        public void setState_code(String state_code) {
            this.state_code = state_code;
        }

        public String getState_name() {
            return state_name;
        }

        public void setState_name(String state_name) {
            this.state_name = state_name;
        }

        /**
         * Returns -1 when no offset was ever stored.
         */
        public long getUtc_offset() {
            return utc_offset;
        }

        public void setUtc_offset(long utc_offset) {
            this.utc_offset = utc_offset;
        }

        public String getIs_peak_charge() {
            return is_peak_charge;
        }

        public void setIs_peak_charge(String is_peak_charge) {
            this.is_peak_charge = is_peak_charge;
        }

        public String getPeak_hour_charge() {
            return peak_hour_charge;
        }

        public void setPeak_hour_charge(String peak_hour_charge) {
            this.peak_hour_charge = peak_hour_charge;
        }

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        public String getNightcharge_percent() {
            return nightcharge_percent;
        }

        public void setNightcharge_percent(String nightcharge_percent) {
            this.nightcharge_percent = nightcharge_percent;
        }

        public String getPeakcharge_percent() {
            return peakcharge_percent;
        }

        public void setPeakcharge_percent(String peakcharge_percent) {
            this.peakcharge_percent = peakcharge_percent;
        }

        public float getPrevious_cancellation_total() {
            return previous_cancellation_total;
        }

        public void setPrevious_cancellation_total(float previous_cancellation_total) {
            this.previous_cancellation_total = previous_cancellation_total;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through the returned list
         * also change this payload.
         */
        public ArrayList<PreviousCancelledBookingDetails> getPrevious_cancellation() {
            return previous_cancellation;
        }

        public void setPrevious_cancellation(ArrayList<PreviousCancelledBookingDetails> previous_cancellation) {
            this.previous_cancellation = previous_cancellation;
        }

        /**
         * Starts as "" and, like price_before_discount, is only stored and returned here, never
         * computed.
         */
        public String getNew_price_before_discount() {
            return new_price_before_discount;
        }

        public void setNew_price_before_discount(String new_price_before_discount) {
            this.new_price_before_discount = new_price_before_discount;
        }

        /**
         * One unpaid booking nested inside the fare payload. An instance reports status 0, card id
         * "0" and payment method "WALLET" until told otherwise, while its other strings stay null.
         */
        public static class PendingPaymentBooking {
            String bookingid;
            String driverid;
            String booking_type;
            String pickup_address;
            String drop_address;
            String total_fare;
            String booking_date;
            int status = 0;
            String cc_id="0";
            String payment_method="WALLET";

            public String getCc_id() {
                return cc_id;
            }

            public void setCc_id(String cc_id) {
                this.cc_id = cc_id;
            }

            public String getPayment_method() {
                return payment_method;
            }

            public void setPayment_method(String payment_method) {
                this.payment_method = payment_method;
            }

            public String getBookingid() {
                return bookingid;
            }

            public void setBookingid(String bookingid) {
                this.bookingid = bookingid;
            }

            public String getDriverid() {
                return driverid;
            }

            public void setDriverid(String driverid) {
                this.driverid = driverid;
            }

            public String getBooking_type() {
                return booking_type;
            }

            public void setBooking_type(String booking_type) {
                this.booking_type = booking_type;
            }

            public String getPickup_address() {
                return pickup_address;
            }

            public void setPickup_address(String pickup_address) {
                this.pickup_address = pickup_address;
            }

            public String getDrop_address() {
                return drop_address;
            }

            public void setDrop_address(String drop_address) {
                this.drop_address = drop_address;
            }

            public String getTotal_fare() {
                return total_fare;
            }

            public void setTotal_fare(String total_fare) {
                this.total_fare = total_fare;
            }

            public String getBooking_date() {
                return booking_date;
            }

            public void setBooking_date(String booking_date) {
                this.booking_date = booking_date;
            }

            /**
             * An int that defaults to 0; this class defines no meaning for any status value.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * One earlier cancelled booking. bookingid is an int here, while PendingPaymentBooking keeps
     * its bookingid as a String, so matching the two needs a conversion.
     */
    public static class PreviousCancelledBookingDetails {
        private int bookingid;
        /**
         * Both strings start as "", so their getters return null only if a setter stores null.
         * can_fee is an amount kept as text and must be parsed before it is added to anything.
         */
        private String can_fee = "";
        private String payment_status = "";

        public int getBookingid() {
            return bookingid;
        }

        public void setBookingid(int bookingid) {
            this.bookingid = bookingid;
        }

        public String getCan_fee() {
            return can_fee;
        }

        public void setCan_fee(String can_fee) {
            this.can_fee = can_fee;
        }

        public String getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(String payment_status) {
            this.payment_status = payment_status;
        }
    }
}
