/*
 * Top bar that shows a stop address, filling it by looking up an address from device coordinates
 * through Places and pushing the result to the map as the drop point. onAttach takes MainActivity
 * and its MapHandler, clears the map and registers with the application for location updates;
 * onDestroy removes that registration. userLocationChange looks up an address only while no stop
 * is stored, so later location updates do not replace it. setLocationtoStop runs a lookup on
 * demand while the fragment is visible. onSuccess keeps the result as the text view's tag, which
 * getStopAddress returns, and moves the drop point on the map.
 */
package com.renbevo.muve.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torveNex.CustomTextview;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.renbevo.muve.LocationServiceListner;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Places;

public class StopsChooser_TopBar extends Fragment implements LocationServiceListner, Places.PlacesListner {

    CustomTextview tv_pickupaddress;
    Places places;
    MapHandler mapHandler;
    MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stops_chooser__top_bar, container, false);
        tv_pickupaddress = view.findViewById(R.id.tv_pickupaddress);
        // Places receives this fragment as its listener so address results come back to onSuccess
        // below.
        places = Places.getInstance(getContext(), this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyApplication) mActivity.getApplication()).removeLocationServiceListner(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The map is cleared on attach, so markers from the previous screen are gone before a stop
        // is chosen.
        mActivity = (MainActivity) context;
        mapHandler = mActivity.getMapHandler();
        mapHandler.clearMap();
        ((MyApplication) mActivity.getApplication()).addLocationServiceListner(this);
    }

    public LocationSeletionFragment.LocationmodalFull.Locationmodal getStopAddress() {
        // Returns null until an address lookup has succeeded and tagged the text view.
        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = (LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_pickupaddress.getTag();
        return locationmodal;
    }

    @Override
    public void networkError() {
    }

    @Override
    public void googleApiclientConnected(GoogleApiClient mGoogleApiClient, LocationRequest mLocationrequest) {

    }

    public void setLocationtoStop(Location location) {
        // Lookups requested while the fragment is detached or not visible are dropped.
        if (mActivity != null && isVisible()) {
            if (location != null && places != null) {
                // The listener is set again to this fragment before each lookup so the result is
                // delivered to this onSuccess.
                places.setPlacesListner(this);
                places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void userLocationChange(Location location) {
        if (location != null
                && tv_pickupaddress.getTag() == null) {
            places.setPlacesListner(this);
            places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onSuccess(int requestCode, LocationSeletionFragment.LocationmodalFull placemodal) {

        if (placemodal != null && !placemodal.isError()) {
            // Only results of DETAIL_REQUEST are used; error results and other request codes are
            // ignored.
            if (requestCode == Places.DETAIL_REQUEST) {
                LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = placemodal.getData();
                // A result arriving after the fragment has left its activity is discarded before
                // any view or map is touched.
                if (getActivity() == null) {
                    return;
                }
                if (locationmodal != null) {

                    // The description is set to the full address before the model is stored, so
                    // readers of getStopAddress and the map see the same text shown in the bar.
                    locationmodal.setDescription(locationmodal.getFulladdress());
                    tv_pickupaddress.setText(locationmodal.getFulladdress());

                    tv_pickupaddress.setTag(locationmodal);
                    mapHandler.getLocationChangeOnMapHandler().setDropLocation(locationmodal);
                    // The drop location is set on the map's location handler and its marker is
                    // updated; false is passed as the second argument.
                    mapHandler.updateDropPointLocation(locationmodal, false);
                }
            }
        }
    }

    @Override
    public void onError(int requestCode, Exception ex) {
    }
}
