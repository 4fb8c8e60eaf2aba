/*
 * Runs the main map screen of a ride-booking flow: it owns the GoogleMap markers (own position,
 * pickup, drop, up to three stops, nearby drivers and the assigned driver) and swaps the top and
 * bottom fragments through MainActivityInterface as the rider moves between choosing addresses,
 * waiting for a driver and riding. Which top fragment appears is decided each time from shared
 * state: stopSelectionPosition first, then the pinging flag held by PingingFrag, then isInTrip.
 * REST results arrive in onSuccessResponse, onFailResponse and onRestError, keyed by method
 * number, and feed back into markers, fares, preferences and the local booking database. A booking
 * that no driver accepts is re-sent from values stored in preferences until total_attempts is
 * reached, after which the no-drivers dialog offers a fresh round. The nested
 * LocationChangeOnMapHandler runs a pick-on-map mode in which camera idle events become the chosen
 * address, and each programmatic camera move pauses that for 1600 ms.
 */
package com.renbevo.muve.utilities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fensavan.pusher.PusherHandler;
import com.torveNex.CustomMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.permissions.PermissionHelperNew;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.activities.contract.MainActivityInterface;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.bookings.newbooking.AddressChooser_Frag;
import com.renbevo.muve.bookings.newbooking.Cabtype;
import com.renbevo.muve.bookings.newbooking.PingingBottomFrag;
import com.renbevo.muve.bookings.newbooking.PingingFrag;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.SetupHomeWork;
import com.renbevo.muve.bookings.runningbooking.Driver_Frag;
import com.renbevo.muve.bookings.trackings.Driver_Frag_Tracking;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.dialogs.AddCardConfirmDialog;
import com.renbevo.muve.dialogs.CabTypeDetailDialogNew;
import com.renbevo.muve.dialogs.NoDriversFoundDialog;
import com.renbevo.muve.dialogs.PendingPaymentBookingDialog;
import com.renbevo.muve.fragments.DriverArrivalDetailFragment;
import com.renbevo.muve.fragments.StopsChooseer;
import com.renbevo.muve.fragments.StopsChooser_TopBar;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.DistanceMatrixModal;
import com.renbevo.muve.modals.MapDriverMainmodal;
import com.renbevo.muve.modals.MapDrivermodalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.PendingPaymentsResponse;
import com.renbevo.muve.modals.RideSkipModelRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.modals.SimpleResponse;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.PaymentInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the map fragment listener, the REST callback target and the add-card dialog listener
 * at once, so events from all three land on the same fields below.
 */
public class MapHandler implements CustomMapFragment.CustomMapFragmentListner, ApiHitListener, AddCardConfirmDialog.AddCardConfirmListener {

    /**
     * mapType picks what showLayout rebuilds: BOOKING_MAP shows the address chooser and cab types,
     * while DRIVER_MAP reopens the booking kept in mapBookingid; showLayout compares mapType with
     * the literal 1, so BOOKING_MAP must keep that value.
     */
    public static final int BOOKING_MAP = 1;
    public static final int DRIVER_MAP = 2;
    private int mapType = BOOKING_MAP;
    /**
     * Booking currently shown on the driver map; an empty value or "0" counts as no booking when
     * distance results decide whether to refresh the fare, and it is the key for database lookups
     * in setDriverArrivalText and updatePickupDropPointLocation.
     */
    private String mapBookingid = "";
    /**
     * Raw string from the activity; mapLoaded opens tracking for the text after its first '=' when
     * that text is non-empty.
     */
    private String trackingdata = "";
    private static final double EARTH_CIRCUMFERENCE_METERS = 40_074_000;
    private static Map<String, Bitmap> pixelRadiiBitmap = new HashMap<>();

    private LocationChangeOnMapHandler locationChangeOnMapHandler;
    /**
     * Vehicle type id mapped to that type and its nearby drivers, rebuilt from scratch by each
     * driver-list response; setupDriverOnMap reads only the entry for currentSelectedCabTypeId.
     */
    private HashMap<String, MapDrivermodalRest.MapVehicleType> mapVehicleTypeWithDrivers = new HashMap<>();
    /**
     * Drivers whose car markers are on the map for the selected type; setupDriverOnMap diffs each
     * new list against this one with removeAll, so matching relies on MapDrivermodal equality.
     */
    private ArrayList<MapDrivermodalRest.MapDrivermodal> mapDrivermodalArrayList = new ArrayList<>();
    /**
     * Driver id mapped to {Marker, MapDriverMainmodal}; index 0 must stay the Marker because
     * removal casts it, and every key has a channel subscription that clearMap and
     * setupDriverOnMap undo.
     */
    private HashMap<String, Object[]> mapMarkersHashmap = new HashMap<>();
    /**
     * Empty until addDriveronMap picks the first vehicle type that has drivers, or the first type
     * of all when none has; once set it is kept across later responses.
     */
    private String currentSelectedCabTypeId = "";

    /**
     * In-memory cache of cab type images keyed by bare file name, filled asynchronously by
     * loadSingleCabTypeImage and read by getCabTypeImage.
     */
    private HashMap<String, Bitmap> cabTypesBitmaps = new HashMap<>();
    private int enterfromtop, exittotop, enterfrombottom, exittobottom;
    /**
     * False during the 1600 ms after a programmatic camera move, so the idle event that move
     * causes does not overwrite an address the user already chose; CameraIdealHandler sets it back
     * to true.
     */
    private boolean callCameraIdeal = true;

    private RelativeLayout frag_group;
    private FrameLayout frag_container_bottom, frag_map, frag_container_top, frag_container_full;
    private GroundOverlay myMarkerOverLay;
    private FragmentManager fm;
    private MainActivity mActivity;
    private CustomMapFragment customMapFragment;
    private AddressChooser_Frag addressChooserFrag;
    private StopsChooser_TopBar stopsChooser_topBar;
    private Cabtype cabtype;
    private PingingFrag pingingFrag;
    private DriverArrivalDetailFragment driverArrivalDetailFragment;
    GoogleMap googleMap;
    /**
     * These markers are nulled whenever clearMap wipes the map, so every method creates a marker
     * when its field is null and otherwise moves and shows the existing one.
     */
    private Marker pickupMarker, dropMarker;
    private Marker stop1Marker, stop2Marker, stop3Marker;
    private Marker myMarker;
    private Marker currentDriverMarker;
    private RestClient restClient;
    private File cabTypesDir;
    private MapRouteHandler mapRouteHandler;
    private boolean pickupLocationChanged = false;
    /**
     * Number of booking requests sent for the current ride; sendRequestToAnotherDriver sends
     * another only while this is below the booking's total_attempts.
     */
    public int numberOfTries = 1;
    /**
     * Latest booking returned by a successful cab-book response; retries, cancel or skip, the
     * last-attempt flag and the pinging markers all read it.
     */
    private CabbookModalRest.CabbookModal cabbookModal = null;

    /**
     * getWayPoints and updatePickupDropPointLocation use stopsList only while this flag is true,
     * so setting the list alone draws no stops.
     */
    private boolean isStopsAdded = false;
    private StopsAddressListModel stopsList;
    private boolean mHasActiveCards = false;

    /**
     * Together with the pinging flag, decides whether the top container shows the driver arrival
     * fragment.
     */
    private boolean isInTrip = false;

    private LeftmenuHandler leftmenuHandler;

    private boolean rideAccepted = false;
    /**
     * Copied from each driver-list response in addDriveronMap.
     */
    private boolean FixedFareEnabled = false;
    /**
     * Last camera idle location, recorded even while idle handling is paused.
     */
    private Location cameraIdlePosition;
    /**
     * Reset to null before each distance request and set only by a distance response that passes
     * its checks, so null means no usable estimate yet.
     */
    private DistanceMatrixModal estimateFareModal;

    public LocationChangeOnMapHandler getLocationChangeOnMapHandler() {
        return locationChangeOnMapHandler;
    }

    private CheckFareModalRest.CheckFareData checkFareData;
    private MyApplication myApplication;


    /**
     * Static, so it is shared by every MapHandler; it is sent with each re-sent cab booking.
     */
    private static String IP = "";
    /**
     * Vehicle id mapped to the smallest driver duration in minutes as text; replaced by a new map
     * on every driver-list response, and a type whose drivers carry no duration gets "10000.0".
     */
    private Map<String, String> driversMinAvailableTimes;
    private CabTypeDetailDialogNew cabTypeDetailDialogNew;
    private ImageView iv_menubtn;
    private ImageView iv_menubackbtn;
    /**
     * Static display metrics taken from system resources in the constructor and used when creating
     * the marker and accuracy bitmaps.
     */
    private static DisplayMetrics displayMatix;

    private PendingPaymentBookingDialog pendingPaymentBookingDialog;

    private PaymentInfo mPaymentInfo;

    public CabTypeDetailDialogNew getCabTypeDetailDialogNew() {
        return cabTypeDetailDialogNew;
    }

    public DistanceMatrixModal getEstimateFareModal() {
        return estimateFareModal;
    }

    public String getCurrentSelectedCabTypeId() {
        return currentSelectedCabTypeId;
    }

    public void setCurrentSelectedCabTypeId(String currentSelectedCabTypeId) {
        this.currentSelectedCabTypeId = currentSelectedCabTypeId;
    }

    public HashMap<String, Object[]> getMapMarkersHashmap() {
        return mapMarkersHashmap;
    }

    public void setMapType(int showMapType) {
        mapType = showMapType;
    }

    public AddressChooser_Frag getAddressChooserFrag() {
        return addressChooserFrag;
    }

    public Cabtype getCabtype() {
        return cabtype;
    }

    public CustomMapFragment getCustomMapFragment() {
        return customMapFragment;
    }

    public Marker getCurrentDriverMarker() {
        return currentDriverMarker;
    }

    /**
     * Creates the cab type image folder under the app data directory if needed, wires the REST
     * client and availability helper to this object, builds the map UI, then asks for the
     * corporate self-booking status. setupMap does not use mMainActivityInterface, which is
     * assigned only afterwards; any later change that makes setupMap use it must move that
     * assignment earlier.
     */
    public MapHandler(MainActivity mainActivity, String trackingdata, MainActivityInterface mainActivityInterface) {
        this.mActivity = mainActivity;
        displayMatix = Resources.getSystem().getDisplayMetrics();
        cabTypesDir = new File(mainActivity.getApplicationInfo().dataDir, "/cabTypes/");
        // The folder is created when absent or when a plain file holds its name.
        if (!cabTypesDir.exists() || !cabTypesDir.isDirectory()) {
            cabTypesDir.mkdirs();
        }
        this.trackingdata = trackingdata;
        myApplication = (MyApplication) mainActivity.getApplication();
        leftmenuHandler = mainActivity.getLeftmenuHandler();

        fm = mainActivity.getSupportFragmentManager();
        enterfromtop = R.anim.enterfromtop;
        exittotop = R.anim.exittotop;
        enterfrombottom = R.anim.enterfrombottom;
        exittobottom = R.anim.exittobottom;

        restClient = new RestClient(mActivity, this);
        cabAvaliableTimeHandler = new CabAvaliableTimeHandler(mActivity, this);
        setupMap();
        iv_menubtn = (ImageView) mActivity.findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) mActivity.findViewById(R.id.iv_menubackbtn);
        mPaymentInfo = new PaymentInfo();
        mCameraIdealHandler = new CameraIdealHandler(new WeakReference<>(this));
        mMainActivityInterface = mainActivityInterface;
        getCorporateSelfBookingStatus();
    }

    // Re-enables camera idle handling once the delayed message arrives.
    private static class CameraIdealHandler extends Handler {
        /**
         * A weak reference, so a pending delayed message does not keep this MapHandler and its
         * activity reachable.
         */
        WeakReference<MapHandler> mapHandlerReference;

        public CameraIdealHandler(WeakReference<MapHandler> weakReference) {
            super();
            mapHandlerReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MapHandler mapHandler = mapHandlerReference.get();
            if (mapHandler != null) {
                mapHandler.callCameraIdeal = true;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs MapHandler and handles message 1 there.
     */
    private Handler mCameraIdealHandler;

    /**
     * The response flows through onSuccessResponse branch 78, which stores the corporate_booking
     * preference.
     */
    public void getCorporateSelfBookingStatus() {
        restClient.getCorporateSelfBookingStatus();
    }

    private void displayAddCardConfirmDialog() {
        new AddCardConfirmDialog(mActivity, this).show();
    }

    public static String getIP() {
        return IP;
    }

    public static void setIP(String IP) {
        MapHandler.IP = IP;
    }

    class ViewDriveronMapHandler {
        List<MapDrivermodalRest.MapVehicleType> list = new ArrayList<>();
    }

    /**
     * Looks up the layout containers, shows the map group and hides the full-screen container,
     * creates new top and bottom fragments and attaches the map fragment. The fragments are only
     * created here; mapLoaded adds them once the map is ready.
     */
    public void setupMap() {
        // LocationChangeOnMapHandler looks up its views in field initialisers, so it must be
        // created after the activity's layout is in place.
        locationChangeOnMapHandler = new LocationChangeOnMapHandler();
        frag_group = (RelativeLayout) mActivity.findViewById(R.id.frag_group);
        frag_container_bottom = (FrameLayout) mActivity.findViewById(R.id.frag_container_bottom);
        frag_map = (FrameLayout) mActivity.findViewById(R.id.frag_map);

        frag_container_top = (FrameLayout) mActivity.findViewById(R.id.frag_container_top);
        frag_container_full = (FrameLayout) mActivity.findViewById(R.id.frag_container_full);

        frag_group.setVisibility(View.VISIBLE);
        frag_map.setVisibility(View.VISIBLE);

        frag_container_full.setVisibility(View.GONE);

        customMapFragment = new CustomMapFragment();
        customMapFragment.setCustomMapFragmentListner(this);
        customMapFragment.setContext(mActivity);

        addressChooserFrag = new AddressChooser_Frag();
        cabtype = new Cabtype();
        pingingFrag = new PingingFrag();
        driverArrivalDetailFragment = new DriverArrivalDetailFragment();

        addMapFragment();
    }

    public CabbookModalRest.CabbookModal getBookingData() {
        return cabbookModal;
    }

    /**
     * Does not book directly: it fetches running bookings again, and branch 27 calls
     * sendRequestToAnotherDriver when that list comes back empty while pinging. An empty id only
     * shows a toast.
     */
    public void retryForAnotherDriver(String bookingId) {
        if (!bookingId.isEmpty() && mActivity != null) {
            // Without stored user details there is no language for the request, so nothing is
            // sent.
            Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(mActivity);
            if (userDetail == null) {
                return;
            }
            restClient.getRunningBooking(userDetail.getLanguage());
        } else {
            Toast.makeText(mActivity, "empty Booking id", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing unless pinging. While numberOfTries is below total_attempts it rebuilds the
     * cab-book request from JSON kept in preferences and sends it with the booking's previous
     * driver ids; otherwise it cancels the request, restores the booking screen and shows the
     * no-drivers dialog. Example: total_attempts 3 and numberOfTries 1 sends a request and makes
     * tries 2, the next call makes 3, and the call after that takes the else branch.
     */
    public void sendRequestToAnotherDriver() {
        if (!pingingFrag.isPinging()) return;
        if (cabbookModal != null) {
            if (numberOfTries < cabbookModal.getTotal_attempts()) {
                // The local record of the old booking is deleted first; a successful response
                // inserts the new booking.
                myApplication.getDatabaseHandler().deleteBooking(cabbookModal.getBooking_id());
                Gson gson = new Gson();
                String str = AppPrefs.getStringKeyvaluePrefs(mActivity, "CHECK_FARE_DATA");
                // Overwrites the checkFareData field, so getCheckFareData returns this stored copy
                // when the new booking is inserted.
                checkFareData = gson.fromJson(str, CheckFareModalRest.CheckFareData.class);
                Gson gson2 = new Gson();
                String str2 = AppPrefs.getStringKeyvaluePrefs(mActivity.getApplicationContext(), "CHECK_FARE_MODEL");
                CheckFareModal checkFareModal = gson2.fromJson(str2, CheckFareModal.class);
                Gson gson3 = new Gson();
                String str3 = AppPrefs.getStringKeyvaluePrefs(mActivity.getApplicationContext(), "USER_DETAILS");
                Ridermodal.UserDetail userDetail = gson3.fromJson(str3, Ridermodal.UserDetail.class);
                Gson gson4 = new Gson();
                String str4 = AppPrefs.getStringKeyvaluePrefs(mActivity.getApplicationContext(), "PAYMENT_METHOD");
                CreditCardModal creditCardModal = gson4.fromJson(str4, CreditCardModal.class);
                // Falls back to a zero deposit when no hold amount is stored
                boolean hasHoldAmount = AppPrefs.getStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT") != null && !AppPrefs.getStringKeyvaluePrefs(mActivity.getApplicationContext(), "HOLD_AMOUNT").isEmpty();
                String depositAmount = hasHoldAmount ? AppPrefs.getStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT") : "0";
                // The re-sent request always carries language id "1".
                checkFareModal.setLanguage_id("1");
                // parseDouble throws NumberFormatException when the stored hold amount is not a
                // number; "0" is used only when the preference is null or empty.
                restClient.cabBook(checkFareData, checkFareModal, userDetail, creditCardModal, Double.parseDouble(depositAmount), cabbookModal.getPrevious_driver_ids(), IP, "");
                numberOfTries++;
            } else {
                // Out of attempts: the pending request is cancelled (skip false), then the default
                // booking screen is rebuilt with a new Cabtype fragment.
                cancelSkipOngoingRideRequest(false);
                setPinging(false);
                hidebottomFragment();
                showTopFragment();
                leftmenuHandler.setDrawerLocked(false);
                cabtype = new Cabtype();
                showbottomFragment(cabtype);
                new NoDriversFoundDialog(mActivity, new NoDriversFoundDialog.NoDriversFoundListner() {
                    @Override
                    public void onClickTryAgain(Dialog dialog, View view) {
                        dialog.dismiss();
                        setPinging(true);
                        hideTopFragment();
                        // Resetting the count to 0 and clearing the previous driver ids gives a
                        // full new round; with total_attempts 3, tries 0, 1 and 2 each send a
                        // request.
                        numberOfTries = 0;
                        cabbookModal.setPrevious_driver_ids("");
                        sendRequestToAnotherDriver();
                    }

                    @Override
                    public void onClickCall(Dialog dialog, View view) {
                        dialog.dismiss();
                        makeCall("0115550100");
                    }

                    @Override
                    public void onClickCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else {
            setPinging(false);
        }

    }

    /**
     * Turns pinging off, so sendRequestToAnotherDriver returns at once; numberOfTries 999 also
     * makes it go straight to the out-of-attempts branch for any total below 999 if pinging is
     * switched back on without resetting the count.
     */
    public void stopPinging() {
        numberOfTries = 999;
        setPinging(false);
        hidebottomFragment();
        showTopFragment();
        leftmenuHandler.setDrawerLocked(false);
        cabtype = new Cabtype();
        showbottomFragment(cabtype);
    }

    /**
     * skip false asks for a cancel and true for a skip; branch 67 handles the reply and retries
     * with another driver only when the server reports a skip. With no booking yet, only an error
     * dialog is shown.
     */
    public void cancelSkipOngoingRideRequest(boolean skip) {
        if (cabbookModal != null){
            restClient.showProgDialog("Wait...");
            restClient.cancelRideRequest(cabbookModal, 1, skip);
        } else {
            restClient.showErrorDialog("Please try again.");
        }
    }

    public void removeFragment(Fragment fragmentToRemove) {
        if (fragmentToRemove != null) {
            mMainActivityInterface.removeFragment(fragmentToRemove);
        }
    }

    /**
     * Removes the top fragment that matches the current state, in the order showTopFragment uses:
     * pinging first (its timer is stopped before removal), then in-trip (which also clears both
     * flags), else the address chooser.
     */
    public void hideTopFragment() {
        if (pingingFrag.isPinging() && pingingFrag != null) {
            pingingFrag.stopTimer();
            mMainActivityInterface.removeFragment(pingingFrag);
        }
        else {
            if (isInTrip()) {
                setPinging(false);
                setInTrip(false);
                mMainActivityInterface.removeFragment(driverArrivalDetailFragment);
            }
            else {
                mMainActivityInterface.removeFragment(addressChooserFrag);
            }
        }
    }

    public void removeDriverArrivalTextFragment() {
        mMainActivityInterface.removeFragment(driverArrivalDetailFragment);
    }

    /**
     * Always replaces addressChooserFrag with a new instance and recreates the pinging and arrival
     * fragments only if they are null. With stopSelectionPosition 0 it shows pinging, then
     * in-trip, then the address chooser; any other position shows a new StopsChooser_TopBar and
     * nulls addressChooserFrag, which is how onCameraIdealOnPosition sends idle locations to the
     * stop bar.
     */
    public void showTopFragment() {
        mMainActivityInterface.showTopFragment();
        addressChooserFrag = new AddressChooser_Frag();
        if (pingingFrag == null) {
            pingingFrag = new PingingFrag();
            // A newly made PingingFrag gets setData before any use.
            pingingFrag.setData();
        }
        if (driverArrivalDetailFragment == null){
            driverArrivalDetailFragment = new DriverArrivalDetailFragment();
        }

        if (stopSelectionPosition == 0) {
            if (pingingFrag.isPinging()) {
                mMainActivityInterface.addTopFragment(pingingFrag);
            } else if (isInTrip()) {
                mMainActivityInterface.addTopFragment(driverArrivalDetailFragment);
            } else {
                stopsChooser_topBar = null;
                mMainActivityInterface.addTopFragment(addressChooserFrag);
            }
        } else {
            stopsChooser_topBar = new StopsChooser_TopBar();
            addressChooserFrag = null;
            mMainActivityInterface.addTopFragment(stopsChooser_topBar);
        }
    }

    /**
     * Removes the cabtype instance by reference, so callers that install a new Cabtype must call
     * this before reassigning the field or the old fragment can no longer be removed here.
     */
    public void hidebottomFragment() {
        mMainActivityInterface.removeFragment(cabtype);
        mMainActivityInterface.hideBottomFragment();
    }

    /**
     * The container is shown before the fragment is added to it.
     */
    public void showbottomFragment(Fragment fragment) {
        mMainActivityInterface.showBottomFragment();
        mMainActivityInterface.addBottomFragment(fragment);
    }

    /**
     * Returns true when it handled the back press. With the top container hidden and an empty back
     * stack it rebuilds the booking screen; otherwise it cancels an active on-map pick, then
     * closes a visible cab type detail dialog, and returns false to let the activity handle back.
     */
    public boolean onBackPress() {
        if (frag_container_top.getVisibility() == View.GONE) {
            if (mActivity.getmFragmentManager().getBackStackEntryCount() == 0) {
                mapType = BOOKING_MAP;
                showTopFragment();
                hidebottomFragment();
                cabtype = new Cabtype();
                showbottomFragment(cabtype);

                return true;
            } else {
               mapType = BOOKING_MAP;
            }
        }
        if (locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
            locationChangeOnMapHandler.cancelLocationChangeOnMap();
            return true;
        }
        if (getCabTypeDetailDialogNew() != null && getCabTypeDetailDialogNew().isVisible()) {
            getCabTypeDetailDialogNew().dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without location permission nothing is attached; replace swaps out any fragment already in
     * frag_map, so repeated calls leave a single map fragment.
     */
    public void addMapFragment() {
        if (!PermissionHelperNew.hasLocationPermission(mActivity)) {
            return;
        }
        Utils.printLog(this.getClass().getSimpleName() + " addMapFragment");
        FragmentManager fm = this.fm;

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frag_map, customMapFragment, customMapFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    public boolean checkMapvisible() {
        return (frag_group.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Switches from the map to the full-screen container; the visibility check makes a second call
     * do nothing instead of removing fragments again.
     */
    public void hideLayout() {
        if (frag_group.getVisibility() == View.VISIBLE) {
            hideTopFragment();
            hidebottomFragment();
            frag_group.setVisibility(View.GONE);
            frag_map.setVisibility(View.GONE);
            frag_container_full.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For BOOKING_MAP it rebuilds the booking UI, clears the activity stack and recentres on the
     * user. Otherwise a valid mapBookingid reopens the driver view, and with none it switches to
     * BOOKING_MAP and calls itself once more, which then takes the first branch.
     */
    public void showLayout() {
        if (frag_group.getVisibility() == View.GONE) {
            frag_group.setVisibility(View.VISIBLE);
            frag_map.setVisibility(View.VISIBLE);
        }
        frag_container_full.setVisibility(View.GONE);
        if (mapType == 1) {
            showTopFragment();
            cabtype = new Cabtype();
            showbottomFragment(cabtype);
            mActivity.clearStack(0);
            getCustomMapFragment().setZoomToCurrentLocationAndcallCameraUpdate2();
        } else {
           if (Utils.checkValidString(mapBookingid))
               showAfterConfirmBooking(mapBookingid);
           else{
               mapType = BOOKING_MAP;
               showLayout();

           }

        }
    }

    public void visibleMapScreen() {
        // Only refreshes the header of the cab type fragment if one exists.
        if (cabtype != null){
            cabtype.setHeader();
        }

    }

    /**
     * Switches to DRIVER_MAP for a confirmed booking: Driver_Frag goes in the bottom container,
     * and pinging is turned off and in-trip on before showTopFragment so that the arrival fragment
     * is shown at the top. Any exception is printed and swallowed, which can leave the screen
     * partly switched.
     */
    public void showAfterConfirmBooking(String bookingId) {
        try {

            this.mapBookingid = bookingId;

            if (frag_group.getVisibility() == View.GONE) {
                frag_group.setVisibility(View.VISIBLE);
                frag_map.setVisibility(View.VISIBLE);
            }
            frag_container_full.setVisibility(View.GONE);
            mapType = DRIVER_MAP;
            hidebottomFragment();

            Driver_Frag frag = new Driver_Frag();
            frag.setBookingId(bookingId);
            showbottomFragment(frag);

            setPinging(false);
            setInTrip(true);
            showTopFragment();
            mActivity.clearStack(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after a successful cab-book response and needs cabbookModal, whose total_attempts tells
     * PingingBottomFrag whether this is the last driver, e.g. try 3 of 3 gives true.
     * showTopFragment adds PingingFrag only if pinging was already switched on.
     */
    public void showAfterRequestSent() {
        if (frag_group.getVisibility() == View.GONE) {
            frag_group.setVisibility(View.VISIBLE);
            frag_map.setVisibility(View.VISIBLE);
        }
        frag_container_full.setVisibility(View.GONE);
        mapType = DRIVER_MAP;

        showTopFragment();
        hidebottomFragment();
        PingingBottomFrag frag = new PingingBottomFrag();
        frag.setLastDriver(numberOfTries == cabbookModal.getTotal_attempts());
        showbottomFragment(frag);
        addPingingDrivermarker(cabbookModal);
        leftmenuHandler.setDrawerLocked(true);
        mActivity.clearStack(0);
    }

    /**
     * Same switch as showAfterConfirmBooking but with Driver_Frag_Tracking in the bottom
     * container, and it leaves the activity stack as it is.
     */
    public void showTrackBooking(String bookingId) {
        this.mapBookingid = bookingId;
        if (frag_group.getVisibility() == View.GONE) {
            frag_group.setVisibility(View.VISIBLE);
            frag_map.setVisibility(View.VISIBLE);
        }
        frag_container_full.setVisibility(View.GONE);
        mapType = DRIVER_MAP;
        hidebottomFragment();

        Driver_Frag_Tracking frag = new Driver_Frag_Tracking();
        frag.setBookingId(bookingId);

        showbottomFragment(frag);

        setPinging(false);
        setInTrip(true);
        showTopFragment();
    }

    /**
     * Runs once the map fragment has its map. It keeps the GoogleMap, adds the top fragment that
     * fits the state and the cab type bottom fragment, then, when online, fetches running bookings
     * and pending payments. Without stored user details it returns before adding anything.
     * Tracking: "booking=123" has '=' at index 7, so showTrackBooking gets "123"; "=123" and "a="
     * are skipped.
     */
    @Override
    public void mapLoaded() {

        googleMap = customMapFragment.getGoogleMap();
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(mActivity);
        if (userDetail == null) {
            return;
        }

        if (pingingFrag.isPinging()) {
            mMainActivityInterface.addTopFragment(pingingFrag);
        } else if (isInTrip()) {
            mMainActivityInterface.addTopFragment(driverArrivalDetailFragment);
        } else {
            mMainActivityInterface.addTopFragment(addressChooserFrag);
        }
        mMainActivityInterface.addBottomFragment(cabtype);
        mActivity.showAdminAlert();
        if (restClient.getCd().isConnectingToInternet()) {
            restClient.getRunningBooking(userDetail.getLanguage());
            callPendingPayments(false);
        }
        if (Utils.checkValidString(trackingdata)) {
            int index = trackingdata.indexOf("=");
            if (index > 0 && index + 1 < trackingdata.length()) {
                showTrackBooking(trackingdata.substring(index + 1));
            }
        }

    }

    /**
     * Draws the user's position as a flat dot marker over a ground overlay whose width is twice
     * the reported accuracy, the circle's diameter: accuracy 25 m gives an overlay 50 m wide. Both
     * are created once and then moved; clearMap nulls both, so the next fix recreates them.
     * Overlay z 9 keeps it under the marker at z 10.
     */
    @Override
    public void CurrentLocationChange(Location current_location) {
        if (googleMap != null) {
            LatLng currentLatLng = new LatLng(current_location.getLatitude(), current_location.getLongitude());
            if (myMarker != null){
                myMarker.setPosition(currentLatLng);

                myMarkerOverLay.setPosition(currentLatLng);
                myMarkerOverLay.setDimensions(current_location.getAccuracy() * 2f);

            } else {
                GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
                groundOverlayOptions.position(currentLatLng, current_location.getAccuracy() * 2f);
                Bitmap bitmap = getAccuracyCircle();
                groundOverlayOptions.image(BitmapDescriptorFactory.fromBitmap(bitmap));
                groundOverlayOptions.anchor(0.5f, 0.5f);
                myMarkerOverLay = googleMap.addGroundOverlay(groundOverlayOptions);
                myMarkerOverLay.setZIndex(9);

                Bitmap myCustomMarker = getMyCustomMarker(current_location);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatLng);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(myCustomMarker));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.flat(true);
                myMarker = googleMap.addMarker(markerOptions);

                myMarker.setZIndex(10);
            }

        }

    }

    @Override
    public void onCameraChangeListener() {

    }

    /**
     * Always records the idle position but forwards it only when idle handling is not paused and
     * the pick layout is showing: home/work mode goes to a SetupHomeWork full-screen fragment,
     * otherwise to the address chooser if present, else to the stop top bar.
     */
    @Override
    public void onCameraIdealOnPosition(Location location) {
        setCameraIdlePosition(location);
        if (!callCameraIdeal) {
            return;
        }

        if (locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
            if (locationChangeOnMapHandler.isLocationChangeForHomeOrWork()) {
                Fragment fragment = mActivity.getFullFragment();
                if (fragment != null) {
                    if (fragment instanceof SetupHomeWork) {
                        ((SetupHomeWork) fragment).setAddressFromMap(location);
                    }
                }
            } else {
                if (getAddressChooserFrag() != null) {
                    getAddressChooserFrag().setLocationtopickup(location);
                } else if (stopsChooser_topBar != null) {
                    stopsChooser_topBar.setLocationtoStop(location);
                }

            }

        }

    }

    /**
     * Does nothing before the map is ready.
     */
    public void setMappadding(int left,int top,int right,int bottom){
        if (googleMap != null) {
            googleMap.setPadding(left,top,right,bottom);
        }
    }

    /**
     * Enters on-map picking for home/work: hides the route and the pickup and drop markers, which
     * resetMapData shows again when picking ends, and centres on the given place or the current
     * one. Idle handling is paused only for a given place, so with none the first idle event fills
     * the address from the current position.
     */
    public void needHomeWorkChangeOnMap(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        if (googleMap == null) {
            return;
        }
        LatLng homeWorkLocation;
        if (locationmodal != null) {
            homeWorkLocation = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
        }else {
            homeWorkLocation = getCustomMapFragment().getCurrentLatlng();
        }
        if (homeWorkLocation == null){
            return;
        }

        locationChangeOnMapHandler.enableLocationChangeOnMap(LocationChangeOnMapHandler.HOMEWORKEMPLOYEE);
        if (mapRouteHandler != null) {
            mapRouteHandler.setupPolyLineVisibility(false);
        }
        if (pickupMarker != null) {
            pickupMarker.setVisible(false);
        }
        if (getDropMarker() != null) {
            getDropMarker().setVisible(false);
        }

        customMapFragment.setMAPTYPE(2);
        if (locationmodal!=null) {
            disableCameraIdealListenerForSomeTime();
        }
        CameraUpdate currentLatlng = CameraUpdateFactory.newLatLngZoom(homeWorkLocation, customMapFragment.getMAP_ZOOM());
        googleMap.animateCamera(currentLatlng, CAMERA_UPDATE_DURATION, null);

    }

    /**
     * 1500 ms camera animations finish just inside the 1600 ms pause set by
     * disableCameraIdealListenerForSomeTime, so the idle event of such a move normally arrives
     * while handling is still off.
     */
    public static final int CAMERA_UPDATE_DURATION = 1500;

    /**
     * Enters on-map picking for the pickup; the route is removed, not just hidden. A given place
     * moves or creates the pickup marker there and pauses idle handling; with none the camera
     * centres on the device and the idle event proposes that spot as the pickup.
     */
    public void needPickupPointChangeOnMap(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        if (googleMap == null)
            return;

        LatLng currentLatlng;
        if (locationmodal != null) {
            currentLatlng = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
        } else {
            currentLatlng = getCustomMapFragment().getCurrentLatlng();
        }
        if (currentLatlng == null) {
            return;
        }
        locationChangeOnMapHandler.enableLocationChangeOnMap(LocationChangeOnMapHandler.PICKUP);
        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
        customMapFragment.setMAPTYPE(2);
        if (locationmodal != null) {
            if (pickupMarker != null) {
                pickupMarker.setPosition(currentLatlng);
                pickupMarker.setTitle(locationmodal.getFulladdress());
                pickupMarker.setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatlng);
                markerOptions.title(locationmodal.getFulladdress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address));
                pickupMarker = googleMap.addMarker(markerOptions);
            }
            disableCameraIdealListenerForSomeTime();
        }
        CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());

        googleMap.animateCamera(currentLatlng2, CAMERA_UPDATE_DURATION, null);

    }

    /**
     * Places the pickup marker at the chosen place, or at the device location titled "your
     * location" when null, in which case getCurrentLocation must return a location. Outside pick
     * mode it redraws the route and asks for a fare when a drop marker exists; without a drop it
     * clears checkFareData.
     */
    public void updatePickupPointLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal, boolean needAnimation) {
        if (googleMap != null) {
            customMapFragment.setMAPTYPE(2);
            LatLng currentLatlng;
            if (locationmodal == null) {
                Location location = getCustomMapFragment().getCurrentLocation();
                currentLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                currentLatlng = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
            }

            if (pickupMarker != null) {
                pickupMarker.setPosition(currentLatlng);
                if (locationmodal != null) {
                    pickupMarker.setTitle(locationmodal.getFulladdress());
                } else {
                    pickupMarker.setTitle("your location");
                }

                pickupMarker.setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatlng);
                if (locationmodal != null) {
                    markerOptions.title(locationmodal.getFulladdress());
                } else {
                    markerOptions.title("your location");
                }

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address));
                pickupMarker = googleMap.addMarker(markerOptions);
            }
            if (needAnimation) {
                CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
                googleMap.animateCamera(currentLatlng2);
            }
            if (!locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
                fetchRouteIfNeed();
                if (getDropMarker() != null) {
                    cabtype.callGetFareEstimate();

                } else {
                    checkFareData = null;
                }
            }
        }
    }

    /**
     * Removing message 1 before sending it restarts the pause, so two calls one second apart keep
     * idle handling off until 1.6 s after the second call.
     */
    public void disableCameraIdealListenerForSomeTime() {
        callCameraIdeal = false;
        mCameraIdealHandler.removeMessages(1);
        mCameraIdealHandler.sendEmptyMessageDelayed(1, 1600);
    }


    /**
     * The route is removed too, because fetchRouteIfNeed draws a route only when a drop marker
     * exists.
     */
    public void clearDropMarker() {
        if (getDropMarker() != null) {
            getDropMarker().remove();
            dropMarker = null;
        }
        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
    }

    public void clearPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
    }

    /**
     * Redraws only if a route handler exists, that is, a route was drawn before. The new route
     * takes its waypoints from stopsList, not from the markers, so a stop still present in
     * stopsList stays on the route.
     */
    public void clearStop1Marker() {
        if (stop1Marker != null) {
            stop1Marker.remove();
            stop1Marker = null;
        }
        if (mapRouteHandler != null) {
            fetchRouteIfNeed();
        }
    }

    public void clearStop2Marker() {
        if (stop2Marker != null) {
            stop2Marker.remove();
            stop2Marker = null;
        }
        if (mapRouteHandler != null) {
            fetchRouteIfNeed();
        }
    }

    public void clearStop3Marker() {
        if (stop3Marker != null) {
            stop3Marker.remove();
            stop3Marker = null;
        }
        if (mapRouteHandler != null) {
            fetchRouteIfNeed();
        }
    }

    /**
     * 0 means no stop is being edited; 1 to 3 are the stop slots and 4 the drop, as
     * doneLocationChangeOnMap's switch uses them. Any non-zero value makes showTopFragment show
     * the stops top bar.
     */
    int stopSelectionPosition = 0;

    /**
     * The position is stored and the top fragment rebuilt before the map check, so the stop bar
     * appears even when the map is not ready yet. A given place moves the drop marker, not a stop
     * marker, and pauses idle handling.
     */
    public void needStopPointChangeOnMap(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal, int position) {
        stopSelectionPosition = position;
            hideTopFragment();
            showTopFragment();
            hidebottomFragment();
        if (googleMap == null) {
            return;
        }
        LatLng currentLatlng;
        if (locationmodal != null) {
            currentLatlng = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
        } else {
            currentLatlng = getCustomMapFragment().getCurrentLatlng();
        }
        if (currentLatlng == null) {
            return;
        }
        locationChangeOnMapHandler.enableLocationChangeOnMap(LocationChangeOnMapHandler.STOP);
        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
        customMapFragment.setMAPTYPE(2);
        if (locationmodal != null) {
            if (getDropMarker() != null) {
                getDropMarker().setPosition(currentLatlng);
                getDropMarker().setTitle(locationmodal.getFulladdress());
                getDropMarker().setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatlng);
                markerOptions.title(locationmodal.getFulladdress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address));
                dropMarker = googleMap.addMarker(markerOptions);
            }

            disableCameraIdealListenerForSomeTime();
        }
        CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
        googleMap.animateCamera(currentLatlng2, CAMERA_UPDATE_DURATION, null);


    }

    /**
     * The bottom fragment is hidden even when the map is not ready and the method returns early.
     */
    public void needDropPointChangeOnMap(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        hidebottomFragment();
        if (googleMap == null)
            return;

        LatLng currentLatlng;
        if (locationmodal != null) {
            currentLatlng = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
        } else {
            currentLatlng = getCustomMapFragment().getCurrentLatlng();
        }
        if (currentLatlng == null) {
            return;
        }
        locationChangeOnMapHandler.enableLocationChangeOnMap(LocationChangeOnMapHandler.DROP);
        if (mapRouteHandler != null) {
            mapRouteHandler.removePreviousPolyLine();
        }
        customMapFragment.setMAPTYPE(2);
        if (locationmodal != null) {
            if (getDropMarker() != null) {
                getDropMarker().setPosition(currentLatlng);
                getDropMarker().setTitle(locationmodal.getFulladdress());
                getDropMarker().setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatlng);
                markerOptions.title(locationmodal.getFulladdress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address));
                dropMarker = googleMap.addMarker(markerOptions);
            }

            disableCameraIdealListenerForSomeTime();
        }
        CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
        googleMap.animateCamera(currentLatlng2, CAMERA_UPDATE_DURATION, null);



    }

    /**
     * locationmodal must be non-null. Unlike the pickup update, outside pick mode it always
     * redraws the route and asks for a fare.
     */
    public void updateDropPointLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal, boolean needAnimation) {

        if (googleMap != null) {
            LatLng currentLatlng = new LatLng(locationmodal.getLatitude(), locationmodal.getLongitude());
            if (getDropMarker() != null) {
                getDropMarker().setPosition(currentLatlng);
                getDropMarker().setTitle(locationmodal.getFulladdress());
                getDropMarker().setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatlng);
                markerOptions.title(locationmodal.getFulladdress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address));
                dropMarker = googleMap.addMarker(markerOptions);
            }

            if (needAnimation) {
                CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
                googleMap.animateCamera(currentLatlng2);
            }
            if (!locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
                fetchRouteIfNeed();
                cabtype.callGetFareEstimate();
            }
        }
    }

    /**
     * Syncs the map with both addresses: a null side clears its marker and the route. Stop markers
     * are rebuilt from stopsList each time, with latitude and longitude parsed from strings, so a
     * non-numeric value throws NumberFormatException.
     */
    public void updatePickupDropPointLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal pickUpLocation, LocationSeletionFragment.LocationmodalFull.Locationmodal dropLocation) {
        if (googleMap != null) {
            if (pickUpLocation != null) {
                LatLng currentLatlng = new LatLng(pickUpLocation.getLatitude(), pickUpLocation.getLongitude());
                if (pickupMarker != null) {
                    pickupMarker.setPosition(currentLatlng);
                    pickupMarker.setTitle(pickUpLocation.getFulladdress());
                    pickupMarker.setVisible(true);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(currentLatlng);
                    markerOptions.title(pickUpLocation.getFulladdress());
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address));
                    pickupMarker = googleMap.addMarker(markerOptions);
                }

            } else {
                clearPickupMarker();
            }
            if (dropLocation != null) {
                LatLng currentLatlng = new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude());
                if (getDropMarker() != null) {
                    getDropMarker().setPosition(currentLatlng);
                    getDropMarker().setTitle(dropLocation.getFulladdress());
                    getDropMarker().setVisible(true);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(currentLatlng);
                    markerOptions.title(dropLocation.getFulladdress());
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address));
                    dropMarker = googleMap.addMarker(markerOptions);
                }

            } else {
                clearDropMarker();
            }
            if (isStopsAdded && null != getStopsList()) {
                StopsAddressListModel stopsListTemp = getStopsList();
                if (stopsListTemp.getStop1() != null) {
                    LatLng currentLatlng = new LatLng(Double.parseDouble(stopsListTemp.getStop1().getLatitude()),
                            Double.parseDouble(stopsListTemp.getStop1().getLongitude()));
                    // The old stop marker is removed before adding the new one, so repeated
                    // updates leave one marker per slot.
                    if (null != stop1Marker) {
                        stop1Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(stopsListTemp.getStop1().getAddress())

                    ;
                    // The arrived check ignores case: only "NO" gets the active icon, and any
                    // other value gets the grey one.
                    if (stopsListTemp.getStop1().getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }

                    stop1Marker = googleMap.addMarker(markerOptions);
                }

                if (stopsListTemp.getStop2() != null) {
                    LatLng currentLatlng = new LatLng(Double.parseDouble(stopsListTemp.getStop2().getLatitude()),
                            Double.parseDouble(stopsListTemp.getStop2().getLongitude()));
                    if (null != stop2Marker) {
                        stop2Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(stopsListTemp.getStop2().getAddress())
                            ;
                    if (stopsListTemp.getStop2().getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }
                    stop2Marker = googleMap.addMarker(markerOptions);
                }
                if (stopsListTemp.getStop3() != null) {
                    LatLng currentLatlng = new LatLng(Double.parseDouble(stopsListTemp.getStop3().getLatitude()),
                            Double.parseDouble(stopsListTemp.getStop3().getLongitude()));
                    if (null != stop3Marker) {
                        stop3Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(stopsListTemp.getStop3().getAddress())
                            ;
                    if (stopsListTemp.getStop3().getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }
                    stop3Marker = googleMap.addMarker(markerOptions);
                }
            }
            // The camera moves only when exactly one end is given, and goes to that end; with both
            // ends the route drawing decides the view.
            LatLng currentLatlng = null;
            if (pickUpLocation == null || dropLocation == null) {
                if (pickUpLocation != null) {
                    currentLatlng = new LatLng(pickUpLocation.getLatitude(), pickUpLocation.getLongitude());
                }
                if (dropLocation != null) {
                    currentLatlng = new LatLng(dropLocation.getLatitude(), dropLocation.getLongitude());
                }
                if (currentLatlng != null) {
                    CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
                    googleMap.animateCamera(currentLatlng2);
                }
            }
            // Outside pick mode the route and fare are refreshed straight away.
            if (!locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
                fetchRouteIfNeed();
                cabtype.callGetFareEstimate();
            }
            // A fare is also requested when no stored booking matches mapBookingid or its trip
            // status is 0 or lower.
            NotificationModal.NotificationModalDetail notificationModalDetail = myApplication.getDatabaseHandler().getsingleBooking(mapBookingid);
            if (notificationModalDetail == null || notificationModalDetail.getTripStatus() <= 0) {
                cabtype.callGetFareEstimate();
            }
        }
    }

    /**
     * Undoes the hiding done when picking started: shows the route and markers, then fits the
     * route bounds with 20 px padding. Without route bounds it centres on the single marker
     * present, the drop winning over the pickup; with both markers and no bounds the camera stays
     * put.
     */
    public void resetMapData() {
        if (googleMap != null) {
            if (mapRouteHandler != null) {
                mapRouteHandler.setupPolyLineVisibility(true);
            }
            if (pickupMarker != null) {
                pickupMarker.setVisible(true);
            }
            if (getDropMarker() != null) {
                getDropMarker().setVisible(true);
            }


            if (mapRouteHandler != null && mapRouteHandler.getBound() != null) {
                LatLngBounds bounds = mapRouteHandler.getBound();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 20);
                googleMap.animateCamera(cameraUpdate, 100, null);
            } else if (pickupMarker == null || getDropMarker() == null) {
                LatLng currentLatlng = null;
                if (pickupMarker != null) {
                    currentLatlng = new LatLng(pickupMarker.getPosition().latitude, pickupMarker.getPosition().longitude);
                }
                if (getDropMarker() != null) {
                    currentLatlng = new LatLng(getDropMarker().getPosition().latitude, getDropMarker().getPosition().longitude);
                }
                if (currentLatlng != null) {
                    CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
                    googleMap.animateCamera(currentLatlng2, 100, null);
                }
            }


        }
    }

    /**
     * Routes from the pickup marker, or from the device location when there is none (which must
     * then be available), to the drop marker through the current waypoints; without a drop marker
     * nothing is drawn.
     */
    private void fetchRouteIfNeed() {
        LatLng start, end = null;
        if (pickupMarker == null) {
            Location location = getCustomMapFragment().getCurrentLocation();
            start = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            start = pickupMarker.getPosition();
        }
        if (getDropMarker() != null) {
            end = getDropMarker().getPosition();
            callFetchRoute(start, end, getWayPoints());
        }
    }

    /**
     * Nulls the estimate first so cabtype sees no estimate until a result arrives. With both
     * markers it requests distance data; otherwise it has cabtype refresh its time and fare with
     * no estimate.
     */
    private void callDistanceMatrixForEstimateFare() {
        estimateFareModal = null;
        if ((pickupMarker != null) && (getDropMarker() != null))
        {
            restClient.fetchDistanceMatrixOsmData(pickupMarker.getPosition(), getDropMarker().getPosition());
        } else {
            if (cabtype != null) {
                cabtype.setEstimateTimeAndFare();

            }

        }
    }


    /**
     * Needs both pickup and drop markers and a ready map; 50 px padding keeps both pins off the
     * edges.
     */
    public void setMapBound() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupMarker.getPosition()).include(getDropMarker().getPosition());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Does nothing without a known current location; it assumes the map is ready when one exists.
     */
    public void moveToCurrentLocation() {
        customMapFragment.setMAPTYPE(2);

        LatLng currentLatlng = customMapFragment.getCurrentLatlng();
        if (currentLatlng != null) {
            CameraUpdate currentLatlng2 = CameraUpdateFactory.newLatLngZoom(currentLatlng, customMapFragment.getMAP_ZOOM());
            googleMap.animateCamera(currentLatlng2);
        }

    }

    public void callPeakhourCharges(String countryName) {
        String countryCode = "LK";
        restClient.getPeakHOurCharges2(countryCode);
    }

    public void callCreditCards() {
        restClient.getMyCardList();
    }

    public void callPendingPayments(boolean isProgressbarEnabled) {
        // onSuccessResponse hides the progress dialog first thing, so it stays up only until the
        // response arrives.
        if (isProgressbarEnabled) {
            restClient.showProgDialog("Wait...");
        }
        restClient.getPendingPayments();
    }

    /**
     * Chooses where to look for drivers: during on-map picking the pickup held by the picker,
     * otherwise the address chooser's pickup, and the device location when that choice is null.
     * Example: picking active with no stored pickup uses the device location.
     */
    public void callNearestDrivers() {
        Utils.printLog("MapHandler callNearestDrivers call ");
        if (customMapFragment != null) {
            Utils.printLog("MapHandler customMapFragment != null");
            LatLng locationData =  customMapFragment.getCurrentLatlng();

            LatLng userLocation = locationData;
            if (addressChooserFrag != null) {
                Utils.printLog("MapHandler addressChooserFrag != null");
                LocationSeletionFragment.LocationmodalFull.Locationmodal locationLocationmodal = addressChooserFrag.getPickup();
                if (locationChangeOnMapHandler.isLocationChangeonMapEnable()) {
                    locationLocationmodal = locationChangeOnMapHandler.getPickupLocation();
                }
                if (locationLocationmodal != null) {
                    userLocation = new LatLng(locationLocationmodal.getLatitude(), locationLocationmodal.getLongitude());
                }
            }
            if (userLocation != null) {
                Utils.printLog("MapHandler currentLatlng=" + userLocation.toString());
                restClient.viewDrivers2(userLocation.latitude, userLocation.longitude);
            }
        }
    }

    /**
     * Hides any progress dialog, then ignores bodies that are not valid JSON, so no branch below
     * sees invalid JSON, and routes the rest by method number. The response is cast to String, so
     * any other type throws ClassCastException.
     */
    @Override
    public void onSuccessResponse(int methodnumber, Object response) {
        restClient.hideProgDialog();
        String resObj = (String) response;
        if (!Utils.checkValidJSON(resObj)) {
            return;
        }

        // The driver list goes to addDriveronMap, which rebuilds the per-type data and the car
        // markers.
        if (methodnumber == 44) {
            addDriveronMap(resObj);
        } else if (methodnumber == 48) {
            // mHasActiveCards changes only on a parsable, non-error card list; the activity-wide
            // checked flag is then set once while no active card is known.
            CreditCardResponse creditCardResponse = null;
            Gson gson = new Gson();
            try {
                creditCardResponse = gson.fromJson(resObj, CreditCardResponse.class);
            } catch (JsonSyntaxException e) {
            }
            if (creditCardResponse != null) {
                if (!creditCardResponse.isError()) {
                    mHasActiveCards = mPaymentInfo.checkActiveCards(creditCardResponse);
                }
            }

            if (!mHasActiveCards && !MainActivity.ismHasCheckedActiveCards()) {
                if (AppPrefs.getCurrentCountry(mActivity) != null
                    && "Sri Lanka".equalsIgnoreCase(AppPrefs.getCurrentCountry(mActivity))) {
                }
                MainActivity.setmHasCheckedActiveCards(true);
            }

        } else if (methodnumber == 27) {
            // Parsing and the database write of running bookings happen on the AsyncTask's
            // background thread; onPostExecute, back on the main thread, updates the head service
            // only when the "useronapp" preference is true.
            AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    String json = params[0];
                    RunningbookingmodalRest runningbookingmodalRest = new Gson().fromJson(json, RunningbookingmodalRest.class);
                    ArrayList<RunningbookingmodalRest.BookingDetail> bookingViews = new ArrayList<>();
                    if (runningbookingmodalRest != null) {
                        if (!runningbookingmodalRest.isError()) {
                            if (runningbookingmodalRest.getData() != null) {
                                bookingViews.addAll(runningbookingmodalRest.getData());
                            }
                        }
                    }
                    // Runs even when the response is an error or has no data, in which case an
                    // empty list is passed.
                    myApplication.getDatabaseHandler().insertupdateServerBooking(bookingViews);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (AppPrefs.getBooleanKeyvaluePrefs(mActivity, "useronapp")) {
                        mActivity.updateHeadService();
                    }
                }
            };
            // Parsed here as well, on the main thread, to choose: an empty list while pinging
            // tries the next driver instead of storing anything, and a null data field does
            // neither.
            RunningbookingmodalRest runningbookingmodalRest = new Gson().fromJson(resObj, RunningbookingmodalRest.class);

            if (runningbookingmodalRest != null && runningbookingmodalRest.getData() != null) {
                if (runningbookingmodalRest.getData().isEmpty() && isPinging()) {
                    sendRequestToAnotherDriver();
                } else {
                    asyncTask.execute(resObj);
                }

            }


        } else if (methodnumber == 56) {
            DistanceMatrixModal distanceMatrixModal = null;
            try {
                Gson gson = new Gson();
                distanceMatrixModal = gson.fromJson(resObj, DistanceMatrixModal.class);
            } catch (JsonSyntaxException e) {

            }
            if (distanceMatrixModal != null) {

                // Accepted only when marked successful and holding at least one row.
                if (distanceMatrixModal.isSuccess() && distanceMatrixModal.getRows() != null && distanceMatrixModal.getRows().size() > 0) {
                    estimateFareModal = distanceMatrixModal;
                    if (cabtype != null) {
                        cabtype.setEstimateTimeAndFare();

                    }
                }

            }

        } else if (methodnumber == 68) {
            DistanceMatrixModal distanceMatrixModal = null;

            try {
                Gson gson = new Gson();
                distanceMatrixModal = gson.fromJson(resObj, DistanceMatrixModal.class);
            } catch (JsonSyntaxException e) {

            }
            if (distanceMatrixModal != null) {

                // Accepted when both distances and durations are present; the fare is refreshed
                // only while no booking is shown, that is, mapBookingid is null, empty or "0".
                if (distanceMatrixModal.getDistances() != null &&
                        distanceMatrixModal.getDurations() != null
                ) {
                    estimateFareModal = distanceMatrixModal;
                    if (cabtype != null) {
                        if (mapBookingid == null || mapBookingid.equalsIgnoreCase("") || mapBookingid.equalsIgnoreCase("0")) {
                            cabtype.callGetFareEstimate();
                            cabtype.setEstimateTimeAndFare();
                        }

                    }
                }

            }

        } else if (methodnumber == 61) {
            PendingPaymentsResponse pendingPaymentsResponse = null;
            Gson gson = new Gson();
            try {
                pendingPaymentsResponse = gson.fromJson(resObj, PendingPaymentsResponse.class);
            } catch (JsonSyntaxException e) {
            }
            // The outstanding balance is written into the stored user details, which must exist.
            // Pending bookings show the dialog unless the activity is finishing or
            // RideDetailComplete is the full-screen fragment; an empty list deletes every
            // not-completed local booking; null data changes nothing.
            if (mActivity != null && pendingPaymentsResponse != null) {
                if (!pendingPaymentsResponse.isError()) {
                    Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(mActivity);
                    userDetail.setOutstanding_balance(pendingPaymentsResponse.getOutstanding_balance());
                    AppPrefs.saveUserdetail(mActivity, userDetail);
                    if (pendingPaymentsResponse.getData() != null && pendingPaymentsResponse.getData().size() > 0
                            && !mActivity.isFinishing()) {
                        Fragment fragment = mActivity.getFullFragment();
                        if (fragment == null || !(fragment instanceof RideDetailComplete)) {
                            pendingPaymentBookingDialog = new PendingPaymentBookingDialog(mActivity, pendingPaymentsResponse.getData());
                            pendingPaymentBookingDialog.show();
                        }
                    } else if (pendingPaymentsResponse.getData() != null && pendingPaymentsResponse.getData().isEmpty()) {
                        DatabaseHandler databaseHandler = new DatabaseHandler(mActivity);
                        databaseHandler.deleteAllBookingNotCompleted();
                    }
                }
            }
        } else if (methodnumber == 13)//cabbook
        {
            restClient.hideProgDialog();
            if (!Utils.checkValidJSON(resObj)) {
                restClient.showFailresponse("Error in cab booking", 200, resObj);
                return;
            }
            // Success with data stores the booking together with the current fare data, resets the
            // pinging fragment, clears the map and shows the request-sent screen. Success without
            // data shows the raw body as an error and restores the booking screen.
            CabbookModalRest cbm = new Gson().fromJson(resObj, CabbookModalRest.class);
            if (!cbm.isError()) {
                if (cbm.getData() != null) {
                    cabbookModal = cbm.getData();
                    myApplication.getDatabaseHandler().insertBooking(cabbookModal, getCheckFareData());

                    pingingFrag.setData();
                    clearMap();
                    showAfterRequestSent();

                } else {
                    restClient.showErrorDialog(resObj);
                    setPinging(false);
                    hidebottomFragment();
                    showTopFragment();
                    cabtype = new Cabtype();
                    showbottomFragment(cabtype);
                }
            } else {
                // On an error, pinging stops; when at least one try was counted and the code is 2,
                // the pending request is cancelled before the no-drivers dialog appears.
                setPinging(false);
                if (numberOfTries > 0) {
                    if (cbm.getCode() == 2) {
                        cancelSkipOngoingRideRequest(false);
                    }
                }
                hidebottomFragment();
                showTopFragment();
                cabtype = new Cabtype();
                showbottomFragment(cabtype);

                new NoDriversFoundDialog(mActivity, new NoDriversFoundDialog.NoDriversFoundListner() {
                    @Override
                    public void onClickTryAgain(Dialog dialog, View view) {
                        dialog.dismiss();
                        setPinging(true);
                        hideTopFragment();
                        numberOfTries = 0;
                        // cabbookModal can be null here if no booking ever succeeded, hence the
                        // check before clearing its driver ids.
                        if (cabbookModal != null) {
                            cabbookModal.setPrevious_driver_ids("");
                        }
                        sendRequestToAnotherDriver();
                    }

                    @Override
                    public void onClickCall(Dialog dialog, View view) {
                        dialog.dismiss();
                        makeCall("0115550100");
                    }

                    @Override
                    public void onClickCancel(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();

            }
        } else if (methodnumber == 67) {//cancel skip
            restClient.hideProgDialog();
            if (!Utils.checkValidJSON(resObj)) {
                restClient.showFailresponse("Error in cancelling", 200, resObj);
                return;
            }
            // A skip retries the same booking through running bookings. A cancel clears
            // mapBookingid and pinging, deletes the local booking by the id the server returned,
            // rebuilds the booking screen and recentres on the user. An error response only shows
            // a message.
            RideSkipModelRest cbm = new Gson().fromJson(resObj, RideSkipModelRest.class);
            if (!cbm.isError()) {
                try {
                    RideSkipModelRest.RideSkipData data = cbm.getData();
                    if (data != null) {
                        if (data.getIs_skip()) {
                            if (getBookingData() != null && getBookingData().getBooking_id() != null) {
                                retryForAnotherDriver(getBookingData().getBooking_id());
                            }
                        } else {
                            setMapBookingid("");
                            setPinging(false);
                            String bId = data.getBookingid();
                            myApplication.getDatabaseHandler().deleteBooking(bId);
                            showTopFragment();
                            hidebottomFragment();
                            cabtype = new Cabtype();
                            showbottomFragment(cabtype);
                            getCustomMapFragment().setZoomToCurrentLocationAndcallCameraUpdate();

                        }


                    }
                } catch (JsonSyntaxException e) {
                    mActivity.changeScreenToOngoingOnResume();
                }

            } else {
                restClient.showErrorDialog("Cancellation failed. Please try again.");
            }
        } else if (methodnumber == 78) {
            SimpleResponse simpleResponse = null;
            Gson gson = new Gson();
            try {
                simpleResponse = gson.fromJson(resObj, SimpleResponse.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
            // corporate_booking becomes false on an error or when is_self_book is "0" and true for
            // any other value; a success without data leaves it unchanged.
            if (simpleResponse != null) {
                if (simpleResponse.isError()) {
                    AppPrefs.setBooleanKeyvaluePrefs(mActivity, "corporate_booking", false);
                } else {
                    SimpleResponse.SelfBookingResponseData selfBookingResponseData = simpleResponse.getData();
                    if (selfBookingResponseData != null) {
                        if (selfBookingResponseData.getIs_self_book().equals("0")) {
                            AppPrefs.setBooleanKeyvaluePrefs(mActivity, "corporate_booking", false);
                        } else {
                            AppPrefs.setBooleanKeyvaluePrefs(mActivity, "corporate_booking", true);
                        }
                    }
                }
            }
        }


    }

    /**
     * Empty bodies are ignored. A failed driver list is still handed to addDriveronMap, which
     * returns if it does not parse; a failure of 21 falls back to the booking map and re-adds the
     * booking fragments.
     */
    @Override
    public void onFailResponse(int methodnumber, int statuscode, Object response) {
        restClient.hideProgDialog();
        String resObj = (String) response;
        if (Utils.checkValidString(resObj)) {
            if (methodnumber == 44) {
                addDriveronMap(resObj);
            } else if (methodnumber == 21) {
                setMapType(BOOKING_MAP);
                mMainActivityInterface.addTopFragment(addressChooserFrag);
                mMainActivityInterface.addBottomFragment(cabtype);
            }
        }

    }

    /**
     * Only method 21 reports to the user: host and connection errors show the internet message,
     * and anything else shows the exception.
     */
    @Override
    public void onRestError(int methodnumber, Exception ex) {
       restClient.hideProgDialog();
        if (methodnumber == 21) {
            if (ex instanceof UnknownHostException || ex instanceof ConnectionClosedException) {
                restClient.showErrorDialog(mActivity.getResources().getString(R.string.internetmsg));
            } else {
                restClient.showExcption("Error in check status", ex);
            }
        }    }

    @Override
    public void networkNotAvailable() {
       restClient.hideProgDialog();
    }

    @Override
    public void onAddCardConfirm() {
        mActivity.addFragment(new Creditcard_Frag(), true, false, 0);
    }

    /**
     * Dials directly with ACTION_CALL once permission is held; if it must be asked for, the
     * callback in needCallPermission calls makeCall again after the grant. A device with no dialer
     * gets an error dialog.
     */
    public void makeCall(String number) {
        if (!needCallPermission(number)) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                mActivity.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                restClient.showErrorDialog(mActivity.getString(R.string.text_no_app_for_call));
            }
        }
    }

    /**
     * Returns true when the permission still has to be requested. The callback acts only for
     * action code 1224, which it also passes to showNeverAskAlert when the user denied with
     * never-ask-again.
     */
    private boolean needCallPermission(final String number) {
        PermissionHelperNew.OnSpecificPermissionGranted onSpecificPermissionGranted = new PermissionHelperNew.OnSpecificPermissionGranted() {
            @Override
            public void onPermissionGranted(boolean isGranted, boolean neverAskAgain, String permission, int actionCode) {
                switch (actionCode) {
                    case 1224:
                        if (isGranted) {
                            makeCall(number);
                        } else {
                            if (neverAskAgain) {
                                PermissionHelperNew.showNeverAskAlert(mActivity, false, 1224);
                            }
                        }
                        break;

                }
            }
        };

        return PermissionHelperNew.needCallPermission(mActivity, onSpecificPermissionGranted);
    }

    /**
     * Rebuilds per-type driver data from a driver-list response: resets the minimum-time map,
     * stores the fixed-fare flag, indexes each vehicle type by id and records the smallest
     * duration among its drivers, e.g. "7" and "3.5" give "3.5". If no cab type is chosen it picks
     * the first type with drivers, or else the first type, then updates availability and markers.
     * Synchronized, like setupDriverOnMap, on this object.
     */
    private synchronized void addDriveronMap(String resObj) {
        setDriversMinAvailableTimes(new HashMap<String, String>());
        Utils.printLog("MapHandler addDriveronMap()");

        LatLng[] driversLocationLatLngs = null;
        MapDrivermodalRest mapDrivermodalRest = null;
        Gson gson = new Gson();
        try {
            mapDrivermodalRest = gson.fromJson(resObj, MapDrivermodalRest.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (mapDrivermodalRest == null) {
            return;
        }
        setFixedFareEnabled(mapDrivermodalRest.isIs_fixed_fare_enabled());

        mapVehicleTypeWithDrivers.clear();
        ArrayList<MapDrivermodalRest.MapVehicleType> list = mapDrivermodalRest.getData();
        if (list != null && list.size() > 0) {
            // Stays null when the response lists no vehicle types, which makes
            // findCabAvaliableTimes return at once.
            driversLocationLatLngs = new LatLng[list.size()];
            for (int i = 0; i < list.size(); i++) {
                MapDrivermodalRest.MapVehicleType mapVehicleType = list.get(i);
                mapVehicleTypeWithDrivers.put(mapVehicleType.getVehicleid(), mapVehicleType);
                List<MapDrivermodalRest.MapDrivermodal> drivers = mapVehicleType.getDriver();
                double minavaliabletime = 10000;
                if (drivers != null) {
                    for (MapDrivermodalRest.MapDrivermodal drivermodalItem : drivers) {
                        if (drivermodalItem.getDuration_minutes() != null) {
                            // A non-numeric duration throws NumberFormatException here and ends
                            // the whole update, as nothing catches it.
                            double duration = Double.parseDouble(drivermodalItem.getDuration_minutes());
                            if (minavaliabletime > duration) {
                                minavaliabletime = duration;
                            }
                        }
                    }
                }
                getDriversMinAvailableTimes().put(mapVehicleType.getVehicleid(), "" + minavaliabletime);
                if (!Utils.checkValidString(currentSelectedCabTypeId)) {
                    if (drivers != null && drivers.size() > 0) {
                        currentSelectedCabTypeId = mapVehicleType.getVehicleid();
                        if (cabtype != null)
                            cabtype.setSelectedCabTypeBaseonId(currentSelectedCabTypeId);
                    }
                }
            }

        }
        if (!Utils.checkValidString(currentSelectedCabTypeId)) {
            if (mapDrivermodalRest.getData() != null && mapDrivermodalRest.getData().size() > 0) {
                currentSelectedCabTypeId = mapDrivermodalRest.getData().get(0).getVehicleid();
                if (cabtype != null)
                    cabtype.setSelectedCabTypeBaseonId(currentSelectedCabTypeId);
            }
        }
        findCabAvaliableTimes(driversLocationLatLngs);
        setupDriverOnMap();
    }

    private CabAvaliableTimeHandler cabAvaliableTimeHandler;

    /**
     * Returns true for an empty array as well as for one holding only nulls.
     */
    public boolean checkAllNull(LatLng[] latLngs) {
        for (LatLng latLng : latLngs) {
            if (latLng != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array does nothing. An all-null array sends cabtype a NO_RESULT model; otherwise,
     * when the address chooser has a pickup, cabtype gets an empty DistanceMatrixModal.
     */
    public void findCabAvaliableTimes(LatLng[] driversLatLng) {
        if (driversLatLng == null) {
            return;
        }
        if (checkAllNull(driversLatLng)) {
            DistanceMatrixModal distanceMatrixModal = new DistanceMatrixModal();
            distanceMatrixModal.setStatus("NO_RESULT");
            handleCabAvaliableTimeResponse(distanceMatrixModal);
            return;
        }
        if (customMapFragment != null
                && addressChooserFrag != null) {
            if (addressChooserFrag.getPickup() == null) {
                return;
            }

            cabtype.setupAvaliableTime(new DistanceMatrixModal());
        }

    }

    /**
     * Diffs the car markers for the selected type: new drivers not yet shown get markers and
     * channel subscriptions, and shown drivers absent from the new list lose both. Example: shown
     * {A, B} and new {B, C} adds C and removes A. When the selected type has no drivers every
     * shown driver is removed, and at the end the shown list becomes the new list.
     */
    public synchronized void setupDriverOnMap() {
        PusherHandler pusherHandler = PusherHandler.getInstance();
        // The PusherHandler singleton is connected before any subscribe or unsubscribe call below.
        pusherHandler.connectPusher();
        ArrayList<MapDrivermodalRest.MapDrivermodal> driverList = null;
        MapDrivermodalRest.MapVehicleType mapVehicleType = null;
        if (mapVehicleTypeWithDrivers.containsKey(currentSelectedCabTypeId)) {
            mapVehicleType = mapVehicleTypeWithDrivers.get(currentSelectedCabTypeId);
        }

        ArrayList<MapDrivermodalRest.MapDrivermodal> addMapDrivermodalList = new ArrayList<>();
        if (mapVehicleType != null && mapVehicleType.getDriver() != null) {
            driverList = mapVehicleType.getDriver();
            if (driverList != null && driverList.size() > 0) {
                // New drivers to add, and old drivers whose markers must go
                addMapDrivermodalList.addAll(driverList);
                // After these two removeAll calls, addMapDrivermodalList holds only new drivers
                // and mapDrivermodalArrayList only drivers to drop.
                addMapDrivermodalList.removeAll(mapDrivermodalArrayList);
                mapDrivermodalArrayList.removeAll(driverList);
            }
        }



        for (MapDrivermodalRest.MapDrivermodal mapDrivermodalTemp : mapDrivermodalArrayList
                ) {
            if (mapMarkersHashmap.containsKey(mapDrivermodalTemp.getId())) {
                Utils.printLog("Old Driver " + mapDrivermodalTemp.getId());
                pusherHandler.unSubcribeChannel("private-driver_" + mapDrivermodalTemp.getId());
                Object[] oldMarkers = mapMarkersHashmap.get(mapDrivermodalTemp.getId());
                ((Marker) oldMarkers[0]).remove();
                mapMarkersHashmap.remove(mapDrivermodalTemp.getId());
            }
        }

        for (MapDrivermodalRest.MapDrivermodal drivermodal : addMapDrivermodalList) {
            if (!mapMarkersHashmap.containsKey(drivermodal.getId())) {
                // -1 marks a failed parse and skips the marker; a real coordinate of exactly -1 is
                // skipped as well.
                double latitude = -1;
                double longitude = -1;
                try {
                    latitude = Double.parseDouble(drivermodal.getLatitude());
                    longitude = Double.parseDouble(drivermodal.getLongitude());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (latitude != -1 && longitude != -1) {
                    LatLng latLng = new LatLng(latitude, longitude);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_new_small));

                    Marker carMarker = googleMap.addMarker(markerOptions);

                    MarkerAnimation markerAnimation = new MarkerAnimation(carMarker);

                    MapDriverMainmodal mapDriverMainmodal = new MapDriverMainmodal();
                    mapDriverMainmodal.setMarkerAnimation(markerAnimation);
                    mapDriverMainmodal.setMapDrivermodal(drivermodal);

                    // Index 0 must stay the Marker, because removal casts element 0 to Marker.
                    Object[] markerObjects = {carMarker, mapDriverMainmodal};
                    mapMarkersHashmap.put(drivermodal.getId(), markerObjects);
                    try {
                        // Each driver gets its own private channel with three client events; if
                        // subscribing throws, the error is logged and the marker stays.
                        pusherHandler.subcribeChannelwithEvent("private-driver_" + drivermodal.getId(),
                                "client-driverlocation", "client-driverdrop", "client-driverarrive");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

        mapDrivermodalArrayList.clear();
        if (driverList != null && driverList.size() > 0) {
            mapDrivermodalArrayList.addAll(driverList);
        }
    }

    /**
     * googleMap.clear removes all markers, overlays and polylines, so the marker fields are nulled
     * and later calls create new ones, and every driver channel is unsubscribed before the driver
     * map is emptied. Stop marker fields are left as they are; stop drawing removes the old one
     * before adding.
     */
    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
            pickupMarker = null;
            dropMarker = null;
            currentDriverMarker = null;
            myMarker = null;
            myMarkerOverLay = null;
            for (String driverId : mapMarkersHashmap.keySet()) {
                PusherHandler.getInstance().unSubcribeChannel("private-driver_" + driverId);
            }
            mapMarkersHashmap.clear();
            mapDrivermodalArrayList.clear();
        }
    }

    /**
     * Parses the driver position from the notification; any failure, including a non-numeric
     * value, is logged and the marker is left as it was.
     */
    private void addedDrivermarker(NotificationModal.NotificationModalDetail notificationModalDetail) {
        try {
            double driver_latitude = Double.parseDouble(notificationModalDetail.getDriver_latitude());
            double driver_longitude = Double.parseDouble(notificationModalDetail.getDriver_longitude());

            LatLng driverlatLng = new LatLng(driver_latitude, driver_longitude);

            if (currentDriverMarker != null) {
                currentDriverMarker.setPosition(driverlatLng);
                currentDriverMarker.setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(driverlatLng);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.drivermarker_icon));
                if (googleMap != null) {
                    currentDriverMarker = googleMap.addMarker(markerOptions);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears the map first, which nulls currentDriverMarker and pickupMarker, so both are created
     * fresh. The pickup comes from the cabbookModal field and the driver position from the
     * parameter; the shown caller passes that same field. The camera then fits pickup and driver
     * with 200 px padding and a maximum zoom of 19.
     */
    private void addPingingDrivermarker(CabbookModalRest.CabbookModal cabbookModal) {
        clearMap();

        if (cabbookModal != null) {

            try {
                double booking_lng = Double.parseDouble(this.cabbookModal.getLongitude_from());
                double booking_lat = Double.parseDouble(this.cabbookModal.getLatitude_from());

                double driver_latitude = Double.parseDouble(cabbookModal.getLatitude());
                double driver_longitude = Double.parseDouble(cabbookModal.getLongitude());

                LatLng driverlatLng = new LatLng(driver_latitude, driver_longitude);

                LatLng bookinglatLng = new LatLng(booking_lat, booking_lng);
                if (currentDriverMarker != null) {
                    currentDriverMarker.setPosition(driverlatLng);
                    currentDriverMarker.setVisible(true);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(driverlatLng);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.drivermarker_icon));
                    if (googleMap != null) {
                        currentDriverMarker = googleMap.addMarker(markerOptions);

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(bookinglatLng);
                        if (getCurrentDriverMarker() != null) {
                            builder.include(getCurrentDriverMarker().getPosition());
                        }
                        LatLngBounds latLngBounds = builder.build();

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                    }
                }
                if (pickupMarker != null) {
                    pickupMarker.setPosition(bookinglatLng);
                    pickupMarker.setTitle(this.cabbookModal.getPickupaddress());
                    pickupMarker.setVisible(true);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(bookinglatLng);
                    markerOptions.title(this.cabbookModal.getPickupaddress());
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address));
                    pickupMarker = googleMap.addMarker(markerOptions);

                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(bookinglatLng);
                if (getCurrentDriverMarker() != null) {
                    builder.include(getCurrentDriverMarker().getPosition());
                }
                LatLngBounds latLngBounds = builder.build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 200);
                googleMap.setMaxZoomPreference(19f);
                googleMap.animateCamera(cameraUpdate);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * -1 marks a coordinate that failed to parse, and each end is handled on its own. Booking
     * stops fill stop1 to stop3, any index of 2 or more going to stop3, and set stopsList and
     * isStopsAdded so the route uses them. With both ends a route is drawn; otherwise the camera
     * fits the end present plus the driver marker with 20 px padding.
     */
    private void setPickupandDropMarker(CabbookModalRest.CabbookModal cabbookModal) {
        double pickLatitude = -1;
        double pickLongitude = -1;

        double dropLatitude = -1;
        double dropLongitude = -1;
        if (cabbookModal != null) {
            try {
                pickLatitude = Double.parseDouble(cabbookModal.getLatitude_from());
                pickLongitude = Double.parseDouble(cabbookModal.getLongitude_from());
            } catch (NumberFormatException e) {

            }
            try {
                dropLatitude = Double.parseDouble(cabbookModal.getLatitude_to());
                dropLongitude = Double.parseDouble(cabbookModal.getLongitude_to());
            } catch (NumberFormatException e) {

            }

        }
        LatLng pickLatLng = null;
        LatLng dropLatLng = null;
        if (pickLatitude != -1 && pickLongitude != -1) {
            pickLatLng = new LatLng(pickLatitude, pickLongitude);
        }

        if (dropLatitude != -1 && dropLongitude != -1) {
            dropLatLng = new LatLng(dropLatitude, dropLongitude);
        }


        if (pickLatLng != null) {
            if (pickupMarker != null) {
                pickupMarker.setPosition(pickLatLng);
                pickupMarker.setTitle(cabbookModal.getPickupaddress());
                pickupMarker.setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(pickLatLng);
                markerOptions.title(cabbookModal.getPickupaddress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.from_address));
                pickupMarker = googleMap.addMarker(markerOptions);
            }

        }
        if (dropLatLng != null) {
            if (getDropMarker() != null) {
                getDropMarker().setPosition(dropLatLng);
                getDropMarker().setTitle(cabbookModal.getDropaddress());
                getDropMarker().setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(dropLatLng);
                markerOptions.title(cabbookModal.getDropaddress());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.to_address));
                dropMarker = googleMap.addMarker(markerOptions);

            }

        }


        if (cabbookModal.getStops() != null) {
            ArrayList<StopsAddressListModel.WayPointModel> wayPointModels = cabbookModal.getStops();
            StopsAddressListModel stopsAddressListModel = new StopsAddressListModel();
            for (int i = 0; i < wayPointModels.size(); i++) {
                if (i == 0) {
                    stopsAddressListModel.setStop1(wayPointModels.get(i));
                    LatLng currentLatlng = new LatLng(Double.parseDouble(wayPointModels.get(i).getLatitude()),
                            Double.parseDouble(wayPointModels.get(i).getLongitude()));
                    if (null != stop1Marker) {
                        stop1Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(wayPointModels.get(i).getAddress())
                            ;
                    if (wayPointModels.get(i).getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }
                    stop1Marker = googleMap.addMarker(markerOptions);

                } else if (i == 1) {
                    stopsAddressListModel.setStop2(wayPointModels.get(i));
                    LatLng currentLatlng = new LatLng(Double.parseDouble(wayPointModels.get(i).getLatitude()),
                            Double.parseDouble(wayPointModels.get(i).getLongitude()));
                    if (null != stop2Marker) {
                        stop2Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(wayPointModels.get(i).getAddress())
                            ;
                    if (wayPointModels.get(i).getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }
                    stop2Marker = googleMap.addMarker(markerOptions);

                } else {
                    stopsAddressListModel.setStop3(wayPointModels.get(i));
                    LatLng currentLatlng = new LatLng(Double.parseDouble(wayPointModels.get(i).getLatitude()),
                            Double.parseDouble(wayPointModels.get(i).getLongitude()));
                    if (null != stop3Marker) {
                        stop3Marker.remove();
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatlng)
                            .title(wayPointModels.get(i).getAddress())
                            ;
                    if (wayPointModels.get(i).getArrived().equalsIgnoreCase("NO")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.select_stop_on_map_gray));
                    }
                    stop3Marker = googleMap.addMarker(markerOptions);

                }
            }
            setStopsList(stopsAddressListModel);
            setStopsAdded(true);
        }

        if (pickLatLng == null || dropLatLng == null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (pickLatLng != null) {
                builder.include(pickLatLng);
            }
            if (dropLatLng != null) {
                builder.include(dropLatLng);
            }
            if (getCurrentDriverMarker() != null) {
                builder.include(getCurrentDriverMarker().getPosition());
            }
            LatLngBounds latLngBounds = builder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 20);
            googleMap.animateCamera(cameraUpdate);
        } else {
            callFetchRoute(pickLatLng, dropLatLng, getWayPoints());
        }
    }

    /**
     * The driver marker is placed before pickup and drop so that setPickupandDropMarker can
     * include it in its camera bounds.
     */
    public synchronized void setUpDriverMap(NotificationModal.NotificationModalDetail notificationModalDetail, CabbookModalRest.CabbookModal cabbookModal) {
        clearMap();
        customMapFragment.setMAPTYPE(2);
        addedDrivermarker(notificationModalDetail);
        setPickupandDropMarker(cabbookModal);


    }

    /**
     * The route handler is created on first use and reused afterwards; the clearStopN methods
     * check that it exists to tell whether a route was drawn.
     */
    private void callFetchRoute(LatLng pickLatLng, LatLng dropLatLng, ArrayList<StopsAddressListModel.WayPointModel> wayPointModels) {
        if (mapRouteHandler == null) {
            mapRouteHandler = new MapRouteHandler(mActivity, this);
        }
        mapRouteHandler.drawRoute(pickLatLng,
                dropLatLng, wayPointModels);
    }

    public void handleCabAvaliableTimeResponse(DistanceMatrixModal distanceMatrixModal) {
        if (cabtype != null) {
            cabtype.setupAvaliableTime(distanceMatrixModal);
        }
    }

    /**
     * Reads the vehicle list JSON from the "vechiles" preference and loads the selected and
     * unselected image of each vehicle.
     */
    public void loadCabTypeImages() {
        String vehicleJsonstr = AppPrefs.getStringKeyvaluePrefs(mActivity, "vechiles");
        VechileModalFull vechileModalFull = null;
        if (Utils.checkValidString(vehicleJsonstr)) {
            Gson gson = new Gson();
            vechileModalFull = gson.fromJson(vehicleJsonstr, VechileModalFull.class);
            if (vechileModalFull.getData() != null) {

                for (VechileModalFull.Vechilemodal vechilemodal : vechileModalFull.getData()) {
                    loadSingleCabTypeImage(vechilemodal);
                }
            }
        }

    }

    /**
     * Returns null until the asynchronous load for that file name has finished.
     */
    public Bitmap getCabTypeImage(String fileName) {
        if (cabTypesBitmaps.containsKey(fileName)) {
            return cabTypesBitmaps.get(fileName);
        }
        return null;
    }

    public void addToCabTypeImages(String fileName, Bitmap bitmap) {
        cabTypesBitmaps.put(fileName, bitmap);
    }

    /**
     * Skips vehicles without an id or image_modified value, and skips any file name already
     * cached.
     */
    public void loadSingleCabTypeImage(VechileModalFull.Vechilemodal vechilemodal) {
        String lastModifiedData = vechilemodal.getImage_modified();
        if (Utils.checkValidString(vechilemodal.getId())
                && Utils.checkValidString(lastModifiedData)) {
            String selectedFileName = vechilemodal.getSelectedImageFileName();
            String unSelectedFileName = vechilemodal.getUnSelectedImageFileName();
            File selectedFile = new File(cabTypesDir, selectedFileName);
            File unSelectedFile = new File(cabTypesDir, unSelectedFileName);
            if (!cabTypesBitmaps.containsKey(selectedFileName)) {
                loadSingleCabTypeImage(selectedFile, vechilemodal.getImage_selected());
            }
            if (!cabTypesBitmaps.containsKey(unSelectedFileName)) {
                loadSingleCabTypeImage(unSelectedFile, vechilemodal.getImage_unselected());
            }
        }
    }

    /**
     * An existing file is decoded with Ion; success caches it by file name and refreshes a visible
     * cabtype, while a file that cannot be decoded is deleted so a later call downloads it again.
     * A missing file is downloaded from the url into srcFile and this method is called again,
     * which then takes the decode branch; a failed download does nothing.
     */
    public void loadSingleCabTypeImage(final File srcFile, final String url) {
        if (srcFile.exists()) {
            Ion.with(mActivity).load(srcFile).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result != null) {
                        cabTypesBitmaps.put(srcFile.getName(), result);
                        if (cabtype != null && cabtype.isVisible()) {
                            cabtype.notifyCabImage();
                        }
                    } else {
                        srcFile.delete();
                    }
                }
            });
        } else if (Utils.checkValidString(url)) {
            // Download to the cache file, then load it from disk
            final Builders.Any.B ionBuilder2 = (Builders.Any.B) Ion.with(mActivity).load(url);
            ionBuilder2.write(srcFile).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File file) {
                    if (e == null) {
                        if (file != null) {
                            loadSingleCabTypeImage(srcFile, url);
                        }

                    }

                }
            });

        }
    }

    /**
     * Draws the location dot drawable, dp_15 wide, centred in a square bitmap one pixel larger: if
     * dp_15 is 45 px the bitmap is 46 px and the bounds run from 0 to 45. Returns null when the
     * map is not ready, the location is null or drawing throws.
     */
    public Bitmap getMyCustomMarker(Location location) {
        if (googleMap != null && location != null) {
            try {
                int dimen = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_15);

                Drawable corners = mActivity.getResources().getDrawable(R.drawable.location_marker_dot);
                RectF rectF = new RectF(0, 0, dimen + 1, dimen + 1);
                corners.setBounds((int) (rectF.centerX() - 0.5d * dimen)
                        , (int) (rectF.centerY() - 0.5d * dimen)
                        , (int) (rectF.centerX() + 0.5d * dimen)
                        , (int) (rectF.centerY() + 0.5d * dimen)
                );
                Bitmap bitmap;
                // From API 17 the DisplayMetrics overload is used so the bitmap carries the
                // display density.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    bitmap = Bitmap.createBitmap(displayMatix, (int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bitmap);

                corners.draw(canvas);

                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Fills a disc as wide as the bitmap (dp_150) with a radial gradient; the ground overlay
     * stretches it to the accuracy diameter, so the pixel size only affects sharpness.
     */
    public Bitmap getAccuracyCircle() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffc83c6e);
        paint.setStyle(Paint.Style.FILL);
        int dimen = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_150);
        RectF rectF = new RectF(0, 0, dimen, dimen);
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bitmap = Bitmap.createBitmap(displayMatix, (int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        paint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(),
                0.5f * rectF.width(), 0x10642878, 0x60c83c6e, Shader.TileMode.MIRROR));
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), 0.5f * rectF.width(), paint);
        return bitmap;
    }

    public boolean isPickupLocationChanged() {
        return pickupLocationChanged;
    }

    public void setPickupLocationChanged(boolean pickupLocationChanged) {
        this.pickupLocationChanged = pickupLocationChanged;
    }

    /**
     * The flag lives in pingingFrag, so replacing that fragment drops it; pinging also locks the
     * drawer and hides the toolbar.
     */
    public void setPinging(boolean pinging) {
        pingingFrag.setPinging(pinging);
        leftmenuHandler.setDrawerLocked(pinging);
        leftmenuHandler.setToolbarVisible(!pinging);
    }

    public boolean isPinging() {
        return pingingFrag.isPinging();
    }

    public void setCabbookModal(CabbookModalRest.CabbookModal cabbookModal) {
        this.cabbookModal = cabbookModal;
    }

    public CabbookModalRest.CabbookModal getCabbookModel() {
        return cabbookModal;
    }

    public void setNumberOfTries(int numberOfTries) {
        this.numberOfTries = numberOfTries;
    }

    public Map<String, String> getDriversMinAvailableTimes() {
        return driversMinAvailableTimes;
    }

    public void setDriversMinAvailableTimes(Map<String, String> driversMinAvailableTimes) {
        this.driversMinAvailableTimes = driversMinAvailableTimes;
    }

    public CheckFareModalRest.CheckFareData getCheckFareData() {
        return checkFareData;
    }

    public void setCheckFareData(CheckFareModalRest.CheckFareData checkFareData) {
        this.checkFareData = checkFareData;
    }

    public void setMapBookingid(String mapBookingid) {
        this.mapBookingid = mapBookingid;
    }

    public boolean isInTrip() {
        return isInTrip;
    }

    public void setInTrip(boolean inTrip) {
        isInTrip = inTrip;
    }

    public StopsAddressListModel getStopsList() {
        return stopsList;
    }

    public void setStopsList(StopsAddressListModel stopsList) {
        this.stopsList = stopsList;
    }

    public boolean isStopsAdded() {
        return isStopsAdded;
    }

    public void setStopsAdded(boolean stopsAdded) {
        isStopsAdded = stopsAdded;
    }

    /**
     * Returns null, not an empty list, while stops are off; otherwise only the non-null stops in
     * order 1, 2, 3, so a list with just stop2 gives one entry.
     */
    public ArrayList<StopsAddressListModel.WayPointModel> getWayPoints() {
        ArrayList<StopsAddressListModel.WayPointModel> wayPointModels = null;
        if (isStopsAdded && stopsList != null) {
            wayPointModels = new ArrayList<>();
            if (stopsList.getStop1() != null) {
                wayPointModels.add(stopsList.getStop1());
            }
            if (stopsList.getStop2() != null) {
                wayPointModels.add(stopsList.getStop2());
            }
            if (stopsList.getStop3() != null) {
                wayPointModels.add(stopsList.getStop3());
            }
        }
        return wayPointModels;
    }

    public boolean isFixedFareEnabled() {
        return FixedFareEnabled;
    }

    public void setFixedFareEnabled(boolean fixedFareEnabled) {
        FixedFareEnabled = fixedFareEnabled;

    }

    public Marker getDropMarker() {
        return dropMarker;
    }

    public Location getCameraIdlePosition() {
        return cameraIdlePosition;
    }

    public void setCameraIdlePosition(Location cameraIdlePosition) {
        this.cameraIdlePosition = cameraIdlePosition;
    }

    public void setDriverArrivalText(String message, boolean showFlag) {
        // The fragment is created here if needed so the message can be set before the fragment is
        // shown.
        if (driverArrivalDetailFragment == null) {
            driverArrivalDetailFragment = new DriverArrivalDetailFragment();
        }
        NotificationModal.NotificationModalDetail notificationModalDetail = myApplication.getDatabaseHandler().getsingleBooking(mapBookingid);
        // The flag only applies once the trip status has reached 4
        boolean show = notificationModalDetail != null && notificationModalDetail.getTripStatus() >= 4 && showFlag;
        driverArrivalDetailFragment.setMessage(message, show);
    }

    /**
     * Flags are set before showTopFragment so it picks the arrival fragment.
     */
    public void setDriverArrivalVisible() {
        setPinging(false);
        setInTrip(true);
        showTopFragment();
    }

    /**
     * On-map picking mode: the visibility of rl_location_change_layout is the on/off flag and
     * locationChangeFor says what is picked, -1 meaning nothing. Enabling places the pin above the
     * camera target and swaps the menu button for a back arrow; done or cancel restores the UI and
     * dispatches the choice. The views are looked up when an instance is created.
     */
    public class LocationChangeOnMapHandler implements View.OnClickListener {
        public static final int PICKUP = 1;
        public static final int DROP = 2;
        public static final int HOMEWORKEMPLOYEE = 3;
        public static final int STOP = 4;

        /**
         * Tint for the back arrow in pick mode; home/work mode removes it again.
         */
        PorterDuffColorFilter backArraowFilter = new PorterDuffColorFilter(mActivity.getResources().getColor(R.color.color_default_purple), PorterDuff.Mode.SRC_ATOP);
        RelativeLayout rl_location_change_layout = (RelativeLayout) mActivity.findViewById(R.id.rl_location_change_layout);
        ImageView iv_locationchange = (ImageView) mActivity.findViewById(R.id.iv_locationchange);
        ImageView iv_locationchange_to_current = (ImageView) mActivity.findViewById(R.id.iv_locationchange_to_current);
        TextView tv_location_change_done = (TextView) mActivity.findViewById(R.id.tv_location_change_done);
        /**
         * Pin offsets of 40 dp, or 60 dp for pickup and drop, converted to pixels once in the
         * constructor.
         */
        int iv_locationchangeHeight;
        int iv_locationchangeHeight2;

        int locationChangeFor = -1;

        /**
         * Done is ignored in home/work mode until a SetupHomeWork fragment holds a map address;
         * the current-location button recentres on the user.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id != R.id.iv_locationchange_to_current) {
                if (id == R.id.tv_location_change_done) {
                    if (locationChangeFor == LocationChangeOnMapHandler.HOMEWORKEMPLOYEE) {
                        Fragment fragment = mActivity.getFullFragment();
                        if (fragment == null) {
                            return;
                        }
                        if (!(fragment instanceof SetupHomeWork)
                                || ((SetupHomeWork) fragment).getMapAddress() == null) {
                            return;
                        }
                    }
                    doneLocationChangeOnMap(true);
                }
            } else {
                moveToCurrentLocation();
            }

        }

        public LocationChangeOnMapHandler() {
            // Starts hidden, so pick mode is off until enableLocationChangeOnMap.
            rl_location_change_layout.setVisibility(View.GONE);
            tv_location_change_done.setOnClickListener(this);
            iv_locationchange_to_current.setOnClickListener(this);

            iv_locationchangeHeight = Utils.dp2px(mActivity, 40);
            iv_locationchangeHeight2 = Utils.dp2px(mActivity, 60);
        }

        public boolean isLocationChangeonMapEnable() {
            return rl_location_change_layout != null && (rl_location_change_layout.getVisibility() == View.VISIBLE);
        }

        public boolean isLocationChangeForPickup() {
            return (locationChangeFor == PICKUP);
        }

        public boolean isLocationChangeForHomeOrWork() {
            return (locationChangeFor == HOMEWORKEMPLOYEE);
        }

        /**
         * Needs a ready map. The type is updated on every call, but the layout is set up only when
         * entering the mode: the pin's bottom margin is the camera target's screen y plus the pin
         * offset, e.g. y 900 px with a 180 px offset gives a 1080 px margin. Cab types are hidden
         * and the back arrow shown.
         */
        public void enableLocationChangeOnMap(int locationChangeFor) {
            if (googleMap == null) {
                return;
            }
            this.locationChangeFor = locationChangeFor;
            if ((rl_location_change_layout.getVisibility() != View.VISIBLE)) {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                if (cameraPosition != null) {
                    LatLng old_LatLng = cameraPosition.target;
                    if (old_LatLng != null) {
                        int bottom = 0;
                        Point projection = googleMap.getProjection().toScreenLocation(old_LatLng);
                        bottom = projection.y ;
                        Utils.printLog("Camera Projection ="+projection.toString());
                        if(locationChangeFor == PICKUP || locationChangeFor == DROP) {
                            bottom += iv_locationchangeHeight2;
                        } else {
                            bottom += iv_locationchangeHeight;
                        }
                        RelativeLayout.LayoutParams iv_locationchangeLp = (RelativeLayout.LayoutParams) iv_locationchange.getLayoutParams();

                        iv_locationchangeLp.setMargins(0,
                                0, 0, bottom);
                        iv_locationchangeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                         iv_locationchange.setLayoutParams(iv_locationchangeLp);

                    }
                }
                rl_location_change_layout.setVisibility(View.VISIBLE);
                if (cabtype != null) {
                    cabtype.setupVisibility(View.GONE);
                }
                iv_menubtn.setVisibility(View.GONE);
                iv_menubackbtn.setVisibility(View.VISIBLE);
                iv_menubackbtn.setColorFilter(backArraowFilter);
                // Home/work mode uses an untinted arrow and makes the address chooser invisible
                // rather than gone.
                if (this.locationChangeFor == HOMEWORKEMPLOYEE) {
                    iv_menubackbtn.setColorFilter(null);
                    if (addressChooserFrag != null) {
                        addressChooserFrag.setupVisibility(View.INVISIBLE);
                    }
                }
                if (this.locationChangeFor == STOP) {
                    cabtype.setupVisibility(View.GONE);
                }

            }
        }

        /**
         * Picked places are stored as view tags on the pin view under separate ids, so they live
         * as long as that view.
         */
        public LocationSeletionFragment.LocationmodalFull.Locationmodal getPickupLocation() {
            return (LocationSeletionFragment.LocationmodalFull.Locationmodal) iv_locationchange.getTag(R.id.new_pickup_location);
        }

        public void setPickupLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal pickupLocation) {
            iv_locationchange.setTag(R.id.new_pickup_location, pickupLocation);
        }

        public LocationSeletionFragment.LocationmodalFull.Locationmodal getDropLocation() {
            return (LocationSeletionFragment.LocationmodalFull.Locationmodal) iv_locationchange.getTag(R.id.new_drop_location);
        }

        public void setDropLocation(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
            iv_locationchange.setTag(R.id.new_drop_location, locationmodal);
        }

        /**
         * For pickup and drop it copies the address chooser's current pickup and drop back into
         * the picker, discarding the on-map choice, and so needs addressChooserFrag to be
         * non-null; every mode then finishes without applying a result.
         */
        public void cancelLocationChangeOnMap() {
            if (locationChangeFor == -1) {
                return;
            }
            if (locationChangeFor == LocationChangeOnMapHandler.PICKUP
                    || locationChangeFor == LocationChangeOnMapHandler.DROP) {
                LocationSeletionFragment.LocationmodalFull.Locationmodal pickuplocationmodal = getAddressChooserFrag().getPickup();
                LocationSeletionFragment.LocationmodalFull.Locationmodal droplocationmodal = getAddressChooserFrag().getdrop();
                setPickupLocation(pickuplocationmodal);
                setDropLocation(droplocationmodal);
                doneLocationChangeOnMap(false);

            } else if (locationChangeFor == LocationChangeOnMapHandler.STOP) {
                doneLocationChangeOnMap(false);
            }
            else if (locationChangeFor == LocationChangeOnMapHandler.HOMEWORKEMPLOYEE){
                doneLocationChangeOnMap(false);
            }else {
                doneLocationChangeOnMap(false);
            }


        }

        /**
         * Always installs a new Cabtype fragment first, even when no mode is active. Pickup and
         * drop restore the menu button and tell a visible chooser the pick is done; confirmed
         * home/work passes the map address to SetupHomeWork, returning early without resetting the
         * mode if that fragment is not shown; stop writes the chosen place into its slot and opens
         * StopsChooseer. The mode ends at -1.
         */
        public void doneLocationChangeOnMap(boolean needUpdateAfterLocationChange) {
            cabtype = new Cabtype();
            showbottomFragment(cabtype);
            if (locationChangeFor == -1) {
                return;
            }
            rl_location_change_layout.setVisibility(View.GONE);
            if (cabtype != null) {
                cabtype.setupVisibility(View.VISIBLE);
            }
            if (getAddressChooserFrag() != null) {
                getAddressChooserFrag().setupVisibility(View.VISIBLE);
            }

            if (locationChangeFor == LocationChangeOnMapHandler.PICKUP
                    || locationChangeFor == LocationChangeOnMapHandler.DROP) {
                iv_menubtn.setVisibility(View.VISIBLE);
                iv_menubackbtn.setVisibility(View.GONE);
                iv_menubackbtn.setColorFilter(null);
                if (getAddressChooserFrag() != null && getAddressChooserFrag().isVisible()) {
                    getAddressChooserFrag().mapLocationSelectionDone();
                }

            } else if (locationChangeFor == LocationChangeOnMapHandler.HOMEWORKEMPLOYEE) {
                if (needUpdateAfterLocationChange) {
                    Fragment fragment = mActivity.getFullFragment();
                    if (fragment == null || !(fragment instanceof SetupHomeWork)) {
                        return;
                    }
                    if (fragment instanceof SetupHomeWork) {

                        ((SetupHomeWork) fragment).addressSelected(((SetupHomeWork) fragment).getMapAddress());
                    }
                }
                resetMapData();
            } else if (locationChangeFor == LocationChangeOnMapHandler.STOP) {
                if (needUpdateAfterLocationChange) {
                    if (stopsChooser_topBar != null) {
                        // A new stops list is seeded with the picker's pickup so the stops screen
                        // has a start point.
                        if (stopsList == null) {
                            stopsList = new StopsAddressListModel();
                            stopsList.setPickupLocation(getLocationChangeOnMapHandler().getPickupLocation());
                        }
                        LocationSeletionFragment.LocationmodalFull.Locationmodal stopSelectedLocation = stopsChooser_topBar.getStopAddress();
                        // The new stop is stored with arrived "NO", so it is drawn with the active
                        // icon, and its coordinates are kept as strings.
                        StopsAddressListModel.WayPointModel wayPointModel = new StopsAddressListModel.WayPointModel();
                        wayPointModel.setAddress(stopSelectedLocation.getFulladdress());
                        wayPointModel.setArrived("NO");
                        wayPointModel.setLongitude("" + stopSelectedLocation.getLongitude());
                        wayPointModel.setLatitude("" + stopSelectedLocation.getLatitude());

                        // Slot 4 replaces the drop instead of a stop; position 0 changes nothing.
                        switch (stopSelectionPosition) {
                            case 1:
                                stopsList.setStop1(wayPointModel);
                                break;
                            case 2:
                                stopsList.setStop2(wayPointModel);
                                break;
                            case 3:
                                stopsList.setStop3(wayPointModel);
                                break;
                            case 4:
                                stopsList.setDropLocation(stopSelectedLocation);
                                break;
                        }

                    }

                }
                resetMapData();
                // Position and mode are reset before StopsChooseer is built, so a rebuilt top bar
                // goes back to the address chooser.
                stopSelectionPosition = 0;
                locationChangeFor = -1;
                StopsChooseer frag = new StopsChooseer();
                frag.setLeftmenuHandler(mActivity.getLeftmenuHandler());
                frag.setMapHandler(mActivity.getMapHandler());
                if (stopsList == null) {
                    stopsList = new StopsAddressListModel();
                }
                frag.setStopsAddressListModel(stopsList);

                mActivity.addFragment(frag, true, true, 0);

            }
            stopSelectionPosition = 0;
            locationChangeFor = -1;
        }
    }

    /**
     * Assigned at the end of the constructor and used for every change to the top and bottom
     * containers.
     */
    private MainActivityInterface mMainActivityInterface;
}
