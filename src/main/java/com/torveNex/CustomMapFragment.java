/*
 * Map fragment that follows the device location delivered by the application's location service,
 * zooms to it once, and reports camera moves and idle positions to a listener. setContext starts
 * the map load. onMapReady applies settings through setDefaultproperty, then feeds the stored
 * location through setCurrentLocation, whose first non-null call with a ready map animates to
 * MAP_ZOOM. During that programmatic zoom, callCameraIdeal suppresses move and idle reports.
 * CameraIdealHandler re-enables them after the animation time and reports the final center. When
 * the Play Services client connects, setUplocationcheck asks the user to fix location settings
 * through the hosting MainActivity.
 */
package com.torveNex;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.renbevo.muve.LocationServiceListner;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.utilities.Utils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CustomMapFragment extends SupportMapFragment implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback, LocationServiceListner, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    /**
     * Request code passed to startResolutionForResult; the host activity's result handling must
     * check for this same value.
     */
    public static final int LOCATION_CHECK_RESOLUTION = 1000;
    public static final LatLng AUS_LAT_LNG = new LatLng(-24.820489, 134.791572);
    public static final LatLng SL_LAT_LNG = new LatLng(7.295658, 80.640222);
    /**
     * Animation length in milliseconds. The handler re-enables idle reports 50 ms after it, at
     * 1550 ms.
     */
    public static final int CAMERA_UPDATE_DURATION = 1500;
    public static final int MAPTYPE_RUNNING = 1;
    public static final int MAPTYPE_FIX = 2;
    /**
     * Zoom level used by every camera move to the current location: 17 unless changed through
     * setMAP_ZOOM.
     */
    public float MAP_ZOOM = 17;

    int MAPTYPE = MAPTYPE_FIX;


    /**
     * isMapSettled becomes true on the first non-null location once the map is ready and is never reset. callCameraIdeal
     * stays false while a programmatic zoom runs, so its move and idle events are not passed on.
     */
    boolean isMapSettled = false, callCameraIdeal = true;
    Context _context;
    GoogleMap googleMap;

    LocationRequest locationRequest;
    GoogleApiClient mGoogleApiClient;

    Location currentLocation;
    LatLng currentLatlng;
    CustomMapFragmentListner customMapFragmentListner;
    MyApplication myApplication;

    private MainActivity mActivity;

    /**
     * Created in onCreateView, so the two zoom methods that post to it need the view to have been
     * created first.
     */
    private Handler mCameraIdealHandler;

    public CustomMapFragment() {

    }

    public void setMAPTYPE(int MAPTYPE) {
        this.MAPTYPE = MAPTYPE;
    }


    public LatLng getCurrentLatlng() {
        return currentLatlng;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * A null location is ignored entirely: neither the stored location nor the listener is
     * touched. The first accepted location after the map is ready triggers the one-time zoom. If
     * the map is not ready yet, onMapReady replays the stored location to perform it.
     */
    public void setCurrentLocation(Location currentLocation) {
        if (currentLocation != null) {
            this.currentLocation = currentLocation;
            Utils.printLog("setCurrentLocation");
            currentLatlng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            if (customMapFragmentListner != null) {
                customMapFragmentListner.CurrentLocationChange(this.currentLocation);
            }
            if (!isMapSettled && googleMap != null) {
                isMapSettled = true;
                setZoomToCurrentLocationAndcallCameraUpdate();
            }
        }
    }

    public float getMAP_ZOOM() {
        return MAP_ZOOM;
    }

    public void setMAP_ZOOM(float MAP_ZOOM) {
        this.MAP_ZOOM = MAP_ZOOM;
    }

    public void setCustomMapFragmentListner(CustomMapFragmentListner customMapFragmentListner) {
        this.customMapFragmentListner = customMapFragmentListner;
    }

    /**
     * The map does not load until this is called, because here is where the map is requested. The
     * context it stores is also used by the permission check in setDefaultproperty.
     */
    public void setContext(Context _context) {
        this._context = _context;
        getMapAsync(this);
    }

    @Override
    public void userLocationChange(Location location) {
        Utils.printLog("onMyLocationChange");
        setCurrentLocation(location);
    }

    @Override
    public void googleApiclientConnected(GoogleApiClient googleApiClient, LocationRequest locationRequest) {
        this.mGoogleApiClient = googleApiClient;
        this.locationRequest = locationRequest;
        setUplocationcheck();
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers with the application for location callbacks, and onDetach unregisters. The
        // fragment therefore receives userLocationChange and googleApiclientConnected only between
        // those two points.
        myApplication = (MyApplication) getActivity().getApplication();
        myApplication.addLocationServiceListner(this);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The weak reference lets a pending delayed message outlive the fragment without keeping
        // it in memory.
        mCameraIdealHandler = new CameraIdealHandler(new WeakReference<>(this));
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myApplication.removeLocationServiceListner(this);
    }

    @Override
    public void onMapLoaded() {
        Utils.printLog("onMapLoaded");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setDefaultproperty(googleMap);
        // The map starts at zoom 3 over SL_LAT_LNG until a location arrives.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SL_LAT_LNG, 3));
        if (customMapFragmentListner != null) {
            customMapFragmentListner.mapLoaded();
        }
        // Replays any location received before the map was ready, which performs the first zoom
        // now that googleMap is set.
        setCurrentLocation(currentLocation);
    }

    /**
     * applies the default listeners, UI settings and style to the given map
     *
     * @param googleMap
     */
    public void setDefaultproperty(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without either location permission the method returns here. setMyLocationEnabled and the
        // raw map_style are then skipped, and the map keeps its default style.
        if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(false);

        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
    }

    /**
     * animating camera to the current location zoom level
     */
    public void setZoomToCurrentLocationAndcallCameraUpdate() {
        if (googleMap != null && currentLatlng != null) {
            // Turned off before animating so that onCameraMove and onCameraIdle ignore this zoom.
            // Removing any earlier message first means a repeated call restarts the 1550 ms window
            // instead of ending it early.
            callCameraIdeal = false;
            Utils.printLog("setZoomToCurrentLocationAndcallCameraUpdate");
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatlng, MAP_ZOOM);
            googleMap.animateCamera(cameraUpdate, CAMERA_UPDATE_DURATION, null);
            mCameraIdealHandler.removeMessages(CameraIdealHandler.MSG_CALL_CAPTURE);
            mCameraIdealHandler.sendEmptyMessageDelayed(CameraIdealHandler.MSG_CALL_CAPTURE, CAMERA_UPDATE_DURATION + 50);
        }
    }

    /**
     * animating camera to the current location zoom level without padding
     */
    public void setZoomToCurrentLocationAndcallCameraUpdate2() {
        if (googleMap != null && currentLatlng != null) {
            callCameraIdeal = false;
            Utils.printLog("setZoomToCurrentLocationAndcallCameraUpdate");
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatlng, MAP_ZOOM);
            // Padding is cleared first, so the target is centered on the full map rather than on
            // the padded area.
            googleMap.setPadding(0, 0, 0, 0);
            googleMap.animateCamera(cameraUpdate, CAMERA_UPDATE_DURATION, null);
            mCameraIdealHandler.removeMessages(CameraIdealHandler.MSG_CALL_CAPTURE);
            mCameraIdealHandler.sendEmptyMessageDelayed(CameraIdealHandler.MSG_CALL_CAPTURE, CAMERA_UPDATE_DURATION + 50);

        }
    }

    /**
     * animates the camera to the current location with the default duration, without the idle callback
     */
    public void updateMap() {

        if (googleMap != null && currentLatlng != null) {
            Utils.printLog("updateMap");
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatlng, MAP_ZOOM);
            // Leaves callCameraIdeal unchanged, so this animation's move and idle events are
            // reported like those of a user gesture.
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (MainActivity) context;
    }

    public void setUplocationcheck() {
        if (mGoogleApiClient != null && locationRequest != null) {
            // The settings check is skipped while the client is not connected.
            // googleApiclientConnected calls this method again each time it delivers a client.
            if (mGoogleApiClient.isConnected()) {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        final LocationSettingsStates state = result.getLocationSettingsStates();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied. But could be fixed by showing the user
                                // a dialog.
                                try {
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    if (mActivity != null) {
                                        // Shows the system dialog, and the user's answer arrives
                                        // in the activity under LOCATION_CHECK_RESOLUTION. With no
                                        // attached activity, nothing is shown.
                                        status.startResolutionForResult(
                                                mActivity,
                                                LOCATION_CHECK_RESOLUTION);
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                                break;
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onCameraIdle() {
        // Reports only after the first location has settled the map and outside a programmatic
        // zoom window.
        if (googleMap != null && isMapSettled && callCameraIdeal) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            if (cameraPosition != null) {
                LatLng target = cameraPosition.target;
                if (target != null) {

                    Location location = new Location("CameraCenter");
                    // The listener receives these rounded coordinates, not the raw camera target.
                    location.setLatitude(convertLongValueToShort(target.latitude));
                    location.setLongitude(convertLongValueToShort(target.longitude));

                    if (customMapFragmentListner != null) {
                        customMapFragmentListner.onCameraIdealOnPosition(location);
                    }
                }

            }

        }

    }

    private double convertLongValueToShort(double value) {
        // Locale.ENGLISH forces a dot as the decimal separator; under a locale that uses a comma,
        // parseDouble would reject the formatted text. The formatter rounds to seven decimals, so
        // 80.64022249 becomes 80.6402225.
        String valString = String.format(Locale.ENGLISH, "%.7f", value);
        double v = Double.parseDouble(valString);
        return v;
    }

    @Override
    public void onCameraMove() {
        // The same two flags as in onCameraIdle gate move reports. Moves during a programmatic
        // zoom, or before the first location, are therefore not reported.
        if (googleMap != null && isMapSettled && callCameraIdeal) {
            if (customMapFragmentListner != null) {
                customMapFragmentListner.onCameraChangeListener();
            }
        }
    }

    private static class CameraIdealHandler extends Handler {

        final static int MSG_CALL_CAPTURE = 2;

        WeakReference<CustomMapFragment> fragReference;

        CameraIdealHandler(WeakReference<CustomMapFragment> fragReference) {
            this.fragReference = fragReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is dropped.
            CustomMapFragment fragment = fragReference.get();
            if (fragment != null) {
                // The flag is re-enabled for any message, before the switch. The capture message
                // then reports the camera center where the zoom ended.
                fragment.callCameraIdeal = true;
                switch (msg.what) {
                    case MSG_CALL_CAPTURE: {
                        fragment.onCameraIdle();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Callbacks fired by the fragment. Camera moves and idle positions are reported outside
     * programmatic zooms, mapLoaded comes from onMapReady, and CurrentLocationChange fires for
     * each non-null location passed to setCurrentLocation.
     */
    public interface CustomMapFragmentListner {

        void onCameraChangeListener();

        void onCameraIdealOnPosition(Location location);

        void mapLoaded();

        void CurrentLocationChange(Location location);
    }
}
