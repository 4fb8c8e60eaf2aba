/*
 * Lists the rider's favourite drivers, each offering a joined display name and a rating turned
 * from text into a float.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

/**
 * Favourite drivers of the rider.
 */
public class FavDriverModalRest extends BaseApiModal {
    ArrayList<FavDriverModal> data;

    public ArrayList<FavDriverModal> getData() {
        return data;
    }

    /**
     * rating is a number string; driver_id identifies the driver to un-favourite.
     */
    public static class FavDriverModal {
        String driver_id;
        String firstname;
        String lastname;
        String phone_number;
        String image;
        String rating;

        public String getDriver_id() {
            return driver_id;
        }

        public String getFullName() {
            // Joins with one space; a null part prints as the word null, e.g. a missing lastname
            // gives "<firstname> null".
            return firstname + " " + lastname;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getImage() {
            return image;
        }

        public float getRatingInFloat() {
            // E.g. "4.5" gives 4.5f and null gives 0; text that is not a number throws
            // NumberFormatException.
            return rating != null ? Float.parseFloat(rating) : 0;
        }
    }
}
