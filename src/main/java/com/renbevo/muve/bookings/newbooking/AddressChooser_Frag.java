/*
 * Drives the pickup and drop address bar of the booking map screen inside MainActivity. The chosen
 * points are kept as tags on the two address text views, which getPickup and getdrop read back. A
 * point changes from the address search screen, from editing on the map through the shared
 * MapHandler, or from reverse geocoding through Places. While the view exists, an 8-second handler
 * loop refreshes nearby drivers and a pusher subscription moves their markers live. onAttach must
 * run before onCreateView, which reuses a cached root view, and onDestroyView stops the timer and
 * removes both listener registrations.
 */
package com.renbevo.muve.bookings.newbooking;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensavan.pusher.PusherHandler;
import com.fensavan.pusher.PusherListner;
import com.torveNex.CustomTextview;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.LocationServiceListner;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment.LocationmodalFull;
import com.renbevo.muve.dialogs.ErrorDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.fragments.StopsChooseer;
import com.renbevo.muve.modals.MapDriverMainmodal;
import com.renbevo.muve.modals.Pushermessagemodal;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.MarkerAnimation;
import com.renbevo.muve.utilities.Places;
import com.renbevo.muve.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Places listener for turning the device location into a pickup, as a
 * LocationServiceListner for device location updates, and as a PusherListner for driver positions.
 */
public class AddressChooser_Frag extends BaseFragment implements View.OnClickListener, Places.PlacesListner, LocationServiceListner, PusherListner {


    ImageView iv_shareicon;

    ImageView iv_sosicon;
    Places places;
    CustomTextview tv_pickupaddress, tv_dropaddress;
    ImageView iv_pickup, iv_drop;
    LinearLayout ll_pickupaddresslay, ll_dropaddresslay;
    MapHandler mapHandler;
    private boolean mCallDropLoc;
    /**
     * Delay in milliseconds between nearest-driver refreshes: a loop started by setUptimer at time
     * 0 fetches at 0, 8, 16 seconds and so on.
     */
    public static final long FIND_NEAREST_DRIVER_INTERVAL = 8000;

    private static final String TAG = "AddressChooser_Frag";

    Handler addressChooserHandler = new Handler();
    /**
     * Self-rescheduling runnable: each run refreshes drivers and posts itself again, so the loop
     * continues until TimerCancel removes it from addressChooserHandler.
     */
    Runnable findNearestDriverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mapHandler != null) {
                mapHandler.callNearestDrivers();
            }

            addressChooserHandler.postDelayed(this, FIND_NEAREST_DRIVER_INTERVAL);
        }
    };

    PusherHandler pusherHandler;

    /**
     * True while a reverse-geocode started by userLocationChange is in flight, so repeated
     * location updates do not launch duplicate requests; every Places callback of this fragment
     * resets it.
     */
    private boolean mGetAddressCalled;
    MyApplication myApplication;

    /**
     * Exposes the routing listener below so other code can attach it to a Places request.
     */
    public Places.PlacesListner getPlacesListner() {
        return placesListner;
    }

    /**
     * Listener for addresses picked by moving the map. Unlike the fragment's own onSuccess, it
     * writes the result to pickup or drop depending on which point the LocationChangeOnMapHandler
     * is editing, and it reacts only to DETAIL_REQUEST and OSM_ADDRESS_REQUEST results.
     */
    Places.PlacesListner placesListner = new Places.PlacesListner() {
        @Override
        public void onSuccess(int requestType, LocationmodalFull locationmodalFull) {
            mGetAddressCalled = false;
            if (locationmodalFull != null) {
                if (locationmodalFull.isError()) {
                    return;
                }

                Location mlocation = mapHandler.getCameraIdlePosition();

                // For an OSM result the coordinates are overwritten with the camera idle position,
                // so the stored point is exactly where the map stopped rather than the point the
                // service returned.
                if (requestType == Places.OSM_ADDRESS_REQUEST && mlocation != null) {
                    locationmodalFull.getData().setLongitude(mlocation.getLongitude());
                    locationmodalFull.getData().setLatitude(mlocation.getLatitude());
                }

                if (requestType == Places.DETAIL_REQUEST || requestType == Places.OSM_ADDRESS_REQUEST) {

                    LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = locationmodalFull.getData();

                    if (getActivity() == null)
                        return;
                    if (locationmodal == null) {
                        return;
                    }

                    locationmodal.setDescription(locationmodal.getFulladdress());
                    // The pickup branch also refreshes country preferences, peak-hour charges, the
                    // driver loop and, if shown, cab types; the drop branch only updates the text
                    // and the drop marker.
                    if (mapHandler.getLocationChangeOnMapHandler().isLocationChangeForPickup()) {
                        if (Utils.checkValidString(locationmodal.getCountry())) {
                            AppPrefs.setCurrentCountry(getActivity(), locationmodal.getCountry(), locationmodal.getCountryFull());
                        }


                        tv_pickupaddress.setText(locationmodal.getFulladdress());
                        mapHandler.getLocationChangeOnMapHandler().setPickupLocation(locationmodal);

                        mapHandler.updatePickupPointLocation(locationmodal, false);

                        mapHandler.callPeakhourCharges(locationmodal.getCountry());
                        // The driver loop is restarted only while the fragment is visible.
                        if (isVisible())
                            setUptimer();
                        // Cab types are reloaded with a fixed country code, not with the geocoded
                        // country.
                        if (mapHandler.getCabtype() != null && mapHandler.getCabtype().isVisible())
                            mapHandler.getCabtype().getCabTypesFromServer("LK");

                    } else {
                        tv_dropaddress.setText(locationmodal.getFulladdress());
                        mapHandler.getLocationChangeOnMapHandler().setDropLocation(locationmodal);
                        mapHandler.updateDropPointLocation(locationmodal, false);
                    }
                }
            }
        }

        // Failure callbacks only clear the in-flight flag, so a later location update can retry.
        @Override
        public void onError(int requestType, Exception error) {
            mGetAddressCalled = false;
        }

        @Override
        public void networkError() {
            mGetAddressCalled = false;
        }
    };
    ImageView iv_cross_btn;
    private MainActivity mActivity;
    LeftmenuHandler leftmenuHandler;
    ImageView iv_add_stops;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    public CustomTextview getTv_pickupaddress() {
        return tv_pickupaddress;
    }

    /**
     * Cached root view, kept across onDestroyView so that the same view objects and their tags are
     * reused when the view is created again.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The map handler is shared with MainActivity; the map is cleared and card data requested
        // on every view creation, even when the cached view is reused.
        if (mActivity != null) {
            mapHandler = mActivity.getMapHandler();
            mapHandler.clearMap();
            mapHandler.callCreditCards();
        }

        // mActivity is set in onAttach, which runs before onCreateView, so this lookup depends on
        // that order.
        myApplication = (MyApplication) mActivity.getApplication();
        myApplication.addLocationServiceListner(this);
        // The root view is inflated and wired only once and returned again on later onCreateView
        // calls; onDestroyView detaches it from its old parent so this works.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_address_chooser, container, false);
            findViews();
        }
        // The SOS and share icons belong to the activity layout and are hidden while addresses are
        // chosen.
        iv_sosicon.setVisibility(View.GONE);
        iv_shareicon.setVisibility(View.GONE);

        // Subscribes to driver positions and starts the 8-second nearest-driver loop; both are
        // undone in onDestroyView.
        setupPubnub();
        setUptimer();


        // Overwrites the stored current country with fixed values on each view creation; a
        // geocoded pickup that has a country replaces them later.
        setCountry();
        return v;


    }

    private void setCountry() {
        AppPrefs.setCurrentCountry(mActivity, "LK", "Sri Lanka");

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other context fails this cast.
        mActivity = (MainActivity) context;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests the address of the current device location only when no pickup is tagged yet
        // and no request is pending; the fragment itself is the listener, so the result always
        // lands in pickup.
        Location currentLocation = mapHandler.getCustomMapFragment().getCurrentLocation();
        if (currentLocation != null && tv_pickupaddress.getTag()
                == null && !mGetAddressCalled) {
            // try to recall the user location to get latest address
            places.setPlacesListner(this);
            places.getAddressFromlatlng(currentLocation.getLatitude(), currentLocation.getLongitude());

        }

    }

    /**
     * Shows or hides the whole address bar; before the first onCreateView there is no view and the
     * call does nothing.
     */
    public void setupVisibility(int visibility) {
        if (v != null) {
            v.setVisibility(visibility);

        }

    }

    @Override
    public void onDestroyView() {

        // Stops the driver loop, which would otherwise keep reposting itself after the view is
        // gone, then unregisters from pusher and location updates.
        TimerCancel();
        if (pusherHandler != null) {
            pusherHandler.removePubnubListner(this);
        }
        myApplication.removeLocationServiceListner(this);
        iv_cross_btn.setVisibility(View.GONE);
        // Removing the cached root from its parent lets a later onCreateView add the same view
        // again, since a view that still has a parent cannot be added to another one.
        if (v != null) {
            if (v.getParent() != null && v.getParent() instanceof ViewGroup)
                ((ViewGroup) v.getParent()).removeAllViews();
        }
        super.onDestroyView();

    }

    /**
     * @Purpose setupPubnub for livecars on the map
     */


    private void setupPubnub() {


        // The pusher handler is a shared singleton; connectPusher is called on each setup and this
        // fragment registers as one of its listeners.
        pusherHandler = PusherHandler.getInstance();


        pusherHandler.connectPusher();


        pusherHandler.addPubnubListner(this);
    }


    /**
     * Removing callbacks when none are pending has no effect, so this can be called
     * unconditionally.
     */
    private void TimerCancel() {
        if (null != addressChooserHandler)
            addressChooserHandler.removeCallbacks(findNearestDriverRunnable);

    }

    /**
     * Cancelling first keeps a single chain: without it, each call would add another
     * self-rescheduling runnable and multiply the refresh rate. Drivers are fetched at once and
     * then every FIND_NEAREST_DRIVER_INTERVAL.
     */
    private void setUptimer() {
        TimerCancel();
        if (null != mapHandler) {
            mapHandler.callNearestDrivers();
        }
        addressChooserHandler.postDelayed(findNearestDriverRunnable, FIND_NEAREST_DRIVER_INTERVAL);
    }

    private void findViews() {

        if (mActivity != null) {
            // These icons and the cross button are looked up in the activity layout, not in this
            // fragment's view.
            iv_sosicon = mActivity.findViewById(R.id.iv_sosicon);

            iv_shareicon = mActivity.findViewById(R.id.iv_shareicon);
        }

        // The listener is switched per request with setPlacesListner: the fragment itself for
        // device-location lookups, placesListner for map-driven ones.
        places = new Places();
        places.setPlacesListner(this);
        places.setContext(mActivity);

        iv_cross_btn = mActivity.findViewById(R.id.iv_cross_btn);
        iv_cross_btn.setOnClickListener(this);


        iv_pickup = v.findViewById(R.id.iv_pickup);

        iv_drop = v.findViewById(R.id.iv_drop);

        ll_pickupaddresslay = v.findViewById(R.id.ll_pickupaddresslay);
        ll_dropaddresslay = v.findViewById(R.id.ll_dropaddresslay);

        tv_pickupaddress = v.findViewById(R.id.tv_pickupaddress);
        tv_dropaddress = v.findViewById(R.id.tv_dropaddress);

        iv_add_stops = v.findViewById(R.id.iv_add_stops);
        Utils.wordFollowsIcon(iv_add_stops, v.findViewById(R.id.tv_add_stops_word));


        ll_pickupaddresslay.setOnClickListener(this);
        ll_dropaddresslay.setOnClickListener(this);

        iv_pickup.setOnClickListener(this);
        iv_drop.setOnClickListener(this);

        iv_add_stops.setOnClickListener(this);


        // Restores state from the map handler's stops list, for example after returning from the
        // stops screen: a first stop switches the icon to edit, and the saved pickup and drop are
        // copied back into the text view tags.
        StopsAddressListModel stopsAddressListModel = mapHandler.getStopsList();

        if (stopsAddressListModel != null) {

            if (stopsAddressListModel.getStop1() != null)
                iv_add_stops.setBackgroundResource(R.mipmap.edit_stops);
            else iv_add_stops.setBackgroundResource(R.mipmap.add_stops);
            if (stopsAddressListModel.getDropLocation() != null) {
                tv_dropaddress.setTag(stopsAddressListModel.getDropLocation());
                tv_dropaddress.setText(stopsAddressListModel.getDropLocation().getFulladdress());
            }

            if (stopsAddressListModel.getPickupLocation() != null) {
                tv_pickupaddress.setTag(stopsAddressListModel.getPickupLocation());
                tv_pickupaddress.setText(stopsAddressListModel.getPickupLocation().getFulladdress());
            }


            // Both markers are redrawn together only when a drop exists; a pickup alone is
            // restored only as text and tag.
            if (stopsAddressListModel.getDropLocation() != null) {
                mapHandler.updatePickupDropPointLocation(stopsAddressListModel.getPickupLocation(),
                        stopsAddressListModel.getDropLocation());
            }


        } else {
            iv_add_stops.setBackgroundResource(R.mipmap.add_stops);
        }


        // Adding stops is offered only when fixed fares are enabled.
        if (mapHandler.isFixedFareEnabled())
            iv_add_stops.setVisibility(View.VISIBLE);
        else
            iv_add_stops.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Tapping a whole row falls through into the matching icon case: the pickup row first
        // marks the pickup as changed, and the drop row adds nothing before its icon case.
        switch (v.getId()) {
            case R.id.ll_pickupaddresslay:
                mapHandler.setPickupLocationChanged(true);
            case R.id.iv_pickup:
                // Chooses between editing the point on the map and opening the search screen,
                // depending on whether map selection is enabled.
                if (mapHandler.getLocationChangeOnMapHandler().isLocationChangeonMapEnable())
                    setupMapForLocationSelection(tv_pickupaddress);
                else
                    goToselectaddress(tv_pickupaddress);
                break;

            case R.id.ll_dropaddresslay:

            case R.id.iv_drop:
                if (mapHandler.getLocationChangeOnMapHandler().isLocationChangeonMapEnable())
                    setupMapForLocationSelection(tv_dropaddress);
                else {
                    // Drop search opens only once a cab type is selected; a null or empty id shows
                    // an error dialog instead.
                    String cabtypeid = mapHandler.getCurrentSelectedCabTypeId();
                    if (cabtypeid != null && !cabtypeid.equals(""))
                        goToselectaddress(tv_dropaddress);
                    else
                        new ErrorDialog(mActivity, "Please wait till we fetch nearby drivers.").show();

                }

                break;
            // The cross clears the drop, then tries to refill the pickup from the current
            // location; that lookup runs only if no pickup is tagged, so with a pickup already set
            // only the drop is cleared.
            case R.id.iv_cross_btn:
                tv_dropaddress.setTag(null);
                tv_dropaddress.setText("");
                mapHandler.clearDropMarker();
                setCurrentLocationtopickup();

                iv_cross_btn.setVisibility(View.GONE);
                break;
            case R.id.iv_add_stops:
                goToAddStops();

                break;
        }

    }

    /**
     * Seeds the stops screen with the current pickup and drop tags, creating an empty stops model
     * when the map handler has none.
     */
    private void goToAddStops() {
        StopsChooseer stopsChooseer = new StopsChooseer();
        stopsChooseer.setLeftmenuHandler(mActivity.getLeftmenuHandler());
        stopsChooseer.setMapHandler(mapHandler);
        StopsAddressListModel stopsAddressListModel = mapHandler.getStopsList();
        if (null == stopsAddressListModel) {
            stopsAddressListModel = new StopsAddressListModel();
        }

        stopsAddressListModel.setPickupLocation((LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_pickupaddress.getTag());
        stopsAddressListModel.setDropLocation((LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_dropaddress.getTag());
        stopsChooseer.setStopsAddressListModel(stopsAddressListModel);
        mActivity.addFragment(stopsChooseer, true, true, 0);
    }

    /**
     * Opens the search screen with openFor 0 for pickup and 1 for drop; the chosen location is
     * written back into the tapped text view.
     */
    private void goToselectaddress(final CustomTextview tv) {
        mCallDropLoc = false;
        mActivity.hideProDialog();
        LocationSeletionFragment locationSeletionFragment = new LocationSeletionFragment();
        locationSeletionFragment.setOpenFor(tv.getId() == R.id.tv_pickupaddress ? 0 : 1);
        locationSeletionFragment.setLocationSeletionListner(new LocationSeletionFragment.LocationSeletionListner() {
            @Override
            public void LocationSelected(LocationSeletionFragment.LocationmodalFull.Locationmodal data) {

                if (null != data) {

                    tv.setTag(data);
                    tv.setText(data.getFulladdress());
                    // This local openFor uses the opposite numbering of setOpenFor: it ends as 1
                    // for a pickup and 0 for a drop, matching savePickupDrop, where 1 saves the
                    // pickup.
                    int openFor = 1;
                    if (tv.getId() == R.id.tv_pickupaddress) {
                        mapHandler.updatePickupPointLocation(data, true);
                        setUptimer();
                        mapHandler.callPeakhourCharges(data.getCountry());
                        if (mapHandler.getCabtype() != null && mapHandler.getCabtype().isVisible())
                            mapHandler.getCabtype().getCabTypesFromServer("LK");

                    } else {
                        mapHandler.updateDropPointLocation(data, true);
                        iv_cross_btn.setVisibility(View.GONE);
                        openFor = 0;
                    }


                    // Changing either endpoint from search discards any stops by installing an
                    // empty stops model.
                    mapHandler.setStopsList(new StopsAddressListModel());
                    mapHandler.setStopsAdded(false);
                    savePickupDrop(openFor);
                }


            }

            @Override
            public void openLocationFromMap() {
                LocationmodalFull.Locationmodal pickupLocation = (LocationmodalFull.Locationmodal) tv_pickupaddress.getTag();
                LocationmodalFull.Locationmodal dropLocation = (LocationmodalFull.Locationmodal) tv_dropaddress.getTag();
                mapHandler.getLocationChangeOnMapHandler().setPickupLocation(pickupLocation);
                mapHandler.getLocationChangeOnMapHandler().setDropLocation(dropLocation);

                mapHandler.setStopsList(new StopsAddressListModel());
                mapHandler.setStopsAdded(false);

                setupMapForLocationSelection(tv);
            }
        });
        mActivity.addFragment2(locationSeletionFragment, true, false, 0);

    }

    /**
     * Saves the selected pickup (tag 1) or drop address to the database.
     */
    private void savePickupDrop(int tag) {
        // Any value other than 1 saves the drop; a missing tag saves nothing.
        if (tag == 1) {
            if (getPickup() != null) {
                myApplication.getDatabaseHandler().AddPickupEntry(getPickup());
            }
        } else {

            if (getdrop() != null) {
                myApplication.getDatabaseHandler().AddDropEntry(getdrop());
            }
        }
    }


    /**
     * @param textview pickup or drop address view, decides which point is changed on the map
     **/
    public void setupMapForLocationSelection(CustomTextview textview) {


        // Only editing the pickup triggers an immediate driver refresh.
        if (textview.getId() == R.id.tv_pickupaddress) {

            mapHandler.needPickupPointChangeOnMap(mapHandler.getLocationChangeOnMapHandler().getPickupLocation());
            mapHandler.callNearestDrivers();
        } else {
            mapHandler.needDropPointChangeOnMap(mapHandler.getLocationChangeOnMapHandler().getDropLocation());
        }

    }

    /***
     * Called when either pickup or drop address has been changed on the map.
     ***/
    public void mapLocationSelectionDone() {

        // Copies both points from the map-change handler into the tags, so a null point also
        // clears its tag and text, then redraws both markers and restarts the driver loop.
        LocationmodalFull.Locationmodal pickuplocation = mapHandler.getLocationChangeOnMapHandler().getPickupLocation();
        LocationmodalFull.Locationmodal droplocation = mapHandler.getLocationChangeOnMapHandler().getDropLocation();
        tv_pickupaddress.setTag(pickuplocation);
        tv_dropaddress.setTag(droplocation);

        if (pickuplocation != null)
            tv_pickupaddress.setText(pickuplocation.getFulladdress());
        else
            tv_pickupaddress.setText("");
        if (droplocation != null)
            tv_dropaddress.setText(droplocation.getFulladdress());
        else tv_dropaddress.setText("");


        mapHandler.updatePickupDropPointLocation(pickuplocation, droplocation);


        setUptimer();

        // Peak-hour charges and cab types are refreshed only when a pickup exists.
        if (pickuplocation != null) {
            mapHandler.callPeakhourCharges(pickuplocation.getCountry());

            if (mapHandler.getCabtype() != null && mapHandler.getCabtype().isVisible())
                mapHandler.getCabtype().getCabTypesFromServer("LK");

        }
    }


    /**
     * @return pickup location selected
     **/
    public LocationSeletionFragment.LocationmodalFull.Locationmodal getPickup() {

        // Returns the pickup tag, or null when the view is not created yet or no pickup is chosen.
        if (tv_pickupaddress != null) {
            if (tv_pickupaddress.getTag() != null) {
                LocationmodalFull.Locationmodal locationmodal = (LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_pickupaddress.getTag();


                return locationmodal;

            } else return null;

        }
        return null;
    }

    /**
     * @return drop location selected
     **/
    public LocationSeletionFragment.LocationmodalFull.Locationmodal getdrop() {
        // Same as getPickup, for the drop view.
        if (tv_dropaddress != null) {
            if (tv_dropaddress.getTag() != null) {
                LocationmodalFull.Locationmodal locationmodal = (LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_dropaddress.getTag();
                return locationmodal;


            }


        }
        return null;
    }

    /**
     * Fetches the address of the current location as pickup when none is set.
     **/

    private void setCurrentLocationtopickup() {
        // Reuses userLocationChange, so the same no-pickup and no-pending-request guards apply.
        userLocationChange(mapHandler.getCustomMapFragment().getCurrentLocation());
    }

    public void setLocationtopickup(Location location) {
        // Unlike userLocationChange, this lookup ignores an existing pickup and the pending flag,
        // needs the fragment visible, and routes the result through placesListner so it follows
        // the current map-edit target.
        if (mActivity != null && this.isVisible() && location != null && places != null) {
            places.setPlacesListner(placesListner);
            places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void userLocationChange(Location location) {


        // Device location updates fill the pickup only while none is tagged; once one is set,
        // later updates are ignored, and the flag blocks a second request until a callback clears
        // it.
        if (location != null && tv_pickupaddress.getTag()
                == null && !mGetAddressCalled) {
            // try to recall the user location to get latest address
            places.setPlacesListner(this);
            places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
            mGetAddressCalled = true;
        }
    }


    @Override
    public void onSuccess(int requestType, LocationmodalFull locationmodalFull) {

        mGetAddressCalled = false;
        if (locationmodalFull != null) {
            if (locationmodalFull.isError()) {
                return;
            }

            // This listener also accepts ADDRESS_REQUEST and always writes the pickup, storing the
            // result as its tag so getPickup sees it.
            if (requestType == Places.OSM_ADDRESS_REQUEST || requestType == Places.DETAIL_REQUEST || requestType == Places.ADDRESS_REQUEST) {
                LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = locationmodalFull.getData();

                if (locationmodal != null) {
                    if (mActivity == null)
                        return;

                    // A result without a valid country string leaves the stored country unchanged.
                    if (Utils.checkValidString(locationmodal.getCountry())) {
                        AppPrefs.setCurrentCountry(mActivity, locationmodal.getCountry(),
                                locationmodal.getCountryFull());
                    }

                    locationmodal.setDescription(locationmodal.getFulladdress());
                    tv_pickupaddress.setTag(locationmodal);
                    tv_pickupaddress.setText(locationmodal.getFulladdress());

                    mapHandler.updatePickupPointLocation(locationmodal, true);

                    if (mapHandler.getCabtype() != null && mapHandler.getCabtype().isVisible())
                        mapHandler.getCabtype().getCabTypesFromServer("LK");

                    mapHandler.callPeakhourCharges(locationmodal.getCountry());
                    if (isVisible())
                        setUptimer();
                }

            }
        }
    }

    @Override
    public void onError(int requestType, Exception error) {
        mGetAddressCalled = false;
    }

    @Override
    public void networkError() {
        mGetAddressCalled = false;
    }

    /**
     * @param jsonObject-Web socket(pubnub) which gives latlng of cabs realtime
     */
    private synchronized void handlePubnubMessage(JSONObject jsonObject) {

        // Each map marker entry is an Object array holding the Marker at index 0 and its
        // MapDriverMainmodal at index 1; messages from drivers with no marker are dropped.
        try {
            String senderId = jsonObject.getString("userid");

            if (mapHandler.getMapMarkersHashmap().size() > 0) {
                if (mapHandler.getMapMarkersHashmap().containsKey(senderId)) {

                    final double latitude = jsonObject.getDouble("latitude");
                    final double longitude = jsonObject.getDouble("longitude");


                    MarkerAnimation markerAnimation = null;
                    Marker marker = (Marker) ((Object[]) mapHandler.getMapMarkersHashmap().get(senderId))[0];

                    //get the animation object in the mapMarkerHashmap. this object helps to animate the
                    //marker slowly to the other position.
                    markerAnimation = ((MapDriverMainmodal) ((Object[]) mapHandler.getMapMarkersHashmap().get(senderId))[1]).getMarkerAnimation();
                    // Map markers must be changed on the UI thread, so the animation is posted
                    // there.
                    if (marker != null && markerAnimation != null) {
                        final MarkerAnimation finalMarkerAnimation = markerAnimation;
                        mActivity.runOnUiThread(() -> {
                            LatLng position = new LatLng(latitude, longitude);
                            finalMarkerAnimation.animateMarkerToGB(position);
                        });

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageRecieved(String channelName, String eventName, Object jsonObject) {

        // Only driver location events are handled. The payload string is parsed into
        // Pushermessagemodal and serialized again to a JSONObject, so handlePubnubMessage sees
        // only the model's fields; malformed JSON is ignored, and a null parse result, as for an
        // empty string, ends here.
        if (eventName.equals("client-driverlocation"))
            try {


                Pushermessagemodal pushermessagemodal = new Gson().fromJson((String) jsonObject, Pushermessagemodal.class);
                if (null == pushermessagemodal) {
                    return;
                }
                JSONObject objet = new JSONObject((new Gson()).toJson(pushermessagemodal));

                if (objet instanceof JSONObject) {
                    handlePubnubMessage(objet);

                }
            } catch (JsonSyntaxException ex) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        //Get the real time Geo coordinates of all drivers.
    }

    /**
     * Nothing happens here; device locations reach this fragment through userLocationChange.
     */
    @Override
    public void googleApiclientConnected(GoogleApiClient mLocationClient, LocationRequest locationRequest) {

    }

    /**
     * Channel connection and pusher errors trigger nothing in this fragment; both callbacks are
     * empty.
     */
    @Override
    public void channelConnected(String channelName) {

    }


    @Override
    public void pusherError(String message, Exception e) {


    }
}
