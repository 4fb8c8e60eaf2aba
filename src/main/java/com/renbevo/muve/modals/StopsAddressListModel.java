/*
 * Groups one trip's pickup and drop locations with up to three optional intermediate stops, and
 * flattens the stops into a list. Pickup and drop use the Locationmodal type from
 * LocationSeletionFragment, while stops use the nested WayPointModel with string coordinates.
 * Every field starts null, so a fresh instance has no locations and an empty waypoint list.
 */
package com.renbevo.muve.modals;

import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

import java.util.ArrayList;

public class StopsAddressListModel {

    private LocationSeletionFragment.LocationmodalFull.Locationmodal pickupLocation;
    private LocationSeletionFragment.LocationmodalFull.Locationmodal dropLocation;
    private WayPointModel stop1;
    private WayPointModel stop2;
    private WayPointModel stop3;

    public StopsAddressListModel() {

    }

    /**
     *
     * @return The pickupLocation
     */
    public LocationSeletionFragment.LocationmodalFull.Locationmodal getPickupLocation() {
        return pickupLocation;
    }

    /**
     *
     * @param pickupLocation The pickup address
     */
    public void setPickupLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal pickupLocation) {
        this.pickupLocation = pickupLocation;
    }



    /**
     *
     * @return The dropLocation
     */
    public LocationSeletionFragment.LocationmodalFull.Locationmodal getDropLocation() {
        return dropLocation;
    }

    /**
     *
     * @param dropLocation The drop address
     */
    public void setDropLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal dropLocation) {
        this.dropLocation = dropLocation;
    }

    public WayPointModel getStop1() {
        return stop1;
    }

    public void setStop1(WayPointModel stop1) {
        this.stop1 = stop1;
    }

    public WayPointModel getStop2() {
        return stop2;
    }

    public void setStop2(WayPointModel stop2) {
        this.stop2 = stop2;
    }

    public WayPointModel getStop3() {
        return stop3;
    }

    public void setStop3(WayPointModel stop3) {
        this.stop3 = stop3;
    }

    /**
     * Builds a new list on each call in stop1, stop2, stop3 order, skipping null slots. With only
     * stop1 and stop3 set it returns two items with stop3 at index 1, so a list position does not
     * name a slot. Edits to the returned list do not change this object.
     */
    public ArrayList<WayPointModel> getWayPoints() {
        ArrayList<WayPointModel> wayPointModels = new ArrayList<>();
        if(stop1!=null)
            wayPointModels.add(stop1);

        if(stop2!=null)
            wayPointModels.add(stop2);

        if(stop3!=null)
            wayPointModels.add(stop3);

        return wayPointModels;
    }

    public static class WayPointModel {
        private String latitude = "";
        private String longitude = "";
        private String address = "";
        /**
         * arrived starts as the text "NO" and is a free string, not a boolean. The coordinate and
         * address fields start as "", so unset values are empty rather than null.
         */
        private String arrived = "NO";

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getArrived() {
            return arrived;
        }

        public void setArrived(String arrived) {
            this.arrived = arrived;
        }
    }
}
