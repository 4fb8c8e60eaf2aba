/*
 * Carries the payload of a ride notification: an outer holder wraps one detail object that mixes
 * card, booking, driver, vehicle, route and fare fields. Nearly every value is kept as a string.
 * Money, time and distance default to "0" and most text defaults to empty, so callers parse
 * numbers through getConvertedCharge and format them with getDecimaledValue, as getTimetext and
 * getDistanceText do. Toll details travel as JSON text in tolls and become a SingleToll list
 * through Gson, either on demand in getTolls or at once in setTollChargesDetail.
 * getNotificationAlertMessage chooses the text to show by trying the message, then the alert
 * message, then a fixed sentence for the notification type.
 */
package com.renbevo.muve.modals;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renbevo.muve.utilities.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationModal {


    /**
     * Null until setDetails is called; no default instance is created, so callers of getDetails
     * must handle null.
     */
    NotificationModalDetail details;

    public NotificationModalDetail getDetails() {
        return details;
    }

    public void setDetails(NotificationModalDetail details) {
        this.details = details;
    }


    /**
     * Flat holder of one notification's fields. Only tollsList and stops have no initializer and
     * start as null; every other field starts with a default, so most getters return null only if
     * a setter stored null.
     */
    public static class NotificationModalDetail{

        /**
         * Card fields; the card getters below turn a null value back into empty text, while cc_id
         * is returned as stored.
         */
        String cc_id = "0";
        String card_number = "";
        String card_name = "";
        String card_expiry = "";
        String card_type = "";
        /**
         * Defaults to "WALLET" until a setter stores another method.
         */
        String payment_method = "WALLET";
        /**
         * All of these start as empty text; among them only notification_type, booking_id, name
         * and image have getters that turn null back into "".
         */
        String cab_photo = "", cab_color = "", ride_type = "", notification_type ="", booking_id = "", booking_date = "", booking_date_timestamp = "", cab_type = "", cab_name = "", cab_id = "",
                driver_id = "", vehicle_type = "", vehicle_id = "", plate_number = "", name = "", phone = "", driver_latitude = "", driver_longitude = "", image = "", car_make = "";
        float rating = 0.0f;
        /**
         * Kept as an int flag rather than a boolean, starting at 0.
         */
        int isfavdriver = 0;
        private String previous_ride_cancellation_fee = "";
       /**
        * Null until setStops is called; the getter hands back this same list.
        */
       ArrayList<StopsAddressListModel.WayPointModel> stops;
       String reached_address = "";

        /**
         * Fare amounts are kept as decimal text; with the "0" defaults, getConvertedCharge yields
         * 0f for any amount that was never set.
         */
        String actual_fare = "0";
        String minimum_charge = "0";
        String finalfare = "0";
        String subtotal = "0";
        String nightcharge_percent = "0";
        String peakcharge_percent = "0";
        String free_ride = "0";
        String wallet_pay = "0";
        //Toll charges
        String toll_charges = "0";
        //Surcharges
        String toll_surcharge = "0";
        String tip_surcharge = "0";
        String surcharge_value = "0";
        /**
         * List of tolls objects
         */
        List<BookingHistoryRest.BookingHistory.SingleToll> tollsList;
        /**
         * JSON array text of tolls; the "[]" default parses to an empty list.
         */
        String tolls = "[]";
        String night_charge = "0";
        String peak_hour_charge = "0";

        String basefare = "0";
        String kmcharges = "0";
        String timefare = "0";


        String promocodeval = "0";
        String admin_charge = "0";
        String cancellation_charge = "0";

        String total_time = "0";
        String total_distance = "0";
        String fixed_to_variable = "";
        String pikupaddress = "", dropaddress = "";
        int tripStatus = 0;
        /**
         * Starts at -1 rather than 0, so an unset value can be told apart from an explicit 0.
         */
        int payedSuccess = -1;
        String tripcanceltime = "";


        String from_latitude = "", from_longitude = "", to_latitude = "", to_longitude = "";
        String message ="";

        String alert_message = "";


        /**
         * Starts as "N".
         */
        private String cancellation_charges_applied = "N";
        private String reason = "";
        String title =  "";

        /**
         * Return List of tolls
         *
         * @return List or null
         */
        public List<BookingHistoryRest.BookingHistory.SingleToll> getTolls() {
            // Re-parses the tolls text on every call that Utils.checkValidString accepts and
            // replaces tollsList each time, so a list returned by an earlier call is no longer the
            // cached one.
            if (Utils.checkValidString(this.tolls)) {
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds SingleToll objects instead of untyped maps.
                    Type toolsType = new TypeToken<List<BookingHistoryRest.BookingHistory.SingleToll>>() {
                    }.getType();
                    this.tollsList = new Gson().fromJson(this.tolls, toolsType);
                } catch (JsonSyntaxException e) {
                    // On malformed text the trace is printed and control falls through, returning
                    // whatever tollsList held before, which may be null.
                    e.printStackTrace();
                }
            }
            return this.tollsList;
        }

        public String getCc_id() {
            return cc_id;
        }

        public void setCc_id(String cc_id) {
            this.cc_id = cc_id;
        }

        public String getCard_number() {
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

        /**
         * Returns the part before the first slash, e.g. "08/27" gives "08"; text without a slash
         * comes back whole.
         */
        public String getCardExpiryMonth() {
            if (Utils.checkValidString(getCard_expiry()))
                return getCard_expiry().split("/")[0];
            else
                return "";
        }

        /**
         * Returns the part after the slash, e.g. "08/27" gives "27". It needs a slash to be
         * present: without one, split yields a single element and index 1 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getCardExpiryYear() {
            if (Utils.checkValidString(getCard_expiry()))
                return getCard_expiry().split("/")[1];
            else
                return "";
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPayedSuccess() {
            return payedSuccess;
        }

        public void setPayedSuccess(int payedSuccess) {
            this.payedSuccess = payedSuccess;
        }

        public String getFrom_latitude() {
            return from_latitude;
        }

        public void setFrom_latitude(String from_latitude) {
            this.from_latitude = from_latitude;
        }

        public String getFrom_longitude() {
            return from_longitude;
        }

        public void setFrom_longitude(String from_longitude) {
            this.from_longitude = from_longitude;
        }

        public String getTo_latitude() {
            return to_latitude;
        }

        public void setTo_latitude(String to_latitude) {
            this.to_latitude = to_latitude;
        }

        public String getTo_longitude() {
            return to_longitude;
        }

        public void setTo_longitude(String to_longitude) {
            this.to_longitude = to_longitude;
        }

        public String getTripcanceltime() {
            return tripcanceltime;
        }

        public void setTripcanceltime(String tripcanceltime) {
            this.tripcanceltime = tripcanceltime;
        }

        public int getTripStatus() {
            return tripStatus;
        }

        public void setTripStatus(int tripStatus) {
            this.tripStatus = tripStatus;
        }


        public String getPikupaddress() {
            return pikupaddress;
        }

        public void setPikupaddress(String pikupaddress) {
            this.pikupaddress = pikupaddress;
        }

        public String getDropaddress() {
            return dropaddress;
        }

        public void setDropaddress(String dropaddress) {
            this.dropaddress = dropaddress;
        }


        public String getRide_type() {
            return ride_type;
        }

        public void setRide_type(String ride_type) {
            this.ride_type = ride_type;
        }

        public String getNotification_type() {
            return notification_type == null ? "" : notification_type;
        }

        public void setNotification_type(String notification_type) {
            this.notification_type = notification_type;
        }

        public String getBooking_id() {
            return booking_id == null ? "" : booking_id;
        }

        public void setBooking_id(String booking_id) {
            this.booking_id = booking_id;
        }

        public String getBooking_date() {
            return booking_date;
        }

        public void setBooking_date(String booking_date) {
            this.booking_date = booking_date;
        }

        public String getCab_type() {
            return cab_type;
        }

        public void setCab_type(String cab_type) {
            this.cab_type = cab_type;
        }

        public String getCab_name() {
            return cab_name;
        }

        public void setCab_name(String cab_name) {
            this.cab_name = cab_name;
        }

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
        }

        public String getVehicle_type() {
            return vehicle_type;
        }

        public void setVehicle_type(String vehicle_type) {
            this.vehicle_type = vehicle_type;
        }

        public String getVehicle_id() {
            return vehicle_id;
        }

        public void setVehicle_id(String vehicle_id) {
            this.vehicle_id = vehicle_id;
        }

        public String getPlate_number() {
            return plate_number;
        }

        public void setPlate_number(String plate_number) {
            this.plate_number = plate_number;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDriver_latitude() {
            return driver_latitude;
        }

        public void setDriver_latitude(String driver_latitude) {
            this.driver_latitude = driver_latitude;
        }

        public String getDriver_longitude() {
            return driver_longitude;
        }

        public void setDriver_longitude(String driver_longitude) {
            this.driver_longitude = driver_longitude;
        }

        public String getImage() {
            return image == null ? "" : image;
        }

        public void setImage(String image) {
            this.image = image;
        }


        /**
         * Writes "0" back into the field when it is null, so later direct reads of actual_fare
         * also see "0"; getMinimum_charge and getFinalfare do the same.
         */
        public String getActual_fare() {
            if (actual_fare == null) actual_fare = "0";
            return actual_fare;
        }

        public void setActual_fare(String actual_fare) {
            this.actual_fare = actual_fare;
        }

        public String getMinimum_charge() {
            if (minimum_charge == null) minimum_charge = "0";
            return minimum_charge;
        }

        public void setMinimum_charge(String minimum_charge) {
            this.minimum_charge = minimum_charge;
        }

        public String getFinalfare() {
            if (finalfare == null) finalfare = "0";
            return finalfare;
        }

        public void setFinalfare(String finalfare) {
            this.finalfare = finalfare;
        }

        /**
         * Returned as stored, even when null; getConvertedCharge turns a null into 0f if the
         * amount is parsed that way.
         */
        public String getPromocodeval() {
            return promocodeval;
        }

        public void setPromocodeval(String promocodeval) {
            this.promocodeval = promocodeval;
        }

        /**
         * Unlike getActual_fare, this substitutes "0" only in the returned value and leaves a null
         * field as it is.
         */
        public String getSubtotal() {
            return subtotal == null ? "0" : subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

        public String getTimefare() {
            return timefare;
        }

        public void setTimefare(String timefare) {
            this.timefare = timefare;
        }

        public String getKmcharges() {
            return kmcharges;
        }

        public void setKmcharges(String kmcharges) {
            this.kmcharges = kmcharges;
        }

        public String getBasefare() {
            return basefare;
        }

        public void setBasefare(String basefare) {
            this.basefare = basefare;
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

        public String getNight_charge() {
            return night_charge;
        }

        public void setNight_charge(String night_charge) {
            this.night_charge = night_charge;
        }

        public String getTotal_time() {
            return total_time;
        }

        /**
         * Parses total_time and formats it to two decimals, e.g. "12.5" gives "12.50 Min", and
         * blank or non-numeric text gives "0.00 Min".
         */
        public String getTimetext() {
            return getDecimaledValue(getConvertedCharge(this.total_time)) + " Min";
        }

        public void setTotal_time(String total_time) {
            this.total_time = total_time;
        }

        public String getTotal_distance() {
            return total_distance;
        }

        /**
         * Takes the same path for total_distance, e.g. "3" gives "3.00 Km".
         */
        public String getDistanceText() {
            return getDecimaledValue(getConvertedCharge(this.total_distance)) + " Km";
        }

        public void setTotal_distance(String total_distance) {
            this.total_distance = total_distance;
        }

        public String getFixed_to_variable() {
            return fixed_to_variable;
        }

        public void setFixed_to_variable(String fixed_to_variable) {
            this.fixed_to_variable = fixed_to_variable;
        }

        public String getCab_photo() {
            return cab_photo;
        }

        public void setCab_photo(String cab_photo) {
            this.cab_photo = cab_photo;
        }

        public String getCab_color() {
            return cab_color;
        }

        public void setCab_color(String cab_color) {
            this.cab_color = cab_color;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public String getCar_make() {
            return car_make;
        }

        public void setCar_make(String car_make) {
            this.car_make = car_make;
        }

        public String getBooking_date_timestamp() {
            return booking_date_timestamp;
        }

        public void setBooking_date_timestamp(String booking_date_timestamp) {
            this.booking_date_timestamp = booking_date_timestamp;
        }

        public String getCab_id() {
            return cab_id;
        }

        public void setCab_id(String cab_id) {
            this.cab_id = cab_id;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAlert_message() {
            return alert_message == null ? "" : alert_message;
        }

        public void setAlert_message(String alert_message) {
            this.alert_message = alert_message;
        }

        public int getIsfavdriver() {
            return isfavdriver;
        }

        public void setIsfavdriver(int isfavdriver) {
            this.isfavdriver = isfavdriver;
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

        public String getToll_charges() {
            return toll_charges;
        }
        public String getToll_surcharge() {
            return toll_surcharge;
        }
        public String getSurcharge_value() {
            return surcharge_value;
        }
        public String getTip_surcharge() {
            return tip_surcharge;
        }

        public void setSurcharge_value(String surcharge_value) {
            this.surcharge_value = surcharge_value;
        }

        public void setTip_surcharge(String tip_surcharge) {
            this.tip_surcharge = tip_surcharge;
        }

        public void setToll_surcharge(String toll_surcharge) {
            this.toll_surcharge = toll_surcharge;
        }

        public void setToll_charges(String toll_charges) {
            this.toll_charges = toll_charges;
        }
        public String getPeak_hour_charge() {
            return peak_hour_charge;
        }

        public void setPeak_hour_charge(String peak_hour_charge) {
            this.peak_hour_charge = peak_hour_charge;
        }

        /**
         * Parses a JSON toll array into tollsList and keeps the same text in the tolls string, so
         * a later getTolls() call rebuilds the same list.
         */
        public void setTollChargesDetail(String toll_charges_detail) {
            // A null argument returns before anything changes, so tolls and tollsList both keep
            // their earlier values.
            if(toll_charges_detail == null) return;
            try {
                Type toolsType = new TypeToken<List<BookingHistoryRest.BookingHistory.SingleToll>>() {
                }.getType();
                this.tollsList = new Gson().fromJson(toll_charges_detail, toolsType);
                // Assigned only after fromJson returns, so when a JsonSyntaxException is thrown
                // the tolls text stays unchanged along with the list.
                this.tolls = toll_charges_detail;
            } catch (JsonSyntaxException e) {
                // malformed toll details leave the current list unchanged
            }
        }

        /**
         * For type "adminalert" the plain message is tried first. For every type, alert_message is
         * tried next, and if Utils.checkValidString still rejects the text a fixed sentence is
         * chosen by type. E.g. type "accept" with both message fields empty gives "Your ride has
         * been accepted.", while a type with no fixed sentence and no alert text returns "".
         */
        public String getNotificationAlertMessage() {
            String alertMessage = "";
            // getNotification_type maps null to "", so none of the comparisons below is made on a
            // null.
            String notificationType = getNotification_type();
            if(notificationType.equalsIgnoreCase("adminalert"))
                alertMessage = getMessage();
            if (!Utils.checkValidString(alertMessage))
                alertMessage = getAlert_message();
            if (!Utils.checkValidString(alertMessage)) {
                // Only "adminalert" is compared ignoring case; the other types must match exactly,
                // so "Accept" gets no fallback text.
                if(notificationType.equalsIgnoreCase("adminalert"))
                    alertMessage = "Admin Alert.";
                else if (getNotification_type().equals("accept"))
                    alertMessage = "Your ride has been accepted.";
                else if (getNotification_type().equals("driver_cancelled"))
                    alertMessage = "Sorry, All drivers around you are busy. Please try again.";
                else if (getNotification_type().equals("driver_accepted_cancel"))
                    alertMessage = "Your ride has been cancelled by the driver.";
                else if (getNotification_type().equals("payment_failed"))
                    alertMessage = "Credit card doesn't have sufficient balance";
                else if (getNotification_type().equals("trip_started"))
                    alertMessage = "Your trip has started.";
                else if (getNotification_type().equals("completed"))
                    alertMessage = "Your trip has been completed.";
            }
            return alertMessage;
        }

        /**
         * Null or blank text and anything Float.valueOf cannot parse all come out as 0f, e.g.
         * "4.5" gives 4.5f and "abc" gives 0f.
         */
        public float getConvertedCharge(String value) {
            if (null != value && !value.trim().isEmpty()) {
                try {
                    return Float.valueOf(value);
                } catch (NumberFormatException e) {
                    // unparsable values count as zero
                }
            }
            return 0f;
        }

        /**
         * Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. The
         * value is rounded to two places, e.g. 3f gives "3.00".
         */
        public String getDecimaledValue(final float f) {
            return String.format(Locale.ENGLISH, "%.2f", f);
        }

        public String getCancellation_charges_applied() {
            return cancellation_charges_applied;
        }

        public void setCancellation_charges_applied(String cancellation_charges_applied) {
            this.cancellation_charges_applied = cancellation_charges_applied;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        /**
         * Returns the stored list itself, or null when none was set.
         */
        public ArrayList<StopsAddressListModel.WayPointModel> getStops() {
            return stops;
        }

        public void setStops(ArrayList<StopsAddressListModel.WayPointModel> stops) {
            this.stops = stops;
        }

        public String getReached_address() {
            return reached_address;
        }

        public void setReached_address(String reached_address) {
            this.reached_address = reached_address;
        }

        public String getPrevious_ride_cancellation_fee() {
            return previous_ride_cancellation_fee;
        }

        public void setPrevious_ride_cancellation_fee(String previous_ride_cancellation_fee) {
            this.previous_ride_cancellation_fee = previous_ride_cancellation_fee;
        }
    }
}
