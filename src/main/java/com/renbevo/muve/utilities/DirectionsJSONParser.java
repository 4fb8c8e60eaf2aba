/*
 * Turns a directions JSON reply into point lists for drawing routes on a map. parse walks routes,
 * legs and steps in nested order and appends what decodePoly yields for each step, so a route's
 * list is its steps' points joined end to end.
 */
package com.renbevo.muve.utilities;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the route points out of a directions reply (routes -> legs -> steps -> polyline.points).
 */
public class DirectionsJSONParser {

    /**
     * Returns one point list per route, the decoded step polylines of all its legs in order.
     */
    public List<List<LatLng>> parse(JSONObject jObject) throws JSONException {
        List<List<LatLng>> routes = new ArrayList<>();
        // A missing routes, legs, steps or polyline key makes the whole parse throw JSONException;
        // an empty routes array gives an empty list.
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<LatLng> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    path.addAll(decodePoly(polyline));
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline string (5 decimal places, zig-zag deltas in 5-bit chunks).
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        // lat and lng are running totals in units of 1e-5 degrees, because each encoded pair is a
        // change from the previous point.
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives six bits: the low five are data, and bit 0x20 set
                // means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result means a negative change: result 3 gives ~1 = -2, while result 4 gives
            // 2.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Dividing by 1E5 gives degrees, for example 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
