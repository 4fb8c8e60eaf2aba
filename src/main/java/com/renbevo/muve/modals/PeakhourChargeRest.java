/*
 * Wraps a peak-hour response: a status code, an error flag, a message and a data object holding
 * the peak window, the server's offset, an enable flag and the cab types the window covers.
 * checkTimeinPeakhour combines that data with a CheckFareModal to decide whether a chosen moment
 * counts as peak for the fare's cab type. It shifts the window by the gap between the server and
 * user offsets and checks the full date range first. It then checks the time of day, carrying
 * windows that cross midnight into the next day, and last matches the cab type id.
 */
package com.renbevo.muve.modals;

import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PeakhourChargeRest {
    int code;
    boolean error;


    String message;

    PeakhourChargeModal data;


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

    public PeakhourChargeModal getData() {
        return data;
    }

    public void setData(PeakhourChargeModal data) {
        this.data = data;
    }



    public static class PeakhourChargeModal{
        /**
         * Start and end are in seconds, as the multiplication by 1000 below shows; server_offset
         * is compared against the user's offset in minutes.
         */
        long start_date_timestamp, end_date_timestamp, server_offset;

        /**
         * Peak pricing is on only for exactly "Y"; "N" is the default.
         */
        String is_peak_enabled = "N";

        ArrayList<VechileModalFull.Vechilemodal> cabtype;

        public String getIs_peak_enabled() {
            return is_peak_enabled;
        }

        public void setIs_peak_enabled(String is_peak_enabled) {
            this.is_peak_enabled = is_peak_enabled;
        }

        public long getServer_offset() {
            return server_offset;
        }

        public void setServer_offset(long server_offset) {
            this.server_offset = server_offset;
        }


        /**
         * Returns the same cabtype list as getCabtype.
         */
        public ArrayList<VechileModalFull.Vechilemodal> getVechilemodalArrayList() {
            return cabtype;
        }

        public void setVechilemodalArrayList(ArrayList<VechileModalFull.Vechilemodal> cabtype) {
            this.cabtype = cabtype;
        }


        public long getStart_date_timestamp() {
            return start_date_timestamp;
        }

        public void setStart_date_timestamp(long start_date_timestamp) {
            this.start_date_timestamp = start_date_timestamp;
        }

        public long getEnd_date_timestamp() {
            return end_date_timestamp;
        }

        public void setEnd_date_timestamp(long end_date_timestamp) {
            this.end_date_timestamp = end_date_timestamp;
        }

        public ArrayList<VechileModalFull.Vechilemodal> getCabtype() {
            return cabtype;
        }

        public void setCabtype(ArrayList<VechileModalFull.Vechilemodal> cabtype) {
            this.cabtype = cabtype;
        }

        public boolean checkTimeinPeakhour(Calendar currentCal, CheckFareModal modal){

            // A null flag or any value other than "Y" returns false before any time arithmetic.
            if(getIs_peak_enabled() == null || !getIs_peak_enabled().equals("Y")) {
                return false;
            }

            long selected_time = currentCal.getTimeInMillis();

            long server_offset = this.server_offset;

            long user_offset = modal.getUtc_offset();

            // offsets are in minutes, convert the difference to milliseconds
            long mTimetoshowMs = (server_offset - user_offset ) * 60 * 1000;

            // Seconds become milliseconds before the shift; e.g. a server offset of 330 and a user
            // offset of 0 add 19,800,000 ms to both bounds.
            long start_cal = start_date_timestamp * 1000 +  mTimetoshowMs;
            long end_cal = end_date_timestamp * 1000 + mTimetoshowMs;

            // The date-time range is inclusive at both ends, and only moments inside it reach the
            // time-of-day test.
            if (selected_time >= start_cal && selected_time <= end_cal) {

                // Time-of-day copies come from Utils; if any of them is null the method ends with
                // false.
                Calendar selectedCalWithTimeOnly = Utils.getCalenderWIthTimeOnly(selected_time);
                Calendar startCalWithTimeOnly = Utils.getCalenderWIthTimeOnly(start_cal);
                Calendar endCalWithTimeOnly = Utils.getCalenderWIthTimeOnly(end_cal);

                if (selectedCalWithTimeOnly != null && startCalWithTimeOnly != null && endCalWithTimeOnly != null) {

                    // Check if the endCal is actually within next day, increment it by one day
                    if (endCalWithTimeOnly.getTimeInMillis() < startCalWithTimeOnly.getTimeInMillis()) {
                        endCalWithTimeOnly.add(Calendar.DATE, 1);
                        // E.g. for a 22:00 to 02:00 window, the end moves to 02:00 the next day. A
                        // selected 01:00 is earlier than 22:00, so it moves forward too and lands
                        // inside; a selected 23:00 stays where it is and is also inside.
                        if (selectedCalWithTimeOnly.getTimeInMillis() < startCalWithTimeOnly.getTimeInMillis()) {
                            selectedCalWithTimeOnly.add(Calendar.DATE, 1);
                        }
                    }

                    if (selectedCalWithTimeOnly.getTimeInMillis() >= startCalWithTimeOnly.getTimeInMillis() && selectedCalWithTimeOnly.getTimeInMillis() <= endCalWithTimeOnly.getTimeInMillis()) {

                        ArrayList<VechileModalFull.Vechilemodal> availableCabs = getVechilemodalArrayList();

                        // With no cab list the result is false; otherwise the first cab whose id
                        // equals the fare's cab type returns true.
                        if(availableCabs != null){

                            for(VechileModalFull.Vechilemodal i : availableCabs){

                                if(i.getId().equals(modal.getCab_type())){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }


            return false;
        }


    }
}
