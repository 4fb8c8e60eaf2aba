/*
 * Each public request builds a web-service URL from the maps_url and mapkey string resources and
 * sends it through a new RestClient. The PlacesApiListner attached to that client parses the JSON
 * reply. Parsing first runs newResult on the reply's status. It then reads the predictions, the
 * result or the first geocode result, and parsePlace fills in the address, coordinates and region.
 * Any exception thrown while parsing is reported through onError, not onSuccess. One shared
 * instance holds the context and listener, and the context must be set (getInstance does this)
 * before a request is built, because the URL resources are read from it.
 */
package com.renbevo.muve.utilities;

import android.content.Context;

import com.renbevo.muve.R;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Place autocomplete, place detail and reverse geocoding against the maps web services
 * (maps_url). Results are parsed into a LocationmodalFull and handed to the listener that is set
 * when the reply arrives, so the last setPlacesListner call decides who gets it.
 */
public class Places {
    /**
     * Codes passed back as requestType to PlacesListner, so one listener can tell its replies
     * apart.
     */
    public static final int AUTO_REQUEST = 1;
    public static final int DETAIL_REQUEST = 2;
    public static final int ADDRESS_REQUEST = 3;
    public static final int OSM_ADDRESS_REQUEST = 4;

    /**
     * Created lazily by getInstance and then shared by every caller, since it is static.
     */
    private static Places instance;

    Context context;
    /**
     * Read when a reply arrives, not when the request is made; while it is null, replies are
     * dropped without any callback.
     */
    PlacesListner placesListner;

    /**
     * Shared instance; the context and listener given here replace the previous ones.
     */
    public static Places getInstance(Context context, PlacesListner placesListner) {
        if (instance == null) {
            instance = new Places();
        }
        instance.setContext(context);
        instance.setPlacesListner(placesListner);
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPlacesListner(PlacesListner placesListner) {
        this.placesListner = placesListner;
    }

    public void getAutocomplete(String input) {
        // Only the input is URL-encoded, so a query such as "Main St" is sent as "Main+St".
        String url = getMapsUrl() + "place/autocomplete/json?input=" + encode(input) + "&key=" + getKey();
        sendRequest(url, AUTO_REQUEST);
    }

    /**
     * The second argument is not used.
     */
    public void getPlaceDetail(String placeId, Object extra) {
        String url = getMapsUrl() + "place/details/json?placeid=" + encode(placeId) + "&key=" + getKey();
        sendRequest(url, DETAIL_REQUEST);
    }

    /**
     * Reverse geocoding. The result is reported as DETAIL_REQUEST and keeps the given point as its
     * position, so the pickup stays where the user or the map put it.
     */
    public void getAddressFromlatlng(final double lat, final double lng) {
        // The coordinates are appended with Double's toString, so 6.9271 and 79.8612 give
        // "latlng=6.9271,79.8612".
        String url = getMapsUrl() + "geocode/json?latlng=" + lat + "," + lng + "&key=" + getKey();
        new RestClient(context, new PlacesApiListner(DETAIL_REQUEST) {
            @Override
            LocationSeletionFragment.LocationmodalFull parse(JSONObject json) throws Exception {
                LocationSeletionFragment.LocationmodalFull full = newResult(json);
                JSONArray results = json.optJSONArray("results");
                // A status other than OK, a missing results array and an empty one all end as an
                // error result.
                if (!full.isError() && results != null && results.length() > 0) {
                    LocationSeletionFragment.LocationmodalFull.Locationmodal modal = parsePlace(results.getJSONObject(0));
                    // The requested point overrides the coordinates that parsePlace read from the
                    // result's geometry.
                    modal.setLatitude(lat);
                    modal.setLongitude(lng);
                    full.setData(modal);
                } else {
                    setErrorResult(full, json);
                }
                return full;
            }
        }).fetchRoute(url);
    }

    private void sendRequest(String url, int requestType) {
        // The parse below picks its branch by requestType, and any type other than AUTO_REQUEST is
        // read as a place-details reply.
        new RestClient(context, new PlacesApiListner(requestType) {
            @Override
            LocationSeletionFragment.LocationmodalFull parse(JSONObject json) throws Exception {
                LocationSeletionFragment.LocationmodalFull full = newResult(json);
                // A ZERO_RESULTS autocomplete reaches the listener as an error with "No results
                // found.", not as an empty list.
                if (full.isError()) {
                    return full;
                }
                if (requestType == AUTO_REQUEST) {
                    ArrayList<LocationSeletionFragment.LocationmodalFull.Locationmodal> list = new ArrayList<>();
                    JSONArray predictions = json.optJSONArray("predictions");
                    // Status OK with no predictions array still gives an empty list rather than an
                    // error.
                    if (predictions != null) {
                        for (int i = 0; i < predictions.length(); i++) {
                            JSONObject p = predictions.getJSONObject(i);
                            LocationSeletionFragment.LocationmodalFull.Locationmodal modal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                            modal.setDescription(p.optString("description"));
                            // The description serves as both display text and full address until
                            // details are fetched with the place_id.
                            modal.setFulladdress(p.optString("description"));
                            modal.setPlaceId(p.optString("place_id"));
                            list.add(modal);
                        }
                    }
                    full.setAutoCompletePredications(list);
                } else {
                    JSONObject result = json.optJSONObject("result");
                    // With no result object, the error flag is set and the message comes from
                    // error_message or else the status.
                    if (result == null) {
                        setErrorResult(full, json);
                    } else {
                        full.setData(parsePlace(result));
                    }
                }
                return full;
            }
        }).fetchRoute(url);
    }

    /**
     * Reads the status of a web-service reply; anything but OK is an error with the service's
     * message (or the status) as message.
     */
    private static LocationSeletionFragment.LocationmodalFull newResult(JSONObject json) {
        LocationSeletionFragment.LocationmodalFull full = new LocationSeletionFragment.LocationmodalFull();
        String status = json.optString("status");
        if ("OK".equals(status)) {
            full.setError(false);
            full.setMessage(status);
        } else {
            setErrorResult(full, json);
        }
        return full;
    }

    private static void setErrorResult(LocationSeletionFragment.LocationmodalFull full, JSONObject json) {
        full.setError(true);
        String status = json.optString("status");
        // ZERO_RESULTS gets readable text; any other status uses the reply's error_message when
        // present, or else the status code itself.
        if ("ZERO_RESULTS".equals(status)) {
            full.setMessage("No results found.");
        } else {
            full.setMessage(json.optString("error_message", status));
        }
    }

    /**
     * A geocode or place-detail result: formatted_address, place_id, geometry.location,
     * country and state from address_components, utc_offset (minutes) when given.
     */
    private static LocationSeletionFragment.LocationmodalFull.Locationmodal parsePlace(JSONObject result) throws Exception {
        LocationSeletionFragment.LocationmodalFull.Locationmodal modal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
        modal.setFulladdress(result.optString("formatted_address"));
        modal.setDescription(result.optString("formatted_address"));
        modal.setPlaceId(result.optString("place_id"));
        // geometry and location are required: getJSONObject throws when either is missing, and
        // onSuccessResponse turns that into onError. The other fields use opt calls and become
        // empty strings instead.
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        modal.setLatitude(location.getDouble("lat"));
        modal.setLongitude(location.getDouble("lng"));
        JSONArray components = result.optJSONArray("address_components");
        if (components != null) {
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // The types array is turned into its JSON text and searched with quotes around the
                // name, so only an element equal to the whole type name matches. A missing array
                // becomes "null" and matches nothing.
                String types = String.valueOf(component.optJSONArray("types"));
                // Country is tested first, so a component that lists both types only sets the
                // country.
                if (types.contains("\"country\"")) {
                    modal.setCountry(component.optString("short_name"));
                    modal.setCountryFull(component.optString("long_name"));
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    modal.setState(component.optString("short_name"));
                    modal.setStateFull(component.optString("long_name"));
                }
            }
        }
        // has() guards getLong, which would throw on a missing key and fail the whole parse.
        if (result.has("utc_offset")) {
            modal.setUtc_offset(result.getLong("utc_offset"));
        }
        return modal;
    }

    private String getMapsUrl() {
        // Uses whichever context was set last.
        return context.getString(R.string.maps_url);
    }

    private String getKey() {
        return context.getString(R.string.mapkey);
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty parameter so the URL still forms; UTF-8 is supported on every
            // Java platform, so the catch branch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Turns a RestClient reply into a listener call for one request type.
     */
    private abstract class PlacesApiListner implements ApiHitListener {
        final int requestType;

        PlacesApiListner(int requestType) {
            this.requestType = requestType;
        }

        abstract LocationSeletionFragment.LocationmodalFull parse(JSONObject json) throws Exception;

        @Override
        public void onSuccessResponse(int apiId, Object response) {
            LocationSeletionFragment.LocationmodalFull full;
            try {
                // The response is cast to String; a non-String reply or malformed JSON throws and
                // is caught below.
                full = parse(new JSONObject((String) response));
            } catch (Exception e) {
                // Parse failures share the onError path with transport errors and carry the same
                // requestType.
                onRestError(apiId, e);
                return;
            }
            if (placesListner != null) {
                // Results flagged with isError still arrive here; only exceptions and failed
                // requests go to onError.
                placesListner.onSuccess(requestType, full);
            }
        }

        @Override
        public void onFailResponse(int apiId, int statusCode, Object response) {
            // A failed HTTP reply, such as 403, reaches onError as an exception with message
            // "Status 403", and its body is dropped.
            onRestError(apiId, new Exception("Status " + statusCode));
        }

        @Override
        public void onRestError(int apiId, Exception error) {
            if (placesListner != null) {
                placesListner.onError(requestType, error);
            }
        }

        @Override
        public void networkNotAvailable() {
            if (placesListner != null) {
                // No requestType is passed here, so the listener cannot tell which request hit the
                // network failure.
                placesListner.networkError();
            }
        }
    }

    public interface PlacesListner {
        /**
         * The result may be null; check isError() before reading it.
         */
        void onSuccess(int requestType, LocationSeletionFragment.LocationmodalFull result);

        void onError(int requestType, Exception e);

        void networkError();
    }
}
