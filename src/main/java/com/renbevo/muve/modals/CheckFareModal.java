/*
 * Collects the parameters of a fare check request: booking type, region and time zone, pickup and
 * drop coordinates and addresses, cab type, promo code, language, an optional booking date with a
 * scheduled flag, and a list of stops. Every field starts with a default, mostly empty strings.
 * getCopy builds a new instance from the current values so a second request can be prepared
 * without touching this one.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;
import java.util.Calendar;

public class CheckFareModal {

    /**
     * Booking type codes; a new instance starts with BOOKING_TYPE_VARIABLE, and setBooking_type
     * can switch it to BOOKING_TYPE_FIX.
     */
    public static final String BOOKING_TYPE_VARIABLE = "V";
    public static final String BOOKING_TYPE_FIX = "F";

    //**************** Request Parameters **********************//
    String booking_type = BOOKING_TYPE_VARIABLE;
    /**
     * Region, coordinate and address fields default to empty strings rather than null, so their
     * getters return "" until set.
     */
    String state_code = "";
    String state_name = "";
    String country_code = "";
    /**
     * Defaults to -1 rather than 0, so an unset offset can be told apart from a real zero offset.
     */
    long utc_offset = -1;
    String latitude_from = "";
    String longitude_from = "";
    String pickupaddress = "";
    String latitude_to = "";
    String longitude_to = "";
    String cab_type = "";
    String dropaddress = "";
    String promocode = "";
    String language_id = "";
    /**
     * Null when no date has been chosen; isscheduled is tracked separately, and neither setter
     * changes the other.
     */
    Calendar bookingdate = null;
    boolean isscheduled = false;
    /**
     * Read through isForpromocode and not carried over by getCopy.
     */
    boolean forpromocode = false;

    /**
     * Stays null until setStops is called; nothing in this class fills it.
     */
    private ArrayList<StopsAddressListModel.WayPointModel> stops;

    public boolean isForpromocode() {
        return forpromocode;
    }

    public void setForpromocode(boolean forpromocode) {
        this.forpromocode = forpromocode;
    }

    public boolean isscheduled() {
        return isscheduled;
    }

    public void setIsscheduled(boolean isscheduled) {
        this.isscheduled = isscheduled;
    }

    public Calendar getBookingdate() {
        return bookingdate;
    }

    public void setBookingdate(Calendar bookingdate) {
        this.bookingdate = bookingdate;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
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

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public long getUtc_offset() {
        return utc_offset;
    }

    public void setUtc_offset(long utc_offset) {
        this.utc_offset = utc_offset;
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

    public String getPickupaddress() {
        return pickupaddress;
    }

    public void setPickupaddress(String pickupaddress) {
        this.pickupaddress = pickupaddress;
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

    public String getCab_type() {
        return cab_type;
    }

    public void setCab_type(String cab_type) {
        this.cab_type = cab_type;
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

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    /**
     * Copies the fields one by one, with three differences from the source. country_code is always
     * set to the literal "LK" whatever the current value, and stops and forpromocode are left at
     * their defaults of null and false. The Calendar is assigned, not cloned, so both objects
     * share one booking date instance and changing it through one changes it for the other.
     */
    public CheckFareModal getCopy() {
        CheckFareModal checkFareModal = new CheckFareModal();
        checkFareModal.setBooking_type(getBooking_type());
        checkFareModal.setState_code(getState_code());
        checkFareModal.setState_name(getState_name());
        checkFareModal.setCountry_code("LK");
        checkFareModal.setUtc_offset(getUtc_offset());
        checkFareModal.setLatitude_from(getLatitude_from());
        checkFareModal.setLongitude_from(getLongitude_from());
        checkFareModal.setPickupaddress(getPickupaddress());
        checkFareModal.setLatitude_to(getLatitude_to());
        checkFareModal.setLongitude_to(getLongitude_to());
        checkFareModal.setDropaddress(getDropaddress());
        checkFareModal.setCab_type(getCab_type());
        checkFareModal.setPromocode(getPromocode());
        checkFareModal.setLanguage_id(getLanguage_id());
        checkFareModal.setBookingdate(getBookingdate());
        checkFareModal.setIsscheduled(isscheduled());
        return checkFareModal;
    }

    public ArrayList<StopsAddressListModel.WayPointModel> getStops() {
        return stops;
    }

    public void setStops(ArrayList<StopsAddressListModel.WayPointModel> stops) {
        this.stops = stops;
    }
}
