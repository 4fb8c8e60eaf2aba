/*
 * Carries the reply to a cab booking call: the BaseApiModal status envelope plus one CabbookModal
 * in data. CabbookModal mixes trip fields (pickup and drop coordinates and addresses, payment and
 * card details) with the pinged driver's details and the retry bookkeeping in previous_driver_ids
 * and total_attempts. Only the route coordinates, the two addresses, previous_driver_ids and stops
 * have setters, so those are the only fields other code can change after parsing. stops stays raw
 * JSON text and becomes a list of StopsAddressListModel.WayPointModel only when getStops runs.
 */
package com.renbevo.muve.modals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Cab booking reply. code 103 and 2 are tested by the callers.
 */
public class CabbookModalRest extends BaseApiModal {
    /**
     * Stays null when the reply has no data key, so getData can return null.
     */
    CabbookModal data;

    public CabbookModal getData() {
        return data;
    }

    /**
     * A booking, created or being pinged. Coordinates are strings. latitude/longitude and the
     * driver fields (firstname, lastname, image, taxi_model, license_plate_no, arrival_time)
     * describe the driver being pinged. booking_type_by_date "S" means scheduled.
     */
    public static class CabbookModal {
        String booking_id;
        String booking_type;
        String booking_type_by_date;
        String schedule_success_msg;
        String latitude_from;
        String longitude_from;
        String latitude_to;
        String longitude_to;
        String pickupaddress;
        String dropaddress;
        String payment_method;
        /**
         * The card fields sit beside payment_method as plain strings, and nothing in this class
         * checks that they agree with it.
         */
        String cc_id;
        String card_number;
        String card_name;
        String card_expiry;
        String card_type;
        String firstname;
        String lastname;
        String image;
        String license_plate_no;
        String taxi_model;
        String arrival_time;
        String latitude;
        String longitude;
        /**
         * One string rather than a list; the setter stores whatever text it is given, so its
         * format is set entirely by the code and server that write it.
         */
        String previous_driver_ids;
        /**
         * An int, so a missing key reads as 0.
         */
        int total_attempts;
        /**
         * Raw JSON text of the stop list, not a parsed list; see getStops.
         */
        String stops;

        public String getBooking_id() {
            return booking_id;
        }

        public String getBooking_type() {
            return booking_type;
        }

        public String getBooking_type_by_date() {
            return booking_type_by_date;
        }

        public String getSchedule_success_msg() {
            return schedule_success_msg;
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

        public String getPayment_method() {
            return payment_method;
        }

        public String getCc_id() {
            return cc_id;
        }

        public String getCard_number() {
            return card_number;
        }

        public String getCard_name() {
            return card_name;
        }

        public String getCard_expiry() {
            return card_expiry;
        }

        public String getCard_type() {
            return card_type;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getImage() {
            return image;
        }

        public String getLicense_plate_no() {
            return license_plate_no;
        }

        public String getTaxi_model() {
            return taxi_model;
        }

        public String getArrival_time() {
            return arrival_time;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPrevious_driver_ids() {
            return previous_driver_ids;
        }

        public void setPrevious_driver_ids(String previous_driver_ids) {
            this.previous_driver_ids = previous_driver_ids;
        }

        public int getTotal_attempts() {
            return total_attempts;
        }

        // stops arrives as a JSON string and is parsed on each call
        public ArrayList<StopsAddressListModel.WayPointModel> getStops() {
            // TypeToken keeps the generic element type, which a plain class literal cannot, so
            // Gson builds WayPointModel objects instead of generic maps.
            Type listType = new TypeToken<ArrayList<StopsAddressListModel.WayPointModel>>() {
            }.getType();
            // A new Gson and a new list are made on every call, so edits to a returned list are
            // not kept; a null stops gives null and malformed JSON throws JsonSyntaxException.
            return new Gson().fromJson(stops, listType);
        }

        /**
         * Takes JSON text unchecked, so bad input only fails later, inside getStops.
         */
        public void setStops(String stops) {
            this.stops = stops;
        }
    }
}
