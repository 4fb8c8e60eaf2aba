/*
 * Lists the causes returned for the rider, each with its own list of charities; a Charity links to
 * its Cause only by being nested in it, and nothing here limits how many charities are marked
 * selected.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

/**
 * Causes the rider can support, each with its charities.
 */
public class CharityModelRest extends BaseApiModal {
    ArrayList<Cause> data;

    public ArrayList<Cause> getData() {
        return data;
    }

    public static class Cause {
        /**
         * An int, so a missing key reads as 0.
         */
        int cause_id;
        String cause_name;
        String cause_description;
        String logo;
        /**
         * Kept as the text sent, not parsed to a number.
         */
        String current_month_earning;
        ArrayList<Charity> charity;

        public int getCause_id() {
            return cause_id;
        }

        public String getCause_name() {
            return cause_name;
        }

        public String getCause_description() {
            return cause_description;
        }

        public String getLogo() {
            return logo;
        }

        public String getCurrent_month_earning() {
            return current_month_earning;
        }

        public ArrayList<Charity> getCharity() {
            return charity;
        }
    }

    /**
     * is_selected is 1 for the charity the rider supports.
     */
    public static class Charity {
        int id;
        String name;
        /**
         * An int rather than a boolean, so a missing key reads as 0, the unselected value.
         */
        int is_selected;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIs_selected() {
            return is_selected;
        }
    }
}
