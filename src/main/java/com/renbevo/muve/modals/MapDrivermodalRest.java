/*
 * Holds the nearby-driver reply: a fixed-fare flag and, per vehicle type id, a list of drivers
 * whose position and minutes away are strings. MapDrivermodal defines equality on id alone, so the
 * same driver at new coordinates counts as equal.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

/**
 * Nearby drivers grouped by vehicle type.
 */
public class MapDrivermodalRest extends BaseApiModal {
    /**
     * A missing key reads as false.
     */
    boolean is_fixed_fare_enabled;
    ArrayList<MapVehicleType> data;

    public boolean isIs_fixed_fare_enabled() {
        return is_fixed_fare_enabled;
    }

    public ArrayList<MapVehicleType> getData() {
        return data;
    }

    public static class MapVehicleType {
        String vehicleid;
        ArrayList<MapDrivermodal> driver;

        public String getVehicleid() {
            return vehicleid;
        }

        public ArrayList<MapDrivermodal> getDriver() {
            return driver;
        }
    }

    /**
     * Equal by id, so the lists of two refreshes can be diffed with removeAll.
     */
    public static class MapDrivermodal {
        String id;
        String latitude;
        String longitude;
        String duration_minutes;

        public String getId() {
            return id;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getDuration_minutes() {
            return duration_minutes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MapDrivermodal)) return false;
            // Entries with null ids never equal anything but themselves, so they cannot be matched
            // across refreshes.
            return id != null && id.equals(((MapDrivermodal) o).id);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: equal ids give equal hashes, and null ids share 0.
            return id != null ? id.hashCode() : 0;
        }
    }
}
