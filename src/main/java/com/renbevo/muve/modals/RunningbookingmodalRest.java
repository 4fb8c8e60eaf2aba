/*
 * Mutable holders for a response made of a status code, a message, an error flag and a list of
 * bookings. Each BookingDetail carries location, payment and card fields plus one nested
 * DriverDetail and one nested FareDetail. All three nested types are static, so each can be built
 * and filled without an outer instance. The classes hold no logic beyond getters and setters,
 * except that the four card getters turn a null field into an empty string. Nothing ties the
 * nested objects together: a DriverDetail keeps its own bookingid, and no code here checks it
 * against its BookingDetail's.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;
import java.util.List;

public class RunningbookingmodalRest {
    /**
     * Defaults to 0 when never set, and no range is enforced.
     */
    int code;
    /**
     * Null until setData is called, so callers must check before iterating. A missing list and an
     * empty list are different states here.
     */
    ArrayList<BookingDetail> data;
    String message;
    /**
     * Starts true, so an instance whose flag is never set reports an error. Success needs
     * setError(false) or an input that carries false explicitly.
     */
    boolean error = true;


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

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * object's bookings.
     */
    public ArrayList<BookingDetail> getData() {
        return data;
    }

    public void setData(ArrayList<BookingDetail> data) {
        this.data = data;
    }

    /**
     * One booking. Most String fields start as "" rather than null, so a never-set field reads as
     * "". A setter given null still stores null, and only the card getters map that back to "".
     */
    public static class BookingDetail {
        String bookingid = "";
        String bookingtype = "";
        String cityid = "";
        String pickuplat = "";
        String pickuplng = "";
        String droplat = "";
        String droplng = "";
        String pickupaddress = "";
        String dropaddress = "";
        String promocode = "";
        String canceltimeduration = "";
        String bookingdate = "";
        /**
         * holding_status starts as "P" and cc_id as "0", and these defaults stay until replaced.
         * cc_id is not empty like the other card fields, so a "no card" check that tests for
         * emptiness would not match a fresh object.
         */
        String holding_status = "P";
        String cc_id = "0";
        String card_number = "";
        String card_name = "";
        String card_expiry = "";
        String card_type = "";
        /**
         * Defaults to "WALLET", so an object whose payment method is never set reads as WALLET
         * rather than empty.
         */
        String payment_method = "WALLET";
        /**
         * status and payedSuccess are ints starting at 0, and nothing here limits them to
         * particular values.
         */
        int status = 0;

        int payedSuccess = 0;
        /**
         * driver_detail and fare_details have no initializer and stay null until set, so callers
         * must null-check them before reading any nested field.
         */
        DriverDetail driver_detail;
        FareDetail fare_details;

        public String getBookingid() {
            return bookingid;
        }

        public String getHolding_status() {
            return holding_status;
        }

        public void setHolding_status(String holding_status) {
            this.holding_status = holding_status;
        }

        public String getCc_id() {
            return cc_id;
        }

        public void setCc_id(String cc_id) {
            this.cc_id = cc_id;
        }

        public String getCard_number() {
            // Only the card getters guard against null. setCard_number(null) followed by
            // getCard_number() yields "", whereas setPromocode(null) followed by getPromocode()
            // yields null.
            return card_number == null ? "" : card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        public String getCard_name() {
            return card_name == null ? "" : card_name;
        }

        public void setCard_name(String card_name) {
            this.card_name = card_name;
        }

        public String getCard_expiry() {
            return card_expiry == null ? "" : card_expiry;
        }

        public void setCard_expiry(String card_expiry) {
            this.card_expiry = card_expiry;
        }

        public String getCard_type() {
            return card_type == null ? "" : card_type;
        }

        public void setCard_type(String card_type) {
            this.card_type = card_type;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public int getPayedSuccess() {
            return payedSuccess;
        }

        public void setPayedSuccess(int payedSuccess) {
            this.payedSuccess = payedSuccess;
        }

        public void setBookingid(String bookingid) {
            this.bookingid = bookingid;
        }

        public String getBookingtype() {
            return bookingtype;
        }

        public void setBookingtype(String bookingtype) {
            this.bookingtype = bookingtype;
        }

        public String getCityid() {
            return cityid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public String getPickuplat() {
            return pickuplat;
        }

        public void setPickuplat(String pickuplat) {
            this.pickuplat = pickuplat;
        }

        public String getPickuplng() {
            return pickuplng;
        }

        public void setPickuplng(String pickuplng) {
            this.pickuplng = pickuplng;
        }

        public String getDroplat() {
            return droplat;
        }

        public void setDroplat(String droplat) {
            this.droplat = droplat;
        }

        public String getDroplng() {
            return droplng;
        }

        public void setDroplng(String droplng) {
            this.droplng = droplng;
        }

        public String getPickupaddress() {
            return pickupaddress;
        }

        public void setPickupaddress(String pickupaddress) {
            this.pickupaddress = pickupaddress;
        }

        public String getDropaddress() {
            return dropaddress;
        }

        public void setDropaddress(String dropaddress) {
            this.dropaddress = dropaddress;
        }

        public String getPromocode() {
            return promocode;
        }

        public void setPromocode(String promocode) {
            this.promocode = promocode;
        }

        public String getCanceltimeduration() {
            return canceltimeduration;
        }

        public void setCanceltimeduration(String canceltimeduration) {
            this.canceltimeduration = canceltimeduration;
        }

        public String getBookingdate() {
            return bookingdate;
        }

        public void setBookingdate(String bookingdate) {
            this.bookingdate = bookingdate;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public DriverDetail getDriver_detail() {
            return driver_detail;
        }

        /**
         * Stores the reference it is given, so a DriverDetail passed to two bookings reflects
         * later changes in both.
         */
        public void setDriver_detail(DriverDetail driver_detail) {
            this.driver_detail = driver_detail;
        }

        public FareDetail getFare_details() {
            return fare_details;
        }

        public void setFare_details(FareDetail fare_details) {
            this.fare_details = fare_details;
        }

        /**
         * Kept as raw text with a "" default, and nothing in this class parses it into separate
         * stops.
         */
        private String stops="";

        public String getStops() {
            return stops;
        }

        public void setStops(String stops) {
            this.stops = stops;
        }
    }

    /**
     * Driver and vehicle data for a booking. Coordinates are held as strings, so a caller must
     * parse driverlat and driverlng, and parsing the default "" with Double.parseDouble throws
     * NumberFormatException.
     */
    public static class DriverDetail {

        String bookingid = "";
        String driverid = "";
        String drivername = "";
        String driverphone = "";
        String driverimg = "";
        String cabtype = "";
        String cabname = "";
        String cabid = "";
        String cabphoto = "";
        String cabcolor = "";
        String cabmake = "";
        String platenumber = "";
        String driverlat = "";
        String driverlng = "";
        /**
         * driverrating starts at 0, and isfavdriver is 0 by Java's default for int fields.
         * isfavdriver is an int rather than a boolean, so values other than 0 and 1 can be stored.
         */
        float driverrating = 0;
        int isfavdriver;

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

        public String getDrivername() {
            return drivername;
        }

        public void setDrivername(String drivername) {
            this.drivername = drivername;
        }

        public String getDriverphone() {
            return driverphone;
        }

        public void setDriverphone(String driverphone) {
            this.driverphone = driverphone;
        }

        public String getDriverimg() {
            return driverimg;
        }

        public void setDriverimg(String driverimg) {
            this.driverimg = driverimg;
        }

        public String getCabtype() {
            return cabtype;
        }

        public void setCabtype(String cabtype) {
            this.cabtype = cabtype;
        }

        public String getCabname() {
            return cabname;
        }

        public void setCabname(String cabname) {
            this.cabname = cabname;
        }

        public String getCabid() {
            return cabid;
        }

        public void setCabid(String cabid) {
            this.cabid = cabid;
        }

        public String getCabphoto() {
            return cabphoto;
        }

        public void setCabphoto(String cabphoto) {
            this.cabphoto = cabphoto;
        }

        public String getCabcolor() {
            return cabcolor;
        }

        public void setCabcolor(String cabcolor) {
            this.cabcolor = cabcolor;
        }

        public String getCabmake() {
            return cabmake;
        }

        public void setCabmake(String cabmake) {
            this.cabmake = cabmake;
        }

        public String getPlatenumber() {
            return platenumber;
        }

        public void setPlatenumber(String platenumber) {
            this.platenumber = platenumber;
        }

        public String getDriverlat() {
            return driverlat;
        }

        public void setDriverlat(String driverlat) {
            this.driverlat = driverlat;
        }

        public String getDriverlng() {
            return driverlng;
        }

        public void setDriverlng(String driverlng) {
            this.driverlng = driverlng;
        }

        public float getDriverrating() {
            return driverrating;
        }

        public void setDriverrating(float driverrating) {
            this.driverrating = driverrating;
        }

        public int getIsfavdriver() {
            return isfavdriver;
        }

        public void setIsfavdriver(int isfavdriver) {
            this.isfavdriver = isfavdriver;
        }
    }


    /**
     * Fare breakdown held entirely as strings. Charge fields default to "0", while drop data,
     * distance, time and totals default to "". As a result, Float.parseFloat on a never-set charge
     * gives 0.0 but on a never-set total throws NumberFormatException.
     */
    public static class FareDetail {

        /**
         * Reuses the toll type nested in BookingHistoryRest, so changes to that class change this
         * one. It stays null until setTolls is called.
         */
        List<BookingHistoryRest.BookingHistory.SingleToll> tolls;

        String drop_address = "";
        String lat_to = "";
        String lng_to = "";
        String total_distance = "";
        String total_journey_time = "";
        String actual_fare = "";
        String minimum_charge = "";
        /**
         * No code here derives total_fare or subtotal from the charge fields. They hold whatever
         * was set, so a sum of the charges need not match them.
         */
        String total_fare = "";
        String subtotal = "";
        String pick_up_charge = "0";
        String admin_charge = "0";
        String cancellation_charge = "0";
        String metered_charge = "0";
        String time_charge = "0";
        String toll_charges = "0";
        String toll_surcharge = "0";
        String tip_surcharge = "0";
        String surcharge_value = "0";
        String night_charge = "0";
        /**
         * The percent fields sit beside their amount fields but are stored independently, and
         * nothing computes one from the other.
         */
        String nightcharge_percent = "0";
        String peak_hour_charge = "0";
        String peakcharge_percent = "0";
        String free_ride = "0";
        String wallet_pay = "0";
        String promocode_amount = "0";

        public List<BookingHistoryRest.BookingHistory.SingleToll> getTolls() {
            return tolls;
        }

        public void setTolls(List<BookingHistoryRest.BookingHistory.SingleToll> tolls) {
            this.tolls = tolls;
        }

        public String getDrop_address() {
            return drop_address;
        }

        public void setDrop_address(String drop_address) {
            this.drop_address = drop_address;
        }

        public String getLat_to() {
            return lat_to;
        }

        public void setLat_to(String lat_to) {
            this.lat_to = lat_to;
        }

        public String getLng_to() {
            return lng_to;
        }

        public void setLng_to(String lng_to) {
            this.lng_to = lng_to;
        }

        public String getTotal_distance() {
            return total_distance;
        }

        public void setTotal_distance(String total_distance) {
            this.total_distance = total_distance;
        }

        public String getTotal_journey_time() {
            return total_journey_time;
        }

        public void setTotal_journey_time(String total_journey_time) {
            this.total_journey_time = total_journey_time;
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

        public String getTotal_fare() {
            return total_fare;
        }

        public void setTotal_fare(String total_fare) {
            this.total_fare = total_fare;
        }

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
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

        public String getNight_charge() {
            return night_charge;
        }

        public void setNight_charge(String night_charge) {
            this.night_charge = night_charge;
        }

        public String getNightcharge_percent() {
            return nightcharge_percent;
        }

        public void setNightcharge_percent(String nightcharge_percent) {
            this.nightcharge_percent = nightcharge_percent;
        }

        public String getPeak_hour_charge() {
            return peak_hour_charge;
        }

        public void setPeak_hour_charge(String peak_hour_charge) {
            this.peak_hour_charge = peak_hour_charge;
        }

        public String getPeakcharge_percent() {
            return peakcharge_percent;
        }

        public void setPeakcharge_percent(String peakcharge_percent) {
            this.peakcharge_percent = peakcharge_percent;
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
    }

}
