/*
 * Holds the list of cab types that a reply carries in data, each with its display name, seat
 * count, image addresses, fare figures and an availability time that the app sets. Callers read
 * the fare getters to price a ride and use the two file-name methods as cache keys for the
 * selected and unselected images. A changed image_modified value therefore leads to a fresh file
 * name.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

/**
 * Cab-type list. Also the element type of PeakhourChargeRest.PeakhourChargeModal.cabtype.
 */
public class VechileModalFull extends BaseApiModal {
    /**
     * Null when the reply had no data list; getData returns this same list object, so changes made
     * by a caller are seen by every other reader.
     */
    ArrayList<Vechilemodal> data;

    public ArrayList<Vechilemodal> getData() {
        return data;
    }

    /**
     * One cab type. cabAvaliabletime and cabAvaliabletimevalue (seconds, -1 = not available) are
     * filled by the app, not by the server.
     */
    public static class Vechilemodal {
        String id;
        String name;
        String seating_capacity;
        String image_selected;
        String image_unselected;
        String image_modified;
        /**
         * The fare figures are primitives, so a figure absent from the reply reads as 0.0 rather
         * than null.
         */
        double base_fare;
        double per_km_charge;
        double minimum_charge;
        double waiting_charge;
        double additional_waiting_charge_min;
        String cabAvaliabletime;
        long cabAvaliabletimevalue = -1;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSeating_capacity() {
            return seating_capacity;
        }

        public String getImage_selected() {
            return image_selected;
        }

        public String getImage_unselected() {
            return image_unselected;
        }

        public String getImage_modified() {
            return image_modified;
        }

        /**
         * Bare name of the cached image file; a new image_modified gives a new name.
         */
        public String getSelectedImageFileName() {
            // For id "4" and image_modified "v2" this gives "4_v2_selected.png"; a null
            // image_modified puts the text "null" into the name.
            return id + "_" + image_modified + "_selected.png";
        }

        /**
         * Same pattern with an _unselected suffix, so both files of one cab type share the id and
         * image_modified prefix.
         */
        public String getUnSelectedImageFileName() {
            return id + "_" + image_modified + "_unselected.png";
        }

        public double getBase_fare() {
            return base_fare;
        }

        public void setBase_fare(double base_fare) {
            this.base_fare = base_fare;
        }

        public double getPer_km_charge() {
            return per_km_charge;
        }

        public void setPer_km_charge(double per_km_charge) {
            this.per_km_charge = per_km_charge;
        }

        public double getMinimum_charge() {
            return minimum_charge;
        }

        public double getWaiting_charge() {
            return waiting_charge;
        }

        public double getAdditional_waiting_charge_min() {
            return additional_waiting_charge_min;
        }

        public void setAdditional_waiting_charge_min(double additional_waiting_charge_min) {
            this.additional_waiting_charge_min = additional_waiting_charge_min;
        }

        public void setCabAvaliabletime(String cabAvaliabletime) {
            this.cabAvaliabletime = cabAvaliabletime;
        }

        public long getCabAvaliabletimevalue() {
            return cabAvaliabletimevalue;
        }

        public void setCabAvaliabletimevalue(long cabAvaliabletimevalue) {
            this.cabAvaliabletimevalue = cabAvaliabletimevalue;
        }
    }
}
