package com.renbevo.muve.utilities;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.DistanceMatrixModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;

/**
 * Requests travel data from one origin to several destinations. A parsed, successful result that
 * has rows is passed to the MapHandler.
 */
public class CabAvaliableTimeHandler implements ApiHitListener {
    /**
     * First Param : Source lat lons, Destination lat lons (variable length), API Key
     * */
    public static final String URL_FOR_DISTANCE_MATRIX = "distancematrix/json?origins=%s,%s&destinations=%s&key=%s";

    Context context;
    RestClient restClient;
    MapHandler mapHandler;

    public CabAvaliableTimeHandler(Context context, MapHandler mapHandler) {
        this.context = context;
        this.mapHandler = mapHandler;
        // Passing this as the listener routes every response to the callbacks below.
        restClient = new RestClient(context,this);
    }

    public void getResult(LatLng src, LatLng... dest) {
        // If the origin or the varargs array is null, no request is made.
        if (src != null && dest != null) {
            String url = getDistanceMatrixUrl(src, dest);
            //make rest call
            restClient.fetchRoute(url);
        }
    }
    /**
     * destinations	— One or more locations to use as the ending point for travel. This parameter takes the same types of values
     * as origins. If you pass an address as a string, the service geocodes the string and converts it to a latitude/longitude
     * coordinate to calculate directions.
     * */
    private String getDistanceMatrixUrl(LatLng src, LatLng... dest) {
        String destString = "";
        // Null destinations are skipped, and "|" goes only between points that are written. For
        // example, (1.5,2.5), null, (3,4) gives "1.5,2.5|3.0,4.0". If every destination is null,
        // the string stays empty.
        for (LatLng latlng : dest) {
            if (destString.isEmpty()) {
                destString = (latlng == null) ? "" : (latlng.latitude + "," + latlng.longitude);
            } else {
                destString = destString + ((latlng == null) ? "" : ("|" + latlng.latitude + "," + latlng.longitude));
            }
        }
        return String.format(context.getString(R.string.maps_url) + URL_FOR_DISTANCE_MATRIX, src.latitude, src.longitude, destString, "YOUR_GOOGLE_API_KEY");
    }


    /** Rest Response Handler */
    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        // The response must be a String. A JSON syntax error leaves the model null, so that result
        // is dropped silently.
        String jsonResult = (String) response;
        if (Utils.checkValidString(jsonResult)) {
            DistanceMatrixModal distanceMatrixModal = null;
            try {
                distanceMatrixModal = new Gson().fromJson(jsonResult, DistanceMatrixModal.class);
            } catch (JsonSyntaxException e) {
            }
            if (distanceMatrixModal != null && distanceMatrixModal.isSuccess() && distanceMatrixModal.getRows() != null && distanceMatrixModal.getRows().size() > 0) {
                if (mapHandler != null) {
                    mapHandler.handleCabAvaliableTimeResponse(distanceMatrixModal);
                }
            }
        }
    }

    /**
     * Failures, errors and a missing network are all ignored, so the MapHandler gets no callback.
     */
    @Override
    public void onFailResponse(int requestCode, int responseCode, Object response) {
    }

    @Override
    public void onRestError(int requestCode, Exception e) {
    }

    @Override
    public void networkNotAvailable() {
    }

}
