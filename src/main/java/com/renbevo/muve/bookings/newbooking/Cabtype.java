/*
 * Shows the ride-request panel over the map: a horizontal list of cab types, the selected cab's
 * capacity and pickup time, a fare estimate, and buttons to book now or schedule a ride. The
 * vehicle list comes first from a cached JSON preference and is then refreshed by a server reply
 * handled under response id 10. Fare checks go out through RestClient.checkFare and come back
 * under id 11; the result is stored in the shared MapHandler, which also holds the selected cab
 * id, the stops and the address chooser. The last fare request sent is kept as the tag of
 * bookridebtn, so the confirmation screen reuses exactly that request. onAttach must run before
 * onCreateView, because onCreateView reads mActivity straight away.
 */
package com.renbevo.muve.bookings.newbooking;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.bookings.fareestimates.RideDetail_Frag;
import com.renbevo.muve.bookings.newbooking.adapters.CabTypeAdapter;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.dialogs.CabTypeDetailDialogNew;
import com.renbevo.muve.dialogs.Customdatetimpicker;
import com.renbevo.muve.dialogs.PeakHourChargeDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.DistanceMatrixModal;
import com.renbevo.muve.modals.PeakhourChargeRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Cabtype extends BaseFragment implements View.OnClickListener, ApiHitListener {
    /**
     * Minute bounds handed to Customdatetimpicker when a ride is scheduled; the upper bound works
     * out to 3*24*60-1 = 4319, one minute short of three full days.
     */
    public static final int mintimeforScheduleinMinute = 2 * 60;// 2 Hour
    public static final int maxtimeforScheduleinMinute = 3 * 24 * 60 - 1; // 3 Days

    /**
     * Created in onCreateView and used only by onResume to post a delayed reset of the fare label,
     * so it exists by the time onResume runs.
     */
    private Handler mFareDetailClearHandler;
    /**
     * Set only after a schedule date has been picked, just before callBookRide; the fare-check
     * reply reads it to decide whether to open the confirmation screen.
     */
    boolean isSheduledButtonClicked;

    /**
     * The arguments bundle is attached only when one is given, so a null bundle leaves the
     * fragment with no arguments.
     */
    public static Fragment getInstance(Bundle bundle1) {
        Cabtype cabtypefrag = new Cabtype();
        if (bundle1 != null) {
            cabtypefrag.setArguments(bundle1);
        }
        return cabtypefrag;
    }

    /**
     * Kept across onCreateView calls: once it is non-null, inflation, view lookup and the vehicle
     * load are skipped and the same view is returned again.
     */
    View mCabTypeView;
    ImageView iv_currentlocation;
    RecyclerView rv_cabtypes;

    CabtypeHandler cabtypeHandler;
    LeftmenuHandler leftmenuHandler;
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    private MapHandler mapHandler;

    CustomTextview bookridebtn;
    ImageView bookridelaterbtn;

    /**
     * The same list object is handed to CabTypeAdapter, so it is always changed in place (clear,
     * addAll, per-item setters) rather than replaced, which keeps the adapter and this fragment in
     * step.
     */
    ArrayList<VechileModalFull.Vechilemodal> vechilemodalArrayList = new ArrayList<>();

    RestClient restClient;
    private MainActivity mActivity;
    public ArrayList<VechileModalFull.Vechilemodal> getVechilemodalArrayList() {
        return vechilemodalArrayList;
    }

    RelativeLayout rl_mainlayout;

    TextView pickup_time, estimate, capacity;
    LocationSeletionFragment.LocationmodalFull.Locationmodal pickupModal;
    LocationSeletionFragment.LocationmodalFull.Locationmodal dropModal;

    MyApplication myApplication;
    /**
     * Set to a new, empty request on every callGetFareEstimate call.
     */
    CheckFareModal tmpCheckFareModal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // These lookups run on every onCreateView, even when the view is reused, so the handlers
        // always come from the current activity.
        leftmenuHandler = mActivity.getLeftmenuHandler();
        setMapHandler(mActivity.getMapHandler());
        myApplication = (MyApplication) mActivity.getApplication();

        if (mCabTypeView == null) {
            mCabTypeView = inflater.inflate(R.layout.fragment_cabtype_new, container, false);
            findViews();
            // Cached vehicles are loaded before the saved selection is restored, so the adapter
            // already holds the cab that setSelectedCabTypeBaseonId looks for.
            callGetVechiles();

            if (Utils.checkValidString(mapHandler.getCurrentSelectedCabTypeId())) {
                setSelectedCabTypeBaseonId(mapHandler.getCurrentSelectedCabTypeId());
            }

            // A one-second delay lets the panel be laid out, so getHeight returns its real size.
            // The map's bottom padding is that height minus remove_paadingformap: for example, a
            // 600 px panel and 100 px of padding give 500 px. The isVisible check skips the work
            // if the fragment has been hidden or removed in the meantime.
            mCabTypeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        int top = getResources().getDimensionPixelSize(R.dimen.action_bar_heigth_large);
                        int padding = getResources().getDimensionPixelSize(R.dimen.remove_paadingformap);
                        int bottom = mCabTypeView.getHeight() - padding;
                        mapHandler.setMappadding(5, top, 5, bottom);

                        // Reads the map fragment's current location and sets it back, which
                        // re-applies it to the map.
                        Location location = mapHandler.getCustomMapFragment().getCurrentLocation();
                        mapHandler.getCustomMapFragment().setCurrentLocation(location);

                        // Runs after the padding is set and opens the completed-ride screen if the
                        // database holds a completed booking.
                        getCompletedbookig();
                    }
                }
            }, 1000);

            // Fills the capacity, pickup-time and fare labels from the cached vehicles, provided a
            // cab is already selected.
            updateCabAvaliableTimeUi();
        }

        setHeader();
        mActivity.setHomeScreenVisible(true);

        mFareDetailClearHandler = new Handler();

        return mCabTypeView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to MainActivity; any other host throws
        // a ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    /**
     * Takes a View visibility constant. When shown, the map padding is recomputed from the panel
     * height; for any other value the top and bottom padding drop to zero so the map uses the full
     * area.
     */
    public void setupVisibility(int isVisible) {
        if (mCabTypeView != null) {
            mCabTypeView.setVisibility(isVisible);
            if (isVisible == View.VISIBLE) {

                // This call tests the fragment's own visibility, not the int parameter of the same
                // name.
                if (isVisible()) {
                    int top = getResources().getDimensionPixelSize(R.dimen.action_bar_heigth_large);
                    int padding = getResources().getDimensionPixelSize(R.dimen.remove_paadingformap);
                    int bottom = mCabTypeView.getHeight() - padding;
                    mapHandler.setMappadding(5, top, 5, bottom);

                }
            } else {
                mapHandler.setMappadding(5, 0, 5, 0);
            }
        }
    }


    public void setHeader() {
        String title = "Request Ride";

        leftmenuHandler.setHeader(title);
    }


    /**
     * Asks the database for a single completed booking id; nothing happens when there is none or
     * when the fragment has no activity.
     */
    public void getCompletedbookig() {
        String compbookid = myApplication.getDatabaseHandler().getsingleCompletedBookingid();
        if (compbookid != null && mActivity != null) {
            RideDetailComplete rideDetailComplete = new RideDetailComplete();
            rideDetailComplete.setBookingId(compbookid);
            mActivity.addFragment(rideDetailComplete, true, true, 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Because the view is reused, it must be detached from its old parent before onCreateView
        // returns it again; Android throws IllegalStateException when a view that already has a
        // parent is added. Note that removeAllViews clears every child of that parent.
        if (mCabTypeView != null && mCabTypeView.getParent() != null &&
                mCabTypeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCabTypeView.getParent()).removeAllViews();

        }

        // Undoes the setHomeScreenVisible(true) made in onCreateView.
        mActivity.setHomeScreenVisible(false);


        super.onDestroyView();
    }

    /**
     * Creates the RestClient with this fragment as its listener, so every REST reply comes back
     * through onSuccessResponse, onFailResponse, onRestError or networkNotAvailable.
     */
    private void findViews() {

        // CabtypeHandler builds its adapter with the current mapHandler at this point, so
        // setMapHandler has to run first, as it does in onCreateView.
        cabtypeHandler = new CabtypeHandler();
        restClient = new RestClient(mActivity, this);

        iv_currentlocation = (ImageView) mCabTypeView.findViewById(R.id.iv_currentlocation);
        rv_cabtypes = (RecyclerView) mCabTypeView.findViewById(R.id.rv_cabtypes);
        rv_cabtypes.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rv_cabtypes.setAdapter(cabtypeHandler.getCabTypeAdapter());
        rv_cabtypes.bringToFront();

        bookridebtn = (CustomTextview) mCabTypeView.findViewById(R.id.bookridebtn);
        bookridelaterbtn = (ImageView) mCabTypeView.findViewById(R.id.bookridelaterbtn);

        bookridebtn.setOnClickListener(this);
        bookridelaterbtn.setOnClickListener(this);
        iv_currentlocation.setOnClickListener(this);


        rl_mainlayout = (RelativeLayout) mCabTypeView.findViewById(R.id.rl_mainlayout);
        pickup_time = (TextView) mCabTypeView.findViewById(R.id.pickup_time);
        estimate = (TextView) mCabTypeView.findViewById(R.id.estimate);

        capacity = (TextView) mCabTypeView.findViewById(R.id.capacity);

    }


    /**
     * Reads the vehicle JSON saved under "vechiles" by the id-10 reply. The list is filled only
     * when the cache holds data; otherwise it stays empty until the server answers. Items are
     * appended, not replacing what is already there.
     */
    public void callGetVechiles() {
        String vl = AppPrefs.getStringKeyvaluePrefs(mActivity, "vechiles");
        if (Utils.checkValidString(vl)) {
            Gson gson = new Gson();
            VechileModalFull vechileModalFull = gson.fromJson(vl, VechileModalFull.class);
            if (vechileModalFull.getData() != null) {
                vechilemodalArrayList.addAll(vechileModalFull.getData());
                cabtypeHandler.setupView();
            }
        }
    }

    /**
     * Returns without a request when there is no activity or no stored user. The progress dialog
     * appears only when there is nothing to show yet, so a refresh over cached vehicles does not
     * block the screen.
     */
    public void getCabTypesFromServer(String ln) {

        if (mActivity == null) {
            return;
        }

        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(mActivity);
        if (userDetail == null) {
            return;
        }

        if (vechilemodalArrayList == null || vechilemodalArrayList.size() == 0) {
            restClient.showProgDialog("Wait...");
        }

        restClient.getVehicles2(userDetail.getLanguage(), ln);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_currentlocation:
                mapHandler.moveToCurrentLocation();
                break;
            case R.id.bookridebtn:
                // Book-now uses the current time and the non-scheduled path, which can reuse a
                // fare already held by mapHandler.
                callBookRide(Calendar.getInstance(), false);
                break;
            case R.id.bookridelaterbtn:

                // Drop address and cab type are checked before the picker opens, so no date is
                // chosen for a request that would be rejected; the pickup is checked later, in
                // callBookRide.
                AddressChooser_Frag addressChooser_frag = mapHandler.getAddressChooserFrag();
                LocationSeletionFragment.LocationmodalFull.Locationmodal pickup = addressChooser_frag.getPickup();
                LocationSeletionFragment.LocationmodalFull.Locationmodal drop = addressChooser_frag.getdrop();
                VechileModalFull.Vechilemodal selectedvechile = cabtypeHandler.getSelectedCab();
                if (drop == null) {
                    restClient.showErrorDialog(getString(R.string.text_validation_drop));
                    return;
                } else if (selectedvechile == null) {
                    restClient.showErrorDialog(getString(R.string.text_validation_cab_type));
                    return;
                }

                Customdatetimpicker customdatetimpicker = new Customdatetimpicker(mActivity, mintimeforScheduleinMinute, maxtimeforScheduleinMinute, new Customdatetimpicker.CustomdatetimpickerListner() {
                    @Override
                    public void scheduleDateSelected(Dialog dialog, Calendar datetime) {
                        dialog.dismiss();
                        // Set before callBookRide because a scheduled booking always goes through
                        // a fresh fare check, and the id-11 reply uses this flag to open the
                        // confirmation screen.
                        isSheduledButtonClicked=true;
                        callBookRide(datetime, true);
                    }
                });
                customdatetimpicker.show();

                break;
        }

    }


    /**
     * Checks drop, then pickup, then cab, and shows an error for the first one missing. An
     * immediate booking with fare data already in mapHandler goes straight to confirmation. A
     * scheduled booking, or one with no fare yet, builds a CheckFareModal carrying the chosen date
     * and sends a fare check.
     */
    private void callBookRide(Calendar datetime, boolean isSchedule) {
        AddressChooser_Frag addressChooser_frag = mapHandler.getAddressChooserFrag();
        pickupModal = addressChooser_frag.getPickup();
        dropModal = addressChooser_frag.getdrop();
        VechileModalFull.Vechilemodal selectedvechile = cabtypeHandler.getSelectedCab();
        if (dropModal == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_drop));
            return;
        } else if (pickupModal == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_pickup));
            return;
        } else if (selectedvechile == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_cab_type));
            return;
        }
        CheckFareModalRest.CheckFareData fareData = mapHandler.getCheckFareData();
        if (fareData != null && !isSchedule) {
            addConfirmbookingFrag(fareData);
        } else {

            CheckFareModal checkFareModal = new CheckFareModal();
            checkFareModal.setBookingdate(datetime);
            checkFareModal.setIsscheduled(isSchedule);
            if (pickupModal != null) {
                checkFareModal.setPickupaddress(pickupModal.getFulladdress());
                checkFareModal.setLatitude_from(pickupModal.getLatitude() + "");
                checkFareModal.setLongitude_from(pickupModal.getLongitude() + "");
                checkFareModal.setState_code(pickupModal.getState());
                checkFareModal.setState_name(pickupModal.getStateFull());
                checkFareModal.setCountry_code(pickupModal.getCountry());

            }
            if (dropModal != null) {
                // Booking type "F" is set only together with the drop address.
                checkFareModal.setBooking_type("F");
                checkFareModal.setDropaddress(dropModal.getFulladdress());
                checkFareModal.setLatitude_to(dropModal.getLatitude() + "");
                checkFareModal.setLongitude_to(dropModal.getLongitude() + "");
            }
            if (selectedvechile != null) {
                checkFareModal.setCab_type(selectedvechile.getId());

            }

            // Here the stops are included whenever a stops list exists, whereas
            // callGetFareEstimate also requires isStopsAdded.
            if(mapHandler.getStopsList()!=null) {
                checkFareModal.setStops(mapHandler.getStopsList().getWayPoints());
            }else{
                checkFareModal.setStops(null);
            }

            // checkPeakFare returns true once it has shown the peak dialog, and that dialog then
            // sends the request itself, so the request is never sent twice. The tag keeps the
            // request for addConfirmbookingFrag.
            if(!checkPeakFare(datetime,checkFareModal)) {
                bookridebtn.setTag(checkFareModal);
                restClient.showProgDialog("Wait...");
                restClient.checkFare(checkFareModal);
            }
        }
    }

    /**
     * Reads the peak-hour settings cached under "peakhourCharges". Invalid JSON, an error flag or
     * missing data all count as "not peak" and return false. It returns true only when
     * checkTimeinPeakhour accepts the time and the dialog has been shown. The yes button repeats
     * the usual tag-and-send steps; any other button just closes the dialog, and no fare check is
     * sent.
     */
    private boolean checkPeakFare(Calendar datetime, final CheckFareModal checkFareModal) {

        String peak_hour_charges = "";
        // Without a context no preference is read, so the method reports no peak.
        if (getContext() != null) {
            peak_hour_charges = AppPrefs.getStringKeyvaluePrefs(getContext(), "peakhourCharges");
        }

        if (Utils.checkValidString(peak_hour_charges)) {
            PeakhourChargeRest peakhourChargeRest = null;
            try {
                peakhourChargeRest = new Gson().fromJson(peak_hour_charges, PeakhourChargeRest.class);
            } catch (JsonSyntaxException e) {
            }
            if (peakhourChargeRest != null && !peakhourChargeRest.isError() && peakhourChargeRest.getData() != null) {
                PeakhourChargeRest.PeakhourChargeModal peakhourChargeModal = peakhourChargeRest.getData();
                if (peakhourChargeModal != null) {
                    if (peakhourChargeModal.checkTimeinPeakhour(datetime, checkFareModal)) {
                        PeakHourChargeDialog peakHourChargeDialog = new PeakHourChargeDialog(mActivity, peakhourChargeModal, checkFareModal.getCab_type(), new PeakHourChargeDialog.DialogButtonListner() {
                            @Override
                            public void ButtonClick(Dialog dialog, View view) {
                                dialog.dismiss();
                                if (view.getId() == R.id.tv_yesbtn) {
                                    bookridebtn.setTag(checkFareModal);
                                    restClient.showProgDialog("Wait...");
                                    restClient.checkFare(checkFareModal);
                                }
                            }
                        });
                        peakHourChargeDialog.show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When no request is tagged on bookridebtn, the last one saved under "FARE_MODEL" by
     * callGetFareEstimate is used instead. The activity is given this fragment, the address
     * chooser and the ride details before RideDetail_Frag is pushed.
     */
    private void addConfirmbookingFrag(CheckFareModalRest.CheckFareData fareData) {
        if(mActivity ==null){
            return;
        }
       RideDetail_Frag checkOutDetail_frag = new RideDetail_Frag();
        if(  bookridebtn.getTag()==null){
            String fareModal = AppPrefs.getStringKeyvaluePrefs(mActivity, "FARE_MODEL");
            CheckFareModal checkFareModal = new Gson().fromJson(fareModal, CheckFareModal.class);

            bookridebtn.setTag(checkFareModal);

        }
        checkOutDetail_frag.setData(fareData, (CheckFareModal) bookridebtn.getTag(), pickupModal, dropModal);
        mActivity.setConfirmedCabType(this);
        mActivity.setAddressChooserFrag(mapHandler.getAddressChooserFrag());
        mActivity.saveRideConfirmDetails(fareData, ((CheckFareModal) bookridebtn.getTag()), pickupModal, dropModal);
        mActivity.addFragment(checkOutDetail_frag, true, true, 0);

    }

    @Override
    public void onSuccessResponse(int responseid, Object response) {
        // The progress dialog is hidden first for every reply. Id 10 carries the vehicle list and
        // id 11 a fare check.
        restClient.hideProgDialog();
        String resp = (String) response;
        if (responseid == 10) {
            if (Utils.checkValidJSON(resp)) {
                Gson gson = new Gson();
                VechileModalFull vechileModalFull = gson.fromJson(resp, VechileModalFull.class);
                // An empty or missing list is ignored, which keeps the cached vehicles and leaves
                // the cache untouched.
                if (vechileModalFull.getData() != null && vechileModalFull.getData().size() > 0) {

                    if (mActivity != null) {

                        AppPrefs.setStringKeyvaluePrefs(mActivity, "vechiles", resp);

                        // Changed in place, because the adapter holds this same list.
                        vechilemodalArrayList.clear();
                        vechilemodalArrayList.addAll(vechileModalFull.getData());
                        cabtypeHandler.setupView();
                        if (mActivity != null && isVisible() && mCabTypeView != null) {
                            // A 500 ms delay lets the panel re-layout after the list changes, and
                            // the checks repeat because the fragment may be gone by then.
                            mCabTypeView.postDelayed(() -> {
                                if (mActivity != null && isVisible() && mCabTypeView != null) {
                                    int top = getResources().getDimensionPixelSize(R.dimen.action_bar_heigth_large);
                                    int padding = getResources().getDimensionPixelSize(R.dimen.remove_paadingformap);
                                    int bottom = mCabTypeView.getHeight() - padding;
                                    mapHandler.setMappadding(5, top, 5, bottom);
                                }
                            }, 500);

                        }
                        // The saved selection is re-applied, because the refreshed list holds new
                        // vehicle objects.
                        if (mapHandler != null) {
                            String selectedcabid = mapHandler.getCurrentSelectedCabTypeId();
                            if (Utils.checkValidString(selectedcabid)) {
                                setSelectedCabTypeBaseonId(selectedcabid);
                            }
                        }
                    }

                }
            }

        } else if (responseid == 11) {


            if (!Utils.checkValidString(resp)) {
                restClient.showBlankresponse("Error in Check Fare", 200);
            } else {
                try {
                    Gson gson = new Gson();

                    CheckFareModalRest checkFareModalRest = gson.fromJson(resp, CheckFareModalRest.class);
                    // An error with code 2 ends handling silently: no dialog, and the stored fare
                    // data is left unchanged.
                    if (checkFareModalRest.isError() && checkFareModalRest.getCode() == 2) {

                        return;
                    }
                    if (checkFareModalRest.isError()) {
                        restClient.showErrorDialog(checkFareModalRest.getMessage());
                        return;
                    }

                    CheckFareModalRest.CheckFareData fareData = checkFareModalRest.getData();
                    // The fare data is stored before the null check, so a reply without data
                    // replaces the earlier estimate with null and the next callBookRide sends a
                    // new fare check.
                    mapHandler.setCheckFareData(fareData);

                    if (fareData == null) {
                        restClient.showErrorDialog(resp);
                        return;
                    }

                    // Refreshes the labels with the new total fare.
                    setEstimateTimeAndFare();

                    // A pending booking in the reply opens its completed-ride screen on top.
                    if (fareData.getPending() != null) {
                        String compbookid = fareData.getPending().getBookingid();
                        if (compbookid != null && mActivity != null) {
                            RideDetailComplete rideDetailComplete = new RideDetailComplete();
                            rideDetailComplete.setBookingId(compbookid);
                            mActivity.addFragment(rideDetailComplete, true, true, 0);
                        }
                    }
                    // Only a scheduled request opens the confirmation screen from here. The flag
                    // is cleared once it has been used.
                    if(isSheduledButtonClicked) {
                        isSheduledButtonClicked = false;
                        addConfirmbookingFrag(fareData);
                    }


                } catch (JsonSyntaxException exp) {
                    // Unparseable JSON is shown to the user as the raw reply text.
                    restClient.showErrorDialog(resp);
                }

            }
        }
    }


    @Override
    public void onFailResponse(int responseid, int responseCode, Object response) {
        // Only fare-check failures are reported; for the vehicle list, failure just hides the
        // progress dialog.
        restClient.hideProgDialog();
        if (responseid == 11) {
            restClient.showFailresponse("Error in check fare", responseCode, response);
        }
    }

    @Override
    public void onRestError(int responseid, Exception response) {
        // Returns when the fragment is without an activity or not added.
        if (mActivity == null || !isAdded()) {
            return;
        }
        // restClient is null until findViews has run.
        if (restClient == null) {
            return;
        }
        restClient.hideProgDialog();
        // Unknown-host and closed-connection errors show the internet message for any request.
        // Other exceptions are reported only for fare checks.
        if ((!(response instanceof UnknownHostException)) && (!(response instanceof ConnectionClosedException))) {
            if (responseid == 11) {
                restClient.showExcption("Error in check Fare", response);
            }

        } else {
            restClient.showErrorDialog(getResources().getString(R.string.internetmsg));
        }


    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * Does nothing before findViews has created the handler.
     */
    public void setSelectedCabTypeBaseonId(String id) {
        if (cabtypeHandler != null) {
            cabtypeHandler.setSelectedCabTypeBaseOnId(id);
        }

    }



    /**
     * Redraws every cab row, but only while the fragment is visible.
     */
    public void notifyCabImage() {
        if(!isVisible()){
            return;
        }
        if (cabtypeHandler != null) {
            cabtypeHandler.getCabTypeAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Element i of the first distance-matrix row is matched to vehicle i by position, and elements
     * beyond the vehicle list are ignored. A duration under 60 is raised to 60, so the label shows
     * at least one minute: for example, 45 becomes 60 and is shown as 1 minute. A failed element
     * sets empty text and the value -1, which the labels show as not available. The duration
     * object itself is changed.
     */
    public void setupAvaliableTime(DistanceMatrixModal distanceMatrixModal) {
        if (mActivity == null || !isVisible()) {
            return;
        }
        if (distanceMatrixModal.isSuccess() && distanceMatrixModal.getRows() != null && distanceMatrixModal.getRows().size() > 0) {
            List<DistanceMatrixModal.Rows> rows = distanceMatrixModal.getRows();
            DistanceMatrixModal.Rows rows1 = rows.get(0);
            if (rows1.getElements() != null && rows1.getElements().size() > 0) {
                List<DistanceMatrixModal.Rows.Elements> elements = rows1.getElements();

                for (int i = 0; i < elements.size(); i++) {
                    DistanceMatrixModal.Rows.Elements elements1 = elements.get(i);
                    if (elements1.isSuccess()) {
                        DistanceMatrixModal.Rows.Elements.Duration duration = elements1.getDuration();
                        if (duration != null) {
                            if (vechilemodalArrayList != null && i < vechilemodalArrayList.size()) {
                                vechilemodalArrayList.get(i).setCabAvaliabletime(duration.getText());
                                if (duration.getValue() < 60) {
                                    duration.setValue(60);
                                }
                                vechilemodalArrayList.get(i).setCabAvaliabletimevalue(duration.getValue());
                            }

                        }
                    } else {
                        if (vechilemodalArrayList != null && i < vechilemodalArrayList.size()) {
                            vechilemodalArrayList.get(i).setCabAvaliabletime("");
                            vechilemodalArrayList.get(i).setCabAvaliabletimevalue(-1l);
                        }
                    }

                }

                updateCabAvaliableTimeUi();

                return;
            }
        }

        // Fallback when the matrix has no usable row. The per-cab value is looked up by vehicle id
        // in mapHandler's map. A value of 10000 or more means not available; anything else is
        // multiplied by 60 and rounded, so 0.25 gives the text "15mins" and the stored value 900,
        // which setEstimateTimeAndFare divides back into 15 minutes.
        Map<String, String> avilabletimes = mapHandler.getDriversMinAvailableTimes();
        for (VechileModalFull.Vechilemodal vechilemodal : vechilemodalArrayList) {
            double dur = Double.parseDouble(avilabletimes.get(vechilemodal.getId()));
            if (dur >= 10000) {
                vechilemodal.setCabAvaliabletime("");
                vechilemodal.setCabAvaliabletimevalue(-1l);
            } else {
                dur = dur * 60;
                vechilemodal.setCabAvaliabletime(Math.round(dur) + "mins");
                vechilemodal.setCabAvaliabletimevalue(Math.round(dur) * 60);
            }
        }
        updateCabAvaliableTimeUi();

    }


    /**
     * Refreshes this panel's labels and, if open, the cab-type detail dialog held by mapHandler.
     */
    public void updateCabAvaliableTimeUi() {

        if (mActivity == null || mapHandler == null ) {
            return;
        }
        setEstimateTimeAndFare();
        CabTypeDetailDialogNew cabTypeDetailDialogNew = mapHandler.getCabTypeDetailDialogNew();
        if(cabTypeDetailDialogNew!=null){
            cabTypeDetailDialogNew.updateCabData();
        }
    }

    /**
     * Does nothing until the handler exists and a cab is selected. Seating capacity is compared as
     * text with the text_zero and text_one strings: zero shows not available, one shows the
     * singular passenger label, and any other value shows a range from text_one up to the
     * capacity.
     */
    public void setEstimateTimeAndFare() {
        if (mActivity == null || mapHandler == null || cabtypeHandler==null ||  cabtypeHandler.getCabTypeAdapter() == null || cabtypeHandler.getSelectedCab() == null) {
            return;
        }

        VechileModalFull.Vechilemodal vechilemodal = cabtypeHandler.getSelectedCab();

        cabtypeHandler.getCabTypeAdapter().notifyDataSetChanged();

        if (Utils.checkValidString(vechilemodal.getSeating_capacity())) {
            if (vechilemodal.getSeating_capacity().equals(mActivity.getString(R.string.text_zero)))
                capacity.setText(R.string.text_not_avaliable);
            else if (vechilemodal.getSeating_capacity().equals(mActivity.getString(R.string.text_one))) {
                capacity.setText(vechilemodal.getSeating_capacity() + " " + mActivity.getString(R.string.text_passenger));
            } else {
                capacity.setText(mActivity.getString(R.string.text_one) + "-" + vechilemodal.getSeating_capacity() + " " + mActivity.getString(R.string.text_passengers));
            }
        } else {
            capacity.setText(R.string.text_not_avaliable);
        }


        // check time
        if (vechilemodal.getCabAvaliabletimevalue() >= 0) {
            // The stored value is divided by 60 and rounded. For example, 150 gives 2.5, which
            // rounds to 3 and uses the plural label; 20 gives 0.33, which rounds to 0 and is
            // raised to 1, using the singular label. A negative value shows not available.
            int min = Math.round(((float) vechilemodal.getCabAvaliabletimevalue()) / 60);
            if (min == 0)
                min = 1;
            if (min <= 1) {
                pickup_time.setText(String.valueOf(min) + " " + mActivity.getString(R.string.text_minute));
            } else {
                pickup_time.setText(String.valueOf(min) + " " + mActivity.getString(R.string.text_minutes));
            }
        } else {
            pickup_time.setText(R.string.text_not_avaliable);
        }

        // With an empty drop label the method stops here, and the fare label keeps whatever text
        // it had.
        if (mapHandler.getAddressChooserFrag().tv_dropaddress != null && mapHandler.getAddressChooserFrag().tv_dropaddress.getText().equals("")) {
            return;
        }
        // fare estimate

        CheckFareModalRest.CheckFareData fareData = mapHandler.getCheckFareData();
        // The estimate is shown only when a non-empty total fare exists; it is formatted with
        // Utils and given a currency symbol.
        if (fareData == null || fareData.getTotal_fare() == null || fareData.equals("") || fareData.getTotal_fare().isEmpty()) {
            estimate.setText(R.string.text_not_avaliable);
        } else {
            estimate.setText(Utils.addCurruncySymbol(mActivity, Utils.getValidDecimalFormat(fareData.getTotal_fare())));
        }

    }


    @Override
    public void onResume() {

        super.onResume();
        // Asks for nearby drivers on every resume. A fare estimate is requested only when a drop
        // marker is on the map; otherwise the fare label shows not available.
        mapHandler.callNearestDrivers();
        if (mapHandler.getDropMarker() != null) {
            callGetFareEstimate();
        } else {
            estimate.setText(R.string.text_not_avaliable);
        }
        if (mapHandler.getAddressChooserFrag().tv_dropaddress != null && mapHandler.getAddressChooserFrag().tv_dropaddress.getText().equals("")) {
            // With an empty drop label, the fare label is set to not available again after 250 ms.
            mFareDetailClearHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    estimate.setText(R.string.text_not_avaliable);
                }
            }, 250);
            return;
        }


    }


    /**
     * Wraps the adapter. Selecting a cab stores its id in mapHandler, redraws the drivers, asks
     * for a new fare and refreshes the labels, in that order.
     */
    class CabtypeHandler {

        CabTypeAdapter cabTypeAdapter = new CabTypeAdapter(mapHandler, vechilemodalArrayList, new CabTypeAdapter.CabTypeSelectedListner() {
            @Override
            public void onCabTypeSelected(VechileModalFull.Vechilemodal cabtype) {

                if (mapHandler != null) {
                    mapHandler.setCurrentSelectedCabTypeId(cabtype.getId());
                    mapHandler.setupDriverOnMap();
                    callGetFareEstimate();
                    setEstimateTimeAndFare();
                }

            }
        });


        public CabTypeAdapter getCabTypeAdapter() {
            return cabTypeAdapter;
        }

        public void setupView() {


            if (cabTypeAdapter != null) {
                cabTypeAdapter.notifyDataSetChanged();
                // Cab images are reloaded after every data change.
                mapHandler.loadCabTypeImages();
            }
        }

        public void setSelectedCabTypeBaseOnId(String id) {
            if (cabTypeAdapter != null)
                cabTypeAdapter.setSelectedCabTypeBaseOnId(id);
        }

        /**
         * Relies on the adapter built with this handler; it returns whatever the adapter reports
         * as selected, which may be null.
         */
        public VechileModalFull.Vechilemodal getSelectedCab() {
            return cabTypeAdapter.getSelectedcabType();
        }
    }


    public void setMapHandler(MapHandler mapHandler) {
        this.mapHandler = mapHandler;
    }


    /**
     * Skipped when the drop label is empty. Builds an immediate, non-scheduled fare request that,
     * unlike callBookRide, includes the pickup UTC offset and adds stops only when isStopsAdded is
     * true. When the time is not peak, the request is saved as JSON under "FARE_MODEL" and on the
     * button tag before it is sent; during peak hours the dialog handles sending and "FARE_MODEL"
     * is not updated.
     */
    public void callGetFareEstimate() {
        if (mapHandler != null) {
            if (mapHandler.getAddressChooserFrag().tv_dropaddress != null && mapHandler.getAddressChooserFrag().tv_dropaddress.getText().equals("")) {
                return;
            }
            AddressChooser_Frag addressChooser_frag = mapHandler.getAddressChooserFrag();
            pickupModal = addressChooser_frag.getPickup();
            dropModal = addressChooser_frag.getdrop();
            CheckFareModal modal = new CheckFareModal();
            tmpCheckFareModal = new CheckFareModal();
            modal.setBookingdate(Calendar.getInstance());
            modal.setIsscheduled(false);
            if (pickupModal != null) {
                modal.setPickupaddress(pickupModal.getFulladdress());
                modal.setLatitude_from(pickupModal.getLatitude() + "");
                modal.setLongitude_from(pickupModal.getLongitude() + "");
                modal.setState_code(pickupModal.getState());
                modal.setState_name(pickupModal.getStateFull());
                modal.setCountry_code(pickupModal.getCountry());
                modal.setUtc_offset(pickupModal.getUtc_offset());
            }
            if (dropModal != null) {
                modal.setBooking_type("F");
                modal.setDropaddress(dropModal.getFulladdress());
                modal.setLatitude_to(dropModal.getLatitude() + "");
                modal.setLongitude_to(dropModal.getLongitude() + "");
            }
            if (cabtypeHandler.getSelectedCab() != null) {
                modal.setCab_type(cabtypeHandler.getSelectedCab().getId());

            }

            if (mapHandler.getStopsList() != null && mapHandler.isStopsAdded()) {
                modal.setStops(mapHandler.getStopsList().getWayPoints());
            }
            else{
                modal.setStops(null);
            }


            if(!checkPeakFare(Calendar.getInstance(),modal)) {
                AppPrefs.setStringKeyvaluePrefs(mActivity, "FARE_MODEL", new Gson().toJson(modal));
                bookridebtn.setTag(modal);
                restClient.showProgDialog("Wait...");
                restClient.checkFare(modal);
            }
        }
    }

    /**
     * Returns the total fare cached in mapHandler and does not read its parameters. With no cached
     * fare it starts callGetFareEstimate and returns an empty string at once; the fare arrives
     * later through the id-11 reply.
     */
    private String getEstimateFare(VechileModalFull.Vechilemodal cabtype, double mileage, double duration) {
        if (mapHandler.getCheckFareData() != null) {


            return mapHandler.getCheckFareData().getTotal_fare();
        } else {
            callGetFareEstimate();
            return "";
        }
    }
}
