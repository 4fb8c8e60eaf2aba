/*
 * Holds a list of Cause entries, each pairing a cause id with a charity id.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

public class CharityModel {


    private ArrayList<Cause> cause;

    public ArrayList<Cause> getCause() {
        return cause;
    }

    public void setCause(ArrayList<Cause> cause) {
        this.cause = cause;
    }

    /**
     * Being a non-static inner class, each Cause is tied to an enclosing CharityModel instance and
     * cannot be created without one.
     */
    public class Cause{
        private int cause_id;
        private int charity_id;

        public int getCause_id() {
            return cause_id;
        }

        public void setCause_id(int cause_id) {
            this.cause_id = cause_id;
        }

        public int getCharity_id() {
            return charity_id;
        }

        public void setCharity_id(int charity_id) {
            this.charity_id = charity_id;
        }
    }
}
