/*
 * Models a booking history reply: a code, error flag and message wrapped around a list of
 * BookingHistory entries. Each entry holds one trip's driver, vehicle, route, fare breakdown,
 * payment and rating data. Most values arrive as strings, and the display helpers turn them into
 * text by parsing with getConvertedCharge, which maps null, blank or unparsable input to 0, and
 * then formatting to two decimals with getDecimaledValue. Several getters replace null with an
 * empty string or a placeholder so callers can show them directly, and getFormatedBookingDate
 * caches the date text it builds in local_booking_date.
 */
package com.renbevo.muve.modals;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The code, error and message fields keep the Java defaults 0, false and null until they are set.
 */
public class BookingHistoryRest {
    int code;
    boolean error;
    String message;
    /**
     * Null when never set, so callers iterating getData need to handle that case.
     */
    ArrayList<BookingHistory> data;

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

    public ArrayList<BookingHistory> getData() {
        return data;
    }

    public void setData(ArrayList<BookingHistory> data) {
        this.data = data;
    }

    /**
     * One past booking; money, distance and time values are strings and are only converted to
     * numbers inside the helper methods below.
     */
    public static class BookingHistory {
        /**
         * Read and written only through its getter and setter, with no null default applied.
         */
        private String additional_waiting_charge;
        long booking_id;
        /**
         * Compared against 7 in getPayedText; otherwise passed through unchanged.
         */
        int status;
        /**
         * Seconds since the epoch, because getFormatedBookingDate multiplies it by 1000 before
         * building the date.
         */
        long booking_date_timestamp;
        String booking_type;
        /**
         * isHasVehicle and getVehicleName treat a value above 0 as a booking with an assigned
         * driver.
         */
        long driver_id;
        String driver_fname;
        String driver_lname;
        /**
         * driver_rating and rating are separate floats, and nothing here derives one from the
         * other.
         */
        float driver_rating;
        String latitude_from;
        String latitude_to;
        String total_distance;
        String total_time;
        String total_fare;
        String actual_fare;
        String minimum_charge;
        String pick_up_charge;
        String metered_charge;
        String time_charge;
        /**
         * getPayedText matches this exactly against CASH, CC and WALLET, case included.
         */
        String payment_method;
        /**
         * ispaid, is_rating and isfavdriver are ints passed through unchanged; no method here
         * interprets their values.
         */
        int ispaid;
        int is_rating;
        int isfavdriver;
        float rating;
        String pickupaddress;
        String dropaddress;
        String car_type;
        String car_make;
        String car_model;
        String car_image;
        String car_license_plate_no;
        String car_type_icon;
        String car_color_name;
        /**
         * A colour string such as "#FF0000", parsed into an int only when getCar_color_code is
         * called.
         */
        String car_color_code;
        long cc_id;
        String credit_card_number;
        String longitude_from;
        String longitude_to;
        String toll_charges;
        String toll_surcharge;
        String tip_surcharge;
        String surcharge_value;
        /**
         * Null unless supplied; getTolls hands back this same list object.
         */
        List<SingleToll> tolls;
        String admin_charge;
        String cancel_charge;
        String nightcharge_percent;
        String night_charge;
        String peakcharge_percent;
        String peak_hour_charge;
        String free_ride;
        String wallet_pay;
        String promocode_amount;
        String tip_amount;
        String subtotal;
        String fare_details;
        /**
         * Lazily filled cache of the formatted booking date. Once it holds non-blank text, that
         * text is returned as is and the timestamp is no longer read.
         */
        String local_booking_date;
        /**
         * cancel_allowed and showReceipt are plain flags from the reply; no method here derives
         * them from charges or status.
         */
        boolean cancel_allowed;
        boolean showReceipt;

        public String getAdditional_waiting_charge() {
            return additional_waiting_charge;
        }

        public void setAdditional_waiting_charge(String additional_waiting_charge) {
            this.additional_waiting_charge = additional_waiting_charge;
        }

        public long getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(long booking_id) {
            this.booking_id = booking_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getBooking_date_timestamp() {
            return booking_date_timestamp;
        }

        public void setBooking_date_timestamp(long booking_date_timestamp) {
            this.booking_date_timestamp = booking_date_timestamp;
        }

        public String getBooking_type() {
            return booking_type;
        }

        public void setBooking_type(String booking_type) {
            this.booking_type = booking_type;
        }

        public long getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(long driver_id) {
            this.driver_id = driver_id;
        }

        public String getDriver_fname() {
            return driver_fname;
        }

        public void setDriver_fname(String driver_fname) {
            this.driver_fname = driver_fname;
        }

        public String getDriver_lname() {
            return driver_lname;
        }

        public void setDriver_lname(String driver_lname) {
            this.driver_lname = driver_lname;
        }

        public float getDriver_rating() {
            return driver_rating;
        }

        public void setDriver_rating(float driver_rating) {
            this.driver_rating = driver_rating;
        }

        public String getCar_license_plate_no() {
            // Null becomes an empty string here and in the other vehicle text getters, so
            // getVehicleName joins empty text instead of the word "null".
            return car_license_plate_no == null ? "" : car_license_plate_no;
        }

        public void setCar_license_plate_no(String car_license_plate_no) {
            this.car_license_plate_no = car_license_plate_no;
        }

        public String getCar_type_icon() {
            return car_type_icon;
        }

        public void setCar_type_icon(String car_type_icon) {
            this.car_type_icon = car_type_icon;
        }

        public String getCar_type() {
            return car_type == null ? "" : car_type;
        }

        public void setCar_type(String car_type) {
            this.car_type = car_type;
        }

        public String getCar_image() {
            return car_image;
        }

        public void setCar_image(String car_image) {
            this.car_image = car_image;
        }

        public String getCar_color_name() {
            return car_color_name == null ? "" : car_color_name;
        }

        public void setCar_color_name(String car_color_name) {
            this.car_color_name = car_color_name;
        }

        public int getCar_color_code() {
            // Starts at 0, which null and empty strings also return because parseColor is skipped
            // for them; "#FF0000" yields 0xFFFF0000 with full alpha.
            int color = 0x000;
            try {
                if (car_color_code != null && !car_color_code.isEmpty()) {
                    color = Color.parseColor(car_color_code);
                }
            } catch (IllegalArgumentException ignored) {
                // unparsable colour strings fall back to 0
            }
            return color;
        }

        public void setCar_color_code(String car_color_code) {
            this.car_color_code = car_color_code;
        }

        public String getCar_make() {
            return car_make == null ? "" : car_make;
        }

        public void setCar_make(String car_make) {
            this.car_make = car_make;
        }

        public String getCar_model() {
            return car_model == null ? "" : car_model;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public long getCc_id() {
            return cc_id;
        }

        public void setCc_id(long cc_id) {
            this.cc_id = cc_id;
        }

        public String getCredit_card_number() {
            // A null number becomes the five-character placeholder "XXXXX", so getPayedText still
            // has characters to take the last four from.
            return credit_card_number == null ? "XXXXX" : credit_card_number;
        }

        public void setCredit_card_number(String credit_card_number) {
            this.credit_card_number = credit_card_number;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public int getIspaid() {
            return ispaid;
        }

        public void setIspaid(int ispaid) {
            this.ispaid = ispaid;
        }

        public int getIs_rating() {
            return is_rating;
        }

        public void setIs_rating(int is_rating) {
            this.is_rating = is_rating;
        }

        public int getIsfavdriver() {
            return isfavdriver;
        }

        public void setIsfavdriver(int isfavdriver) {
            this.isfavdriver = isfavdriver;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public String getPickupaddress() {
            // Addresses follow the same rule as the vehicle text getters: null becomes an empty
            // string.
            return pickupaddress == null ? "" : pickupaddress;
        }

        public void setPickupaddress(String pickupaddress) {
            this.pickupaddress = pickupaddress;
        }

        public String getDropaddress() {
            return dropaddress == null ? "" : dropaddress;
        }

        public void setDropaddress(String dropaddress) {
            this.dropaddress = dropaddress;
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

        public String getTotal_distance() {
            return total_distance;
        }

        public void setTotal_distance(String total_distance) {
            this.total_distance = total_distance;
        }

        public String getDistanceText() {
            // A total_distance of "12.5" gives "12.50 Km"; null, blank or non-numeric input gives
            // "0.00 Km".
            return getDecimaledValue(getConvertedCharge(total_distance)) + " Km";
        }

        public String getTotal_time() {
            return total_time;
        }

        public void setTotal_time(String total_time) {
            this.total_time = total_time;
        }

        public String getTimetext() {
            // Takes the same path as getDistanceText: "7" becomes "7.00 Min" and a missing value
            // becomes "0.00 Min".
            return getDecimaledValue(getConvertedCharge(total_time)) + " Min";
        }

        public String getTotal_fare() {
            return total_fare;
        }

        public void setTotal_fare(String total_fare) {
            this.total_fare = total_fare;
        }

        public String getActual_fare() {
            return actual_fare;
        }

        public void setActual_fare(String actual_fare) {
            this.actual_fare = actual_fare;
        }

        public String getMinimum_charge() {
            return minimum_charge;
        }

        public void setMinimum_charge(String minimum_charge) {
            this.minimum_charge = minimum_charge;
        }

        public String getPick_up_charge() {
            return pick_up_charge;
        }

        public void setPick_up_charge(String pick_up_charge) {
            this.pick_up_charge = pick_up_charge;
        }

        public String getMetered_charge() {
            return metered_charge;
        }

        public void setMetered_charge(String metered_charge) {
            this.metered_charge = metered_charge;
        }

        public String getTime_charge() {
            return time_charge;
        }

        public void setTime_charge(String time_charge) {
            this.time_charge = time_charge;
        }

        public String getToll_charges() {
            return toll_charges;
        }

        public void setToll_charges(String toll_charges) {
            this.toll_charges = toll_charges;
        }

        public String getToll_surcharge() {
            return toll_surcharge;
        }

        public void setToll_surcharge(String toll_surcharge) {
            this.toll_surcharge = toll_surcharge;
        }

        public String getTip_surcharge() {
            return tip_surcharge;
        }

        public void setTip_surcharge(String tip_surcharge) {
            this.tip_surcharge = tip_surcharge;
        }

        public String getSurcharge_value() {
            return surcharge_value;
        }

        public void setSurcharge_value(String surcharge_value) {
            this.surcharge_value = surcharge_value;
        }

        public List<SingleToll> getTolls() {
            return tolls;
        }

        public void setTolls(List<SingleToll> tolls) {
            this.tolls = tolls;
        }

        public String getAdmin_charge() {
            return admin_charge;
        }

        public void setAdmin_charge(String admin_charge) {
            this.admin_charge = admin_charge;
        }

        public String getCancel_charge() {
            return cancel_charge;
        }

        public void setCancel_charge(String cancel_charge) {
            this.cancel_charge = cancel_charge;
        }

        public String getNightcharge_percent() {
            return nightcharge_percent;
        }

        public void setNightcharge_percent(String nightcharge_percent) {
            this.nightcharge_percent = nightcharge_percent;
        }

        public String getNight_charge() {
            return night_charge;
        }

        public void setNight_charge(String night_charge) {
            this.night_charge = night_charge;
        }

        public String getPeakcharge_percent() {
            return peakcharge_percent;
        }

        public void setPeakcharge_percent(String peakcharge_percent) {
            this.peakcharge_percent = peakcharge_percent;
        }

        public String getPeak_hour_charge() {
            return peak_hour_charge;
        }

        public void setPeak_hour_charge(String peak_hour_charge) {
            this.peak_hour_charge = peak_hour_charge;
        }

        public String getFree_ride() {
            return free_ride;
        }

        public void setFree_ride(String free_ride) {
            this.free_ride = free_ride;
        }

        public String getWallet_pay() {
            return wallet_pay;
        }

        public void setWallet_pay(String wallet_pay) {
            this.wallet_pay = wallet_pay;
        }

        public String getPromocode_amount() {
            return promocode_amount;
        }

        public void setPromocode_amount(String promocode_amount) {
            this.promocode_amount = promocode_amount;
        }

        public String getTip_amount() {
            return tip_amount;
        }

        public void setTip_amount(String tip_amount) {
            this.tip_amount = tip_amount;
        }

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        public String getFare_details() {
            return fare_details;
        }

        public void setFare_details(String fare_details) {
            this.fare_details = fare_details;
        }

        public boolean isCancel_allowed() {
            return cancel_allowed;
        }

        public void setCancel_allowed(boolean cancel_allowed) {
            this.cancel_allowed = cancel_allowed;
        }

        public boolean isShowReceipt() {
            return showReceipt;
        }

        public void setShowReceipt(boolean showReceipt) {
            this.showReceipt = showReceipt;
        }

        public boolean isHasVehicle() {
            // True for any positive driver_id; 0, which is the default, and negative ids give
            // false.
            return driver_id > 0;
        }

        public boolean isHasCancelledReceipt() {
            // Each charge goes through getConvertedCharge, so null, blank or unparsable values
            // count as 0. Admin "0" with cancel "2.50" gives true, while both "0" gives false.
            float admin = getConvertedCharge(admin_charge);
            float cancel = getConvertedCharge(cancel_charge);
            return admin > 0 || cancel > 0;
        }

        public String getVehicleName() {
            // With a driver, the name is the make and model joined by a space: make "A" and model
            // "B" give "A B", and both missing give a single space. Without a driver, only the car
            // type is returned.
            if (driver_id > 0) {
                return getCar_make() + " " + getCar_model();
            }
            return getCar_type();
        }

        public String getFormatedBookingDate() {
            // Builds the text only when nothing is cached; a cached value that is blank is rebuilt
            // as well.
            if (local_booking_date == null || local_booking_date.trim().isEmpty()) {
                Calendar cal = Calendar.getInstance();
                // Converts seconds to milliseconds: a stored 86400 becomes 86400000 ms, one day
                // after the epoch.
                cal.setTimeInMillis(booking_date_timestamp * 1000L);
                // Day/month/year with a 12-hour clock and an AM/PM marker, in the device's default
                // locale and time zone since neither is passed.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                try {
                    local_booking_date = sdf.format(cal.getTime());
                } catch (NumberFormatException ignored) {
                }
            }

            // Returns an empty string rather than null when no text could be cached.
            return local_booking_date == null ? "" : local_booking_date;
        }

        /**
         * Public, so callers can reuse the same lenient parsing for any other string amount, such
         * as total_fare.
         */
        public float getConvertedCharge(String charge) {
            // Whitespace-only input is treated like null and returns 0 without parsing.
            if (charge != null && !charge.trim().isEmpty()) {
                try {
                    // Float.parseFloat ignores surrounding whitespace, so " 3.5 " gives 3.5, while
                    // a malformed value such as "3,5" lands in the catch and becomes 0.
                    return Float.valueOf(Float.parseFloat(charge));
                } catch (NumberFormatException e) {
                    return 0.0F;
                }
            } else {
                return 0.0F;
            }
        }

        public String getDecimaledValue(float value) {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale;
            // 3.456f gives "3.46".
            return String.format(Locale.ENGLISH, "%.2f", value);
        }

        public String getPayedText() {
            String text = "";
            // A null payment method is mapped to "" first, because switching on a null String
            // throws NullPointerException. "" and any unlisted method match no case and return an
            // empty string.
            switch (getPayment_method() == null ? "" : getPayment_method()) {
                case "CASH":
                    // Status 7 with cash reports the fare as charged to the next ride instead of
                    // paid.
                    if (getStatus() == 7) {
                        text = "Charged to Next Ride";
                    } else {
                        text = "Paid with Cash";
                    }
                    break;
                case "CC":
                    // Takes the last four characters of the card number: "123456789012" gives
                    // "Paid with Card ending in 9012", and a missing number gives "XXXX" from the
                    // placeholder.
                    text = "Paid with Card ending in " + getCredit_card_number().substring(getCredit_card_number().length() - 4, getCredit_card_number().length());
                    break;
                case "WALLET":
                    text = "Paid with points";
                    break;
            }
            return text;
        }

        /**
         * One toll item, with its name and price kept as strings.
         */
        public static class SingleToll {
            String name;
            String price;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }
    }

}
