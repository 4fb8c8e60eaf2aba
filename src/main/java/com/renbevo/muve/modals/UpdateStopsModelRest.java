/*
 * Holds a response whose payload gives a new subtotal, the drop coordinates and address, and the
 * stop list after an update. The stop list is stored as a JSON string, and Gson turns it into
 * WayPointModel objects each time it is read. error starts true, so only an explicit false marks
 * success.
 */
package com.renbevo.muve.modals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UpdateStopsModelRest {
    private int code;
    private UpdatedWayPoints data;
    private String message;
    private boolean error = true;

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

    public UpdatedWayPoints getData() {
        return data;
    }

    public void setData(UpdatedWayPoints data) {
        this.data = data;
    }


    /**
     * A non-static inner class, so building one in code needs an instance of the outer class.
     */
    public class UpdatedWayPoints {
        private double subtotal;
        private String latitude_to;
        private String longitude_to;
        private String dropaddress ;
        private String stops;

        // stops arrives as a JSON string and is parsed on each call
        public ArrayList<StopsAddressListModel.WayPointModel> getStops() {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<StopsAddressListModel.WayPointModel>>() {
            }.getType();

            // A null stops yields null from Gson rather than an empty list, and malformed text
            // throws JsonSyntaxException. Keys missing from an element keep WayPointModel's
            // defaults: for example, [{"address":"A"}] gives one item with latitude "" and arrived
            // "NO".
            ArrayList<StopsAddressListModel.WayPointModel> joursList= gson.fromJson(stops,listType);
            return joursList;
        }

        public void setStops(String stops) {
            this.stops = stops;
        }

        public String getDropaddress() {
            return dropaddress;
        }

        public void setDropaddress(String dropaddress) {
            this.dropaddress = dropaddress;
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

        public double getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(double subtotal) {
            this.subtotal = subtotal;
        }
    }
}
