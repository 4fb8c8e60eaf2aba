/*
 * Shows the rider's running booking: driver and car details, the live driver marker, arrival and
 * drop times, and actions to call, cancel, share, change payment or edit stops. The booking record
 * loaded from the local database into notificationModalDetaildb is the shared state that every
 * path reads and updates. Status changes reach it three ways. BookingCheckHandler repeats a poll
 * through callgetBookingdetail and onSuccessResponse every 15 seconds; push notifications arrive
 * through notificationReceive; channel events arrive through messageRecieved. Each path maps the
 * trip status to screen changes, and statuses 5 and 7 end in addRideCompleteFrag. The view is
 * built once and reused, while onResume and onDestroyView start and stop the poll and the
 * listeners.
 */
package com.renbevo.muve.bookings.runningbooking;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fensavan.pusher.PusherHandler;
import com.fensavan.pusher.PusherListner;
import com.torveNex.CustomTextview;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.permissions.PermissionHelperNew;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.dialogs.CarImageDialog;
import com.renbevo.muve.dialogs.ForgotPasswordDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.dialogs.PaymentMethodSelectionDialogSL;
import com.renbevo.muve.dialogs.ReasonCancelDialog;
import com.renbevo.muve.dialogs.StopReachedDialog;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.fragments.StopsChooseer;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CancelTripModelRest;
import com.renbevo.muve.modals.ChangePaymentMethodResponse;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.DistanceMatrixModal;
import com.renbevo.muve.modals.MaskedNumberModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.Pushermessagemodal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_Frag;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.MarkerAnimation;
import com.renbevo.muve.utilities.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as REST listener through its RestClient, notification listener and channel listener, so all
 * callbacks land here. setBookingId is expected before onCreateView, because findViews and
 * onResume load the record by that id; with the default empty id, onResume neither loads nor
 * polls.
 */
public class Driver_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener, NotificationListner, PusherListner {
    private static final String TAG = "Driver_Frag";
    private MainActivity mActivity;
    LeftmenuHandler leftmenuHandler;
    ImageView iv_menubtn, iv_menubackbtn;
    MapHandler mapHandler;
    ImageView iv_currentlocation;
    RatingBar rb_ratingbar;
    TextView tv_rating;

    ImageView iv_sosicon, iv_shareicon;

    ImageView iv_profilepic, iv_car_pic;
    CustomTextview tv_callbtn, tv_drivername, tv_cabtype, tv_carmake, tv_cabcolor, tv_platenumber, tv_daytime, tv_date, tv_cancelbtn;
    ProgressBar pb_iamge,pb_car_iamge;
    RestClient restClient;
    /**
     * Drives the booking poll. Message 1 runs one callgetBookingdetail, and the reply handlers
     * queue the next message 1 after 15000 ms while the fragment is visible.
     */
    private BookingCheckHandler mBookingCheckHandler;
    /**
     * Local copy of the booking, null when the database has no row for bookingId. Poll replies,
     * notifications and stop arrivals change it in place, and the poll replaces it with a fresh
     * database read after writing a changed status.
     */
    NotificationModal.NotificationModalDetail notificationModalDetaildb;
    /**
     * Empty until setBookingId; onResume skips loading and polling, and callgetBookingdetail sends
     * nothing, while it is empty.
     */
    String bookingId = "";
    MyApplication myApplication;
    PusherHandler pusherHandler;

    ImageView payment_method_icon;
    ImageView chanage_stops_icon;

    /**
     * Guard that lets addRideCompleteFrag open the result screen at most once; checkRideStatus
     * sets it back to false before posting for statuses 5 and 7.
     */
    boolean addridecomplete = false;

    /**
     * Stop currently watched for arrival in messageRecieved: the first stop whose arrived flag is
     * NO. Once it is marked YES, the next location event picks the following NO stop.
     */
    StopsAddressListModel.WayPointModel curruntWaypoint = null;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    View rootView;

    /**
     * Built in setUpmap around the driver marker; location events move the marker through it.
     */
    MarkerAnimation markerAnimation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (MainActivity) context;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapHandler = mActivity.getMapHandler();
        leftmenuHandler = mActivity.getLeftmenuHandler();
        myApplication = (MyApplication) mActivity.getApplication();
        // Registered here and removed in onDestroyView, so notificationReceive is only called
        // while the view exists.
        myApplication.addNotificationListner(this);

        // The handler holds the fragment only through a weak reference, so a queued poll message
        // does not keep a destroyed fragment in memory.
        mBookingCheckHandler = new BookingCheckHandler(new WeakReference<>(this));
        Utils.printLog("Driver frag listner set");

        // rootView survives view destruction, so when the fragment returns from the back stack the
        // same layout is returned and findViews, setData and the delayed map setup are not run
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_driver, container, false);
            Log.d(TAG, " " + mActivity.toString());
            findViews();
            setData();
            // Map setup waits 1000 ms so rootView has been laid out and getHeight returns its real
            // size; if the fragment is no longer visible by then, the map is left as it is.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        int abc_action_bar_default_hight_material = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
                        int botom = getResources().getDimensionPixelSize(R.dimen.remove_paadingformap);

                        // Bottom map padding is the view height less the remove_paadingformap
                        // dimension; a 900 px view and a 100 px dimension give 800 px.
                        int new_botom = rootView.getHeight() - botom;
                        mapHandler.setMappadding(5, abc_action_bar_default_hight_material, 5, new_botom);

                        setUpmap();

                        // After setUpmap has drawn the booking, the current location is read from
                        // the map fragment and set on it again.
                        Location mylocation = mapHandler.getCustomMapFragment().getCurrentLocation();
                        mapHandler.getCustomMapFragment().setCurrentLocation(mylocation);

                    }
                }
            }, 1000);

        }
        // The menu buttons belong to the activity layout, not rootView, so they are looked up and
        // reset on every onCreateView, even when the cached view is reused.
        iv_menubtn = (ImageView) mActivity.findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) mActivity.findViewById(R.id.iv_menubackbtn);
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);

        leftmenuHandler.setHeader("YOUR MUVE");

        return rootView;
    }

    /**
     * Undoes the channel and notification registrations and removes queued poll messages; the
     * cached rootView itself is kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pusherHandler != null) {
            pusherHandler.removePubnubListner(this);
        }
        // Without this, a pending message 1 would go on to run callgetBookingdetail after the view
        // is gone, because the fragment object can still be reachable.
        mBookingCheckHandler.removeMessages(1);
        myApplication.removeNotificationListner(this);
        Utils.printLog("Driver frag listner null");

    }

    @Override
    public void onResume() {
        super.onResume();
        // The record is reloaded from the database. Any queued poll is replaced by an immediate
        // one, so a resume does not add a second queued message.
        if (bookingId != null && !bookingId.isEmpty()) {
            notificationModalDetaildb = myApplication.getDatabaseHandler().getsingleBooking(bookingId);
            mBookingCheckHandler.removeMessages(1);
            mBookingCheckHandler.sendEmptyMessage(1);
        }

        // These run even with an empty id. With a null record, checkRideStatus and
        // setupIfTripStarted do nothing, but setupPubnub still connects and registers the
        // listener.
        checkRideStatus(notificationModalDetaildb);
        setupIfTripStarted();
        setupPubnub();
    }

    /**
     * Clears the map, creates the RestClient whose replies come back to this fragment's
     * ApiHitListener methods, and loads the booking record before the views are bound; setData
     * reads that record.
     */
    private void findViews() {
        mapHandler.clearMap();
        restClient = new RestClient(mActivity, this);
        notificationModalDetaildb = myApplication.getDatabaseHandler().getsingleBooking(bookingId);

        iv_currentlocation = (ImageView) rootView.findViewById(R.id.iv_currentlocation);
        rb_ratingbar = (RatingBar) rootView.findViewById(R.id.rb_ratingbar);
        tv_rating = (TextView) rootView.findViewById(R.id.tv_rating);

        // The SOS and share icons sit in the activity layout; this fragment becomes their click
        // listener.
        iv_sosicon = (ImageView) mActivity.findViewById(R.id.iv_sosicon);
        iv_shareicon = (ImageView) mActivity.findViewById(R.id.iv_shareicon);


        iv_profilepic = (ImageView) rootView.findViewById(R.id.iv_profilepic);
        iv_car_pic = (ImageView) rootView.findViewById(R.id.iv_car_pic);


        tv_callbtn = (CustomTextview) rootView.findViewById(R.id.tv_callbtn);
        tv_drivername = (CustomTextview) rootView.findViewById(R.id.tv_drivername);
        tv_cabtype = (CustomTextview) rootView.findViewById(R.id.tv_cabtype);
        tv_carmake = (CustomTextview) rootView.findViewById(R.id.tv_carmake);
        tv_cabcolor = (CustomTextview) rootView.findViewById(R.id.tv_cabcolor);
        tv_platenumber = (CustomTextview) rootView.findViewById(R.id.tv_platenumber);
        tv_daytime = (CustomTextview) rootView.findViewById(R.id.tv_daytime);
        tv_date = (CustomTextview) rootView.findViewById(R.id.tv_date);
        tv_cancelbtn = (CustomTextview) rootView.findViewById(R.id.tv_cancelbtn);
      
        pb_iamge = (ProgressBar) rootView.findViewById(R.id.pb_iamge);
        pb_car_iamge = (ProgressBar) rootView.findViewById(R.id.pb_car_iamge);
        payment_method_icon = (ImageView) rootView.findViewById(R.id.payment_method_icon);
        chanage_stops_icon = (ImageView) rootView.findViewById(R.id.chanage_stops_icon);
        Utils.wordFollowsIcon(payment_method_icon, rootView.findViewById(R.id.tv_payment_method_word));
        Utils.wordFollowsIcon(chanage_stops_icon, rootView.findViewById(R.id.tv_chanage_stops_word));

        tv_callbtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);
        iv_currentlocation.setOnClickListener(this);

        iv_sosicon.setOnClickListener(this);
        iv_shareicon.setOnClickListener(this);

        tv_platenumber.setOnClickListener(this);

        payment_method_icon.setOnClickListener(this);
        chanage_stops_icon.setOnClickListener(this);
    }

    /**
     * Status 4 hides SOS, share and cancel and shows the trip started text. Any other status hides
     * SOS and share but keeps cancel visible. Nothing changes while the record is null.
     */
    public void setupIfTripStarted() {
        if (notificationModalDetaildb != null) {
            if (notificationModalDetaildb.getTripStatus() == 4) {

                iv_sosicon.setVisibility(View.GONE);
                iv_shareicon.setVisibility(View.GONE);
                tv_cancelbtn.setVisibility(View.GONE);

                mapHandler.setDriverArrivalText("Trip started", true);
            } else {

                iv_sosicon.setVisibility(View.GONE);
                iv_shareicon.setVisibility(View.GONE);
                tv_cancelbtn.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Fills the driver panel from the record. When the record is missing or has no driver name, it
     * asks the server for the booking instead, and the poll reply copies driver fields and calls
     * setData again. The payment and stops icons are set in both cases.
     */
    private void setData() {
        if (notificationModalDetaildb != null && notificationModalDetaildb.getName() != null && !notificationModalDetaildb.getName().isEmpty()) {
            tv_drivername.setText(notificationModalDetaildb.getName());
            tv_cabtype.setText(notificationModalDetaildb.getCab_type());


            // The cab type shown first comes from the record. It is then replaced by the name of
            // the vehicle whose id matches the record's cab id, from the vehicle list cached as
            // JSON under "vechiles"; with no match the record's text stays.
            String allcabsname = AppPrefs.getStringKeyvaluePrefs(mActivity, "vechiles");
            if (Utils.checkValidString(allcabsname)) {
                Gson gson = new Gson();
                VechileModalFull responsemodel = gson.fromJson(allcabsname, VechileModalFull.class);
                if (responsemodel.getData() != null) {
                    for (VechileModalFull.Vechilemodal modal : responsemodel.getData()) {
                        if (modal.getId().equals(notificationModalDetaildb.getCab_id())) {
                            tv_cabtype.setText(modal.getName());
                            break;
                        }
                    }
                }
            }

            tv_platenumber.setText(notificationModalDetaildb.getPlate_number());
            tv_cabcolor.setText(notificationModalDetaildb.getCab_color());

            // Time and date are both split from the one server date string, and only when it is
            // non-empty; otherwise the earlier text stays.
            if (Utils.checkValidString(notificationModalDetaildb.getBooking_date())) {
                tv_daytime.setText(Utils.getTimeFromServerString(notificationModalDetaildb.getBooking_date()));
                tv_date.setText(Utils.getDateFromServerString(notificationModalDetaildb.getBooking_date()));
            }
            if (Utils.checkValidString(notificationModalDetaildb.getCab_color())) {
                tv_cabcolor.setText(notificationModalDetaildb.getCab_color());
            }
            if (Utils.checkValidString(notificationModalDetaildb.getCar_make())) {
                tv_carmake.setText(notificationModalDetaildb.getCar_make());
            }
            // The same rating value feeds both the formatted text and the star bar.
            tv_rating.setText(Utils.getValidRatingDecimalFormat(notificationModalDetaildb.getRating()));
            rb_ratingbar.setRating(notificationModalDetaildb.getRating());


            // A missing driver image falls back to the site's img/noimage.png, so the loader
            // always gets a URL; if no bitmap comes back, the launcher icon is shown instead.
            String url = notificationModalDetaildb.getImage();
            if (!Utils.checkValidString(notificationModalDetaildb.getImage())) {
                url = mActivity.getString(R.string.web_url) + "img/noimage.png";
            }
            pb_iamge.setVisibility(View.VISIBLE);
            // Ion loads the image asynchronously. Its callback hides the spinner and crops the
            // bitmap to a circle of the drawer profile size.
            Ion.with(mActivity).load(url).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    pb_iamge.setVisibility(View.GONE);
                    if (bitmap != null) {
                        Bitmap image = Utils.getCircleimg(bitmap, mActivity.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer));
                        iv_profilepic.setImageBitmap(image);
                    } else {
                        iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                    }
                }
            });

            // The car photo follows the same flow, with the profile placeholder as the fallback
            // image.
            String url_car_pic = notificationModalDetaildb.getCab_photo();
            if (!Utils.checkValidString(notificationModalDetaildb.getCab_photo())) {
                url_car_pic = mActivity.getString(R.string.web_url) + "img/noimage.png";
            }
            pb_car_iamge.setVisibility(View.VISIBLE);
            Ion.with(mActivity).load(url_car_pic).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    pb_car_iamge.setVisibility(View.GONE);
                    if (bitmap != null) {
                        Bitmap image = Utils.getCircleimg(bitmap, mActivity.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer));
                        iv_car_pic.setImageBitmap(image);
                    } else {
                        iv_car_pic.setImageResource(R.mipmap.profile_place_holder);
                    }
                }
            });

        } else {
            callgetBookingdetail();
        }

        // The payment icon follows the method stored as JSON under PAYMENT_METHOD, the key the
        // change-payment reply writes. Both icons are hidden when no country or no method is
        // stored, and also for any country other than "Sri Lanka".
        String puymentdetail = AppPrefs.getStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD");
        Gson gson = new Gson();
        CreditCardModal creditCardModal = gson.fromJson(puymentdetail, CreditCardModal.class);
        String country = AppPrefs.getCurrentCountry(mActivity);
        if (country == null || country.isEmpty() || creditCardModal == null) {
            payment_method_icon.setVisibility(View.GONE);
            chanage_stops_icon.setVisibility(View.GONE);
        } else {
            if ("Sri Lanka".equals(country)) {
                payment_method_icon.setVisibility(View.VISIBLE);

                // Flags are tested in the order cash, wallet, corporate, mCash. The first true
                // flag picks the icon, and a model with none set counts as a card.
                if (creditCardModal.isCash()) {
                    payment_method_icon.setImageResource(R.mipmap.cash);
                } else if (creditCardModal.isWallet()) {
                    payment_method_icon.setImageResource(R.mipmap.mpoints);
                } else if (creditCardModal.isPaymentMethodCorporate()) {
                    payment_method_icon.setImageResource(R.mipmap.corporate_circular);
                } else if (creditCardModal.isPaymentMethodMCash()) {
                    payment_method_icon.setImageResource(R.mipmap.mcash_circular);
                } else {
                    payment_method_icon.setImageResource(R.mipmap.card);
                }
                chanage_stops_icon.setVisibility(View.VISIBLE);
            } else {
                payment_method_icon.setVisibility(View.GONE);
                chanage_stops_icon.setVisibility(View.GONE);
            }
        }
        // This last check settles the stops icon by itself: it is shown exactly when the map
        // handler reports fixed fare enabled, whatever the country branch set.
        if (mapHandler.isFixedFareEnabled()) {
            chanage_stops_icon.setVisibility(View.VISIBLE);
        } else {
            chanage_stops_icon.setVisibility(View.GONE);
        }


    }

    /**
     * Applies the stored trip status to the screen on resume, with the same actions the poll reply
     * uses for a changed status. A null record is ignored, and statuses not listed leave the
     * screen unchanged.
     */
    private void checkRideStatus(NotificationModal.NotificationModalDetail modal) {

        if (modal != null) {
            switch (modal.getTripStatus()) {
                // trip started
                case 4:
                    setupIfTripStarted();
                    mapHandler.setPinging(false);
                    mapHandler.setInTrip(true);
                    mapHandler.setDriverArrivalText("Trip started", true);
                    mapHandler.showTopFragment();
                    break;
                // trip ended
                case 5:
                    mapHandler.setPinging(false);
                    mapHandler.setInTrip(false);
                    // The flag is reset so addRideCompleteFrag can run even if an earlier attempt
                    // set it. Posting to the main looper runs the call after the current onResume
                    // work.
                    addridecomplete = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addRideCompleteFrag();
                        }
                    });

                    break;
                // cancelled by the customer
                case 7:
                    // The cancellation outcome is only shown while the fragment is visible;
                    // otherwise this status causes nothing here.
                    if (mActivity != null && isVisible()) {
                        restClient.showToast("Booking cancelled successfully.");
                        mapHandler.hideTopFragment();
                        addridecomplete = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                addRideCompleteFrag();
                            }
                        });

                    }
                    break;
                // cancelled by the admin
                case 8:
                    if (mActivity != null && isVisible()) {
                        restClient.showToast("Sorry, your booking has been cancelled by the admin.");
                        // An admin cancellation removes the booking locally, sets map type 1,
                        // refreshes the activity's head service and leaves this screen through the
                        // activity back action.
                        myApplication.getDatabaseHandler().deleteBooking(modal.getBooking_id());
                        mapHandler.setMapType(1);
                        mapHandler.hideTopFragment();
                        mActivity.updateHeadService();
                        mActivity.onBackPressed();
                    }
                    break;
                // cancelled by the driver
                case 10:
                    mapHandler.hideTopFragment();
                    // There is no visibility check here; bookingCancelByDriverChangeScreen does
                    // its own.
                    bookingCancelByDriverChangeScreen("Sorry, your booking has been cancelled by the driver.");

                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Connects the shared channel handler, registers this fragment and subscribes to the driver's
     * channel. It runs on every resume, and onDestroyView removes the listener. Without a record
     * only the connection and the listener are set up.
     */
    private void setupPubnub() {
        pusherHandler = PusherHandler.getInstance();
        pusherHandler.connectPusher();
        pusherHandler.addPubnubListner(this);

        if (notificationModalDetaildb != null) {
            try {
                // The channel name is "private-driver_" followed by the driver id, e.g. id 42
                // gives "private-driver_42"; the three event names match the branches in
                // messageRecieved.
                String channelName = "private-driver_" + notificationModalDetaildb.getDriver_id();

                pusherHandler.subcribeChannelwithEvent(channelName, "client-driverlocation", "client-driverdrop", "client-driverarrive");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_currentlocation:
                mapHandler.moveToCurrentLocation();
                break;
            case R.id.iv_sosicon:

                callSos();

                break;
            case R.id.iv_shareicon:
                try {
                    shareRide();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.payment_method_icon:
                changePaymentMethod();
                break;

            case R.id.tv_callbtn:
                // With no record there is nothing to call. Otherwise the driver phone stored in
                // the record is dialled directly, not a masked number.
                if (notificationModalDetaildb == null) {
                    return;
                }

                makeCall(notificationModalDetaildb.getPhone());
                break;

            case R.id.tv_cancelbtn:
                if (notificationModalDetaildb != null) {

                    // The chosen reason sets isPayble. Exactly "No longer required", or any reason
                    // containing "Other :", sends true; every other reason sends false. An empty
                    // reason shows a validation error and returns before dismiss, so the dialog
                    // stays open.
                    ReasonCancelDialog reasonCancelDialog = new ReasonCancelDialog(mActivity, new ReasonCancelDialog.ReasonCancelListener() {
                        @Override

                        public void buttonClick(Dialog dialog, View view, String reson) {
                            Utils.hideKeyboard(mActivity, view);
                            switch (view.getId()) {
                                case R.id.tv_go:
                                    if (!Utils.checkValidString(reson)) {
                                        restClient.showErrorDialog(getString(R.string.text_validation_reason));
                                        return;
                                    }

                                    if (reson.equals("No longer required")) {
                                        callCalceltrip(reson, true);
                                    } else if (reson.contains("Other :")) {
                                        callCalceltrip(reson, true);
                                    } else {
                                        callCalceltrip(reson, false);
                                    }
                                    break;
                                default:
                                    break;


                            }
                            dialog.dismiss();
                        }
                    });
                    mActivity.setReasonCancelDialog(reasonCancelDialog);
                    reasonCancelDialog.show();
                }
                break;

            case R.id.tv_platenumber:
                if (notificationModalDetaildb != null) {
                    // Tapping the plate number shows the car photo in a dialog, or a toast when
                    // the record has no photo URL.
                    if (Utils.checkValidString(notificationModalDetaildb.getCab_photo())) {
                        new CarImageDialog(mActivity, notificationModalDetaildb.getCab_photo()).show();
                    } else {
                        restClient.showToast("No Cab Image Found.");
                    }
                }
                break;
            case R.id.chanage_stops_icon:
                goToChangeStops();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the stops editor in edit mode for this booking. It is seeded with the map handler's
     * stop list, or a new one, plus pickup and drop built from the record. The record must be
     * loaded and hold numeric coordinate strings, since Double.parseDouble throws otherwise.
     */
    private void goToChangeStops() {
        StopsChooseer stopsChooseer = new StopsChooseer();
        stopsChooseer.setLeftmenuHandler(mActivity.getLeftmenuHandler());
        stopsChooseer.setMapHandler(mapHandler);


        StopsAddressListModel stopsAddressListModel = mapHandler.getStopsList();
        if (stopsAddressListModel == null) {
            stopsAddressListModel = new StopsAddressListModel();
        }

        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodalPick = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
        locationmodalPick.setFulladdress(notificationModalDetaildb.getPikupaddress());
        locationmodalPick.setDescription(notificationModalDetaildb.getPikupaddress());
        locationmodalPick.setLatitude(Double.parseDouble(notificationModalDetaildb.getFrom_latitude()));
        locationmodalPick.setLongitude(Double.parseDouble(notificationModalDetaildb.getFrom_longitude()));
        stopsAddressListModel.setPickupLocation(locationmodalPick);

        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodalDrop = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
        locationmodalDrop.setFulladdress(notificationModalDetaildb.getDropaddress());
        locationmodalDrop.setDescription(notificationModalDetaildb.getDropaddress());
        locationmodalDrop.setLatitude(Double.parseDouble(notificationModalDetaildb.getTo_latitude()));
        locationmodalDrop.setLongitude(Double.parseDouble(notificationModalDetaildb.getTo_longitude()));
        stopsAddressListModel.setDropLocation(locationmodalDrop);

        stopsChooseer.setStopsAddressListModel(stopsAddressListModel);
        stopsChooseer.setEdit(true);
        stopsChooseer.setBookingId(bookingId);
        mActivity.addFragment(stopsChooseer, true, true, 0);
    }

    /**
     * Opens the payment picker with the stored method preselected. Picking a method sends it to
     * the server. Choosing to add a card opens the card screen, and once a card is added the
     * picker opens again.
     */
    private void changePaymentMethod() {
        String puymentdetail = AppPrefs.getStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD");
        Gson gson = new Gson();
        CreditCardModal creditCardModal = gson.fromJson(puymentdetail, CreditCardModal.class);

        new PaymentMethodSelectionDialogSL(mActivity, creditCardModal, new PaymentMethodSelectionDialogSL.PaymentMethodSelectionDialogListner() {
            @Override
            public void onPaymentMethodSelected(Dialog dialog, CreditCardModal onSelectedCard) {
                dialog.dismiss();
                // The type starts as CC and is overridden in the same flag order setData uses for
                // icons. A null or empty id is sent as "0". The reply is handled under request
                // code 71.
                String type = "CC";
                if (onSelectedCard.isCash()) {
                    type = "CASH";
                } else if (onSelectedCard.isWallet()) {
                    type = "WALLET";
                } else if (onSelectedCard.isPaymentMethodCorporate()) {
                    type = "CORPORATE";
                } else if (onSelectedCard.isPaymentMethodMCash()) {
                    type = "MCASH";
                }

                restClient.showProgDialog();
                restClient.changePaymentMethod(type, onSelectedCard.getId() == null || onSelectedCard.getId().isEmpty() ? "0" : onSelectedCard.getId());

            }

            @Override
            public void onNewCardSelected(Dialog dialog) {
                dialog.dismiss();
                Creditcard_Frag creditcard_frag = new Creditcard_Frag();
                creditcard_frag.setAddNewCardListner(new Creditcard_Frag.AddNewCardListner() {
                    @Override
                    public void addNewCard(List<CreditCardModal> creditCardModals) {
                        // After a new card is saved, the picker is shown again so the rider can
                        // choose that card.
                        getRiderCards();
                        changePaymentMethod();
                    }
                });

                mActivity.addFragment(creditcard_frag, true, false, 0);
            }
        });
    }


    /**
     * Writes cards back under "creditcards" in the response shape getRiderCards reads, with error
     * set to false so a later read accepts them; refData is only set when given.
     */
    private void saveUpdatedList(final List<CreditCardModal> creditCardModals, AvgRatingModalrest.RefData refData) {
        CreditCardResponse serverResponse = new CreditCardResponse();
        serverResponse.setError(false);
        serverResponse.setData(creditCardModals);
        if (refData != null) {
            serverResponse.setRefdata(refData);
        }
        AppPrefs.setStringKeyvaluePrefs(mActivity, "creditcards", new Gson().toJson(serverResponse));
    }


    /**
     * Reads the cached cards under "creditcards" and returns a two-element array: the non-wallet
     * cards, then the reference data. Invalid JSON, a parse error or an error response give an
     * empty list and null refData. Three cached entries with one wallet entry return the other
     * two.
     */
    public Object[] getRiderCards() {
        List<CreditCardModal> creditCardModals = new ArrayList<>();

        AvgRatingModalrest.RefData refData=null;

        String creditcardstr = AppPrefs.getStringKeyvaluePrefs(mActivity, "creditcards");
        if (Utils.checkValidJSON(creditcardstr)) {
            Gson gson = new Gson();
            CreditCardResponse serverResponse = null;
            try {
                serverResponse = gson.fromJson(creditcardstr, CreditCardResponse.class);
            } catch (JsonSyntaxException e) {
            }
            if (serverResponse != null && !serverResponse.isError()) {
                refData = serverResponse.getRefdata();
                List<CreditCardModal> cardModals = serverResponse.getData();
                if (cardModals != null && cardModals.size() > 0) {
                    creditCardModals.clear();
                    for (CreditCardModal modal : cardModals) {
                        if (!modal.isWallet()) {
                            creditCardModals.add(modal);

                        }
                    }
                }
            }
        }

        return new Object[]{creditCardModals, refData};
    }

    /**
     * Puts bookingId into %s, so id 123 gives web_url plus "live_tracking.php?trip_id=123". The
     * link is offered through the system share chooser as plain text.
     */
    private void shareRide() throws UnsupportedEncodingException {
        String url = mActivity.getString(R.string.web_url) + "live_tracking.php?trip_id=%s";
        url = String.format(url, bookingId);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Muve track your friend");
        String str = "Hi,\n" + "  Track me using below link\n" + url;
        sendIntent.putExtra(Intent.EXTRA_TEXT, str);
        startActivity(Intent.createChooser(sendIntent, "Share Ride"));
    }

    /**
     * needCallPermission returns true when the permission still has to be requested; the call then
     * happens later from the grant callback, which calls makeCall again. ACTION_CALL dials
     * straight away, which is why the call permission is required.
     */
    private void makeCall(String phoneNumber) {
        if (!needCallPermission(phoneNumber)) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                restClient.showErrorDialog(getString(R.string.text_no_app_for_call));
            }
        }
    }

    private boolean needCallPermission(final String number) {
        return PermissionHelperNew.needCallPermission(this, new PermissionHelperNew.OnSpecificPermissionGranted() {
            @Override
            public void onPermissionGranted(boolean success, boolean dontask, String permission, int requestCode) {
                // 1224: call permission request
                if (requestCode == 1224) {
                    // On grant the call is retried. On denial the helper shows the never-ask alert
                    // if the rider chose not to be asked again, and otherwise the specific denial
                    // alert.
                    if (success) {
                        makeCall(number);
                    } else {
                        if (dontask) {
                            PermissionHelperNew.showNeverAskAlert(mActivity, false, 1224);
                        } else {
                            PermissionHelperNew.showSpecificDenyAlert(mActivity, permission, requestCode, false, Driver_Frag.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelperNew.onSpecificRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }


    //calling apis

    private void callCalceltrip(String reson, boolean isPayble) {
        // Cancels only with a loaded record and a stored user. The current map position goes with
        // the request, or "0" and "0" when it is unknown, along with the user's language; the
        // reply is request 19.
        if (notificationModalDetaildb != null) {
            Ridermodal.UserDetail user = AppPrefs.getuserDetail(mActivity);
            if (user == null) {
                return;
            }

            String latitude = "0", longitude = "0";
            LatLng latLng = mapHandler.getCustomMapFragment().getCurrentLatlng();
            if (latLng != null) {
                latitude = String.valueOf(latLng.latitude);
                longitude = String.valueOf(latLng.longitude);
            }
            restClient.showProgDialog("Wait...");
            restClient.cancelTrip(notificationModalDetaildb.getBooking_id(), reson, isPayble, latitude, longitude, user.getLanguage());
        }

    }

    /**
     * Sends an SOS for this booking behind a progress dialog. The failure handlers use the SOS
     * error label for every request code except 19 and the poll.
     */
    private void callSos() {
        if (notificationModalDetaildb != null) {
            restClient.showProgDialog("Wait...");
            restClient.callSos(notificationModalDetaildb.getBooking_id());
        }

    }

    /**
     * Checks that both the driver's and the rider's phone numbers are non-empty, then requests a
     * masked number for the pair; the request 65 reply dials the returned number.
     */
    private void getMaskedNumber() {
        if (notificationModalDetaildb != null) {
            Ridermodal.UserDetail user = AppPrefs.getuserDetail(mActivity);
            if (user == null) {
                return;
            }

            String driverno = notificationModalDetaildb.getPhone();
            String customerno = user.getPhone();

            if (!Utils.checkValidString(driverno)) {
                restClient.showErrorDialog(getString(R.string.text_driver_number_not_found));
                return;
            }
            if (!Utils.checkValidString(customerno)) {
                restClient.showErrorDialog(getString(R.string.text_customer_number_not_found));
                return;
            }
            restClient.showProgDialog("Wait...");
            restClient.generateMaskNumber(customerno, driverno);
        }

    }

    /**
     * One poll step: fetches the single booking in the user's language. With no booking id,
     * activity or stored user, nothing is sent; no reply comes back, so the 15-second chain ends.
     */
    private void callgetBookingdetail() {
        if (!bookingId.isEmpty() && mActivity != null) {
            Ridermodal.UserDetail user = AppPrefs.getuserDetail(mActivity);
            if (user == null) {
                return;
            }
            restClient.singlebookingDeatil(bookingId, user.getLanguage());
        }
    }

    /**
     * The synchronized method and the flag together open the result screen once. For status 7 the
     * final fare decides: a missing, unparseable or non-positive fare removes the booking and
     * returns to booking a ride. "0.00" parses to 0 and goes back, while "150" opens the result
     * screen.
     */
    private synchronized void addRideCompleteFrag() {
        if (!addridecomplete && mActivity != null && notificationModalDetaildb != null) {
            addridecomplete = true;
            // cancelled by the customer: without a fare there is nothing to show
            if (notificationModalDetaildb.getTripStatus() == 7) {
                double tamount = 0;
                try {
                    if (Utils.checkValidString(notificationModalDetaildb.getFinalfare())) {
                        tamount = Double.parseDouble(notificationModalDetaildb.getFinalfare());
                    }
                } catch (NumberFormatException e) {
                }
                if (tamount <= 0) {
                    myApplication.getDatabaseHandler().deleteBooking(notificationModalDetaildb.getBooking_id());
                    mapHandler.setMapType(1);
                    mActivity.updateHeadService();
                    mActivity.goToBookRide();
                    return;
                }

            }

            // Any other status, and a cancellation with a fare, opens RideDetailComplete for this
            // booking.
            mActivity.updateHeadService();
            RideDetailComplete rideDetailComplete1 = new RideDetailComplete();
            rideDetailComplete1.setBookingId(notificationModalDetaildb.getBooking_id());
            mActivity.addFragment(rideDetailComplete1, true, true, 0);

        }
    }


    @Override
    public void onSuccessResponse(int requestCode, Object data) {
        String responcce = (String) data;
        if (Utils.checkValidString(responcce)) {
            // 19: cancel trip
            if (requestCode == 19) {
                // The top panel is hidden before parsing, so it is hidden even when the reply
                // turns out to be an error.
                restClient.hideProgDialog();
                mapHandler.hideTopFragment();

                CancelTripModelRest model = null;
                Gson gson = new Gson();
                try {
                    model = gson.fromJson(responcce, CancelTripModelRest.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (model == null) {
                    restClient.showErrorDialog("Parsing Excption");
                    return;
                }

                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());
                    return;
                }

                // Fare details in new_data mark the booking cancelled with its charges, set both
                // final fare and subtotal to the total fare, and save them to the database. A data
                // object alone only sets status 7, so addRideCompleteFrag then decides from the
                // fare already in the record.
                if (model.getNew_data() != null) {
                    notificationModalDetaildb.setTripStatus(7);
                    notificationModalDetaildb.setAdmin_charge(model.getNew_data().getAdmin_charge());
                    notificationModalDetaildb.setCancellation_charge(model.getNew_data().getCancellation_charge());
                    notificationModalDetaildb.setFinalfare(model.getNew_data().getTotal_fare());
                    notificationModalDetaildb.setSubtotal(model.getNew_data().getTotal_fare());
                    myApplication.getDatabaseHandler().updateBookingCancelled(model.getNew_data());
                }
                if (model.getData() != null) {
                    notificationModalDetaildb.setTripStatus(7);
                }

                // The toast and the result screen only follow while the fragment is visible.
                if (mActivity != null && isVisible()) {
                    restClient.showToast(model.getMessage());
                    addRideCompleteFrag();
                }


            } else if (requestCode == 22) {
                restClient.hideProgDialog();

                // Parses a generic error-and-message reply and shows the message as an error
                // dialog or as a toast, depending on the error flag.
                ForgotPasswordDialog.Responsemodel registerModalRest = null;
                Gson gson = new Gson();
                try {
                    registerModalRest = gson.fromJson(responcce, ForgotPasswordDialog.Responsemodel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (registerModalRest == null) {
                    restClient.showErrorDialog("Parsing Excption");
                    return;
                }
                if (registerModalRest.isError()) {
                    restClient.showErrorDialog(registerModalRest.getMessage());
                } else {
                    restClient.showToast(registerModalRest.getMessage());
                }


            // 65: masked number
            } else if (requestCode == 65) {
                restClient.hideProgDialog();

                MaskedNumberModalRest model = null;
                Gson gson = new Gson();
                try {
                    model = gson.fromJson(responcce, MaskedNumberModalRest.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (model == null) {
                    restClient.showErrorDialog("Parsing Excption");
                    return;
                }
                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());

                } else {
                    if (model.getData() != null) {

                        // Every "+61" in the returned number becomes "0" before dialling, e.g.
                        // "+61400" becomes "0400"; nothing is dialled when the result is empty.
                        if (Utils.checkValidString(model.getData().getTwilio_number().replace("+61", "0"))) {
                            makeCall(model.getData().getTwilio_number().replace("+61", "0"));
                        }

                    }
                }

            // 30: booking detail poll
            } else if (requestCode == 30) {

                // Poll reply. Invalid JSON, an error flag or an empty booking list end the
                // handling without queuing another poll. Only the first booking in the list is
                // used.
                if (!Utils.checkValidJSON(responcce)) {
                    return;
                }

                RunningbookingmodalRest model = new Gson().fromJson(responcce, RunningbookingmodalRest.class);

                if (model == null || model.isError()) {
                    return;
                }
                if (model.getData() == null || model.getData().isEmpty()) {
                    return;
                }
                ArrayList<RunningbookingmodalRest.BookingDetail> bookingDetailArrayList = new ArrayList<>();
                bookingDetailArrayList.addAll(model.getData());
                RunningbookingmodalRest.BookingDetail bookingDetail = bookingDetailArrayList.get(0);
                if (bookingDetail == null) {
                    return;
                }
                RunningbookingmodalRest.DriverDetail driverDetail = bookingDetail.getDriver_detail();
                if (driverDetail == null) {
                    return;
                }

                if (notificationModalDetaildb == null) {
                    return;
                }
                // Driver and car fields are copied on every reply, and setData redraws the panel
                // before the status is compared.
                notificationModalDetaildb.setPlate_number(driverDetail.getPlatenumber());
                notificationModalDetaildb.setCar_make(driverDetail.getCabmake());
                notificationModalDetaildb.setCab_color(driverDetail.getCabcolor());
                notificationModalDetaildb.setCab_photo(driverDetail.getCabphoto());
                notificationModalDetaildb.setImage(driverDetail.getDriverimg());

                setData();

                // A changed status is stored with any fare details, written to the database and
                // read back, so the record matches the saved row. A local status of 3 with a
                // server status of 4 takes this branch, queues another poll and shows the trip as
                // started.
                if (notificationModalDetaildb.getTripStatus() != bookingDetail.getStatus()) {

                    notificationModalDetaildb.setTripStatus(bookingDetail.getStatus());
                    if (bookingDetail.getFare_details() != null) {
                        RunningbookingmodalRest.FareDetail fareDetail = bookingDetail.getFare_details();
                        notificationModalDetaildb.setAdmin_charge(fareDetail.getAdmin_charge());
                        notificationModalDetaildb.setCancellation_charge(fareDetail.getCancellation_charge());
                        notificationModalDetaildb.setFinalfare(fareDetail.getTotal_fare());
                        notificationModalDetaildb.setSubtotal(fareDetail.getSubtotal());
                    }

                    DatabaseHandler databaseHandler = myApplication.getDatabaseHandler();
                    databaseHandler.insertupdateSingleServerBooking(bookingDetailArrayList);
                    databaseHandler.insertDriverforBooking(notificationModalDetaildb);
                    notificationModalDetaildb = databaseHandler.getsingleBooking(bookingId);
                    setData();
                    // Polling continues only for statuses below 5 while visible; at 5 and above
                    // the chain stops here.
                    if (bookingDetail.getStatus() < 5) {
                        if (isVisible()) {
                            mBookingCheckHandler.sendEmptyMessageDelayed(1, 15000);
                        }
                    }


                    // These actions mirror checkRideStatus, except that addridecomplete is not
                    // reset before addRideCompleteFrag runs.
                    if (bookingDetail.getStatus() >= 4) {


                        if (bookingDetail.getStatus() == 4) {
                            setupIfTripStarted();
                            mapHandler.setPinging(false);
                            mapHandler.setInTrip(true);
                            mapHandler.setDriverArrivalText("Trip started", true);
                            mapHandler.showTopFragment();
                        } else if (bookingDetail.getStatus() == 5) {
                            mapHandler.setPinging(false);
                            mapHandler.setInTrip(false);
                            addRideCompleteFrag();
                        } else if (bookingDetail.getStatus() == 7) {
                            if (mActivity != null && isVisible()) {
                                restClient.showToast("Booking cancelled successfully.");
                                mapHandler.hideTopFragment();
                                addRideCompleteFrag();
                            }

                        } else if (bookingDetail.getStatus() == 8) {
                            if (mActivity != null && isVisible()) {
                                restClient.showToast("Sorry, your booking has been cancelled by the admin.");
                                myApplication.getDatabaseHandler().deleteBooking(notificationModalDetaildb.getBooking_id());
                                mapHandler.setMapType(1);
                                mapHandler.hideTopFragment();
                                mActivity.updateHeadService();
                                mActivity.onBackPressed();
                            }

                        } else if (bookingDetail.getStatus() == 10) {

                            mapHandler.hideTopFragment();
                            bookingCancelByDriverChangeScreen("Sorry, your booking has been cancelled by the driver.");
                        }

                    }

                } else {
                    // For an unchanged status, the row is refreshed and the next poll queued only
                    // while visible and the "useronapp" preference is true; otherwise polling
                    // stops until something sends message 1 again.
                    if (isVisible()) {
                        if (AppPrefs.getBooleanKeyvaluePrefs(mActivity, "useronapp")) {
                            DatabaseHandler databaseHandler = myApplication.getDatabaseHandler();
                            databaseHandler.insertupdateSingleServerBooking(bookingDetailArrayList);

                            notificationModalDetaildb.setPlate_number(driverDetail.getPlatenumber());
                            notificationModalDetaildb.setCar_make(driverDetail.getCabmake());
                            notificationModalDetaildb.setCab_color(driverDetail.getCabcolor());
                            notificationModalDetaildb.setCab_photo(driverDetail.getCabphoto());
                            databaseHandler.insertDriverforBooking(notificationModalDetaildb);
                            setData();

                            mBookingCheckHandler.sendEmptyMessageDelayed(1, 15000);
                        }
                    }
                }


            // 71: change payment method
            } else if (requestCode == 71) {
                // Payment change reply: the server's default type sets the icon and the stored
                // PAYMENT_METHOD. Cash, wallet, corporate and mCash are stored as built models
                // with ids -2, -1, -3 and -4. Any other type stores the card details from the
                // reply.
                restClient.hideProgDialog();

                if (!Utils.checkValidJSON(responcce)) {
                    return;
                }

                ChangePaymentMethodResponse model = new Gson().fromJson(responcce, ChangePaymentMethodResponse.class);
                if (model == null) {
                    return;
                }

                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());
                } else {
                    CreditCardModal creditCardModal = new CreditCardModal();
                    String type = model.getData().getDefaultType();
                    if ("CASH".equals(type)) {
                        payment_method_icon.setImageResource(R.mipmap.cash);
                        creditCardModal.setCash(true);
                        creditCardModal.setWallet(false);
                        creditCardModal.setIsPaymentMethodCorporate(false);
                        creditCardModal.setIsPaymentMethodMCash(false);
                        creditCardModal.setId("-2");
                    } else if ("WALLET".equals(type)) {
                        payment_method_icon.setImageResource(R.mipmap.mpoints);
                        creditCardModal.setCash(false);
                        creditCardModal.setWallet(true);
                        creditCardModal.setIsPaymentMethodCorporate(false);
                        creditCardModal.setIsPaymentMethodMCash(false);
                        creditCardModal.setId("-1");
                    } else if ("CORPORATE".equals(type)) {
                        payment_method_icon.setImageResource(R.mipmap.corporate_circular);
                        creditCardModal.setCash(false);
                        creditCardModal.setWallet(false);
                        creditCardModal.setIsPaymentMethodCorporate(true);
                        creditCardModal.setIsPaymentMethodMCash(false);
                        creditCardModal.setId("-3");
                    } else if ("MCASH".equals(type)) {
                        payment_method_icon.setImageResource(R.mipmap.mcash_circular);
                        creditCardModal.setCash(false);
                        creditCardModal.setWallet(false);
                        creditCardModal.setIsPaymentMethodCorporate(false);
                        creditCardModal.setIsPaymentMethodMCash(true);
                        creditCardModal.setId("-4");
                    } else {
                        payment_method_icon.setImageResource(R.mipmap.card);
                        creditCardModal = model.getData().getCredit_card_details();
                    }


                    String paymentmethod = new Gson().toJson(creditCardModal, CreditCardModal.class);
                    AppPrefs.setStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD", paymentmethod);
                }


            }
        } else {
            // For request 30, an empty body keeps polling while visible. Any other request closes
            // the progress dialog and reports a failure with status 200, labelled as a cancel
            // error for 19 and as an SOS error otherwise.
            if (requestCode == 30) {
                if (isVisible()) {
                    mBookingCheckHandler.sendEmptyMessageDelayed(1, 15000);
                }
            } else {
                restClient.hideProgDialog();
                String msg = "Error in Send SOS";
                if (requestCode == 19) {
                    msg = "Error in CancelTrip";
                }
                restClient.showFailresponse(msg, 200, data);
            }
        }
    }

    /**
     * Follows the same split as an empty success body: the poll retries after 15 seconds while
     * visible, and other requests report the failure with the server's status code.
     */
    @Override
    public void onFailResponse(int requestCode, int statusCode, Object data) {
        if (requestCode == 30) {
            if (isVisible()) {
                mBookingCheckHandler.sendEmptyMessageDelayed(1, 15000);
            }
        } else {
            restClient.hideProgDialog();
            String msg = "Error in Send SOS";
            if (requestCode == 19) {
                msg = "Error in CancelTrip";
            }
            restClient.showFailresponse(msg, statusCode, data);
        }
    }

    /**
     * The poll retries as on failure. For other requests, unknown-host and closed-connection
     * errors show the no-internet message, and any other exception is shown with the request's
     * label.
     */
    @Override
    public void onRestError(int requestCode, Exception e) {
        if (requestCode == 30) {
            if (isVisible()) {
                mBookingCheckHandler.sendEmptyMessageDelayed(1, 15000);
            }
        } else {
            restClient.hideProgDialog();
            if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
                String msg = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(msg);
            } else {
                String msg = "Error in Send SOS";
                if (requestCode == 19) {
                    msg = "Error in CancelTrip";
                }
                restClient.showExcption(msg, e);
            }

        }

    }

    /**
     * Closes any progress dialog and shows the no-network notice; this method does not queue
     * another poll.
     */
    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * Notifications only count when they carry this booking's id. trip_started sets status 4 and
     * shows the started text a second later. completed sets 5 and opens the result screen.
     * driver_accepted_cancel sets 10 and shows the notification's alert text. Other types are
     * ignored.
     */
    @Override
    public void notificationReceive(NotificationModal.NotificationModalDetail notificationModalDetail) {
        if (notificationModalDetail != null) {
            if (notificationModalDetaildb != null && notificationModalDetail.getBooking_id().equals(notificationModalDetaildb.getBooking_id())) {
                if (notificationModalDetail.getNotification_type().equals("trip_started")) {
                    notificationModalDetaildb.setTripStatus(4);
                    setupIfTripStarted();
                    // new Handler() binds to the calling thread's looper, so this needs a thread
                    // that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapHandler.setDriverArrivalVisible();
                            mapHandler.setDriverArrivalText("Your trip started", true);
                        }
                    }, 1000);
                } else if (notificationModalDetail.getNotification_type().equals("completed")) {
                    notificationModalDetaildb.setTripStatus(5);
                    mapHandler.hideTopFragment();
                    addRideCompleteFrag();

                } else if (notificationModalDetail.getNotification_type().equals("driver_accepted_cancel")) {
                    notificationModalDetaildb.setTripStatus(10);
                    mapHandler.hideTopFragment();
                    bookingCancelByDriverChangeScreen(notificationModalDetail.getNotificationAlertMessage());
                }


            }
        }
    }

    /**
     * Acts only while visible. The local booking is deleted when cancellation charges are marked
     * "N" and kept otherwise. The map returns to type 1 and its layout, and a dialog shows the
     * message until it is dismissed.
     */
    private void bookingCancelByDriverChangeScreen(String message) {
        if (mActivity != null && isVisible()) {
            if (notificationModalDetaildb.getCancellation_charges_applied().equals("N")) {
                myApplication.getDatabaseHandler().deleteBooking(notificationModalDetaildb.getBooking_id());
            }

            mapHandler.setMapType(1);
            mActivity.updateHeadService();

            mapHandler.showLayout();

            MessageDialog messageDialog = new MessageDialog(mActivity, message, new MessageDialog.MessageDialogListner() {
                @Override
                public void buttonClick(Dialog dialog, View view) {
                    dialog.dismiss();
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Copies pickup, drop, coordinates and stops (as JSON) from the record into a booking model
     * for setUpDriverMap, then wraps the map handler's current driver marker in a MarkerAnimation.
     * Without a record nothing is drawn and markerAnimation stays null.
     */
    private void setUpmap() {
        if (notificationModalDetaildb != null) {

            CabbookModalRest.CabbookModal cabbookModal = new CabbookModalRest.CabbookModal();
            cabbookModal.setPickupaddress(notificationModalDetaildb.getPikupaddress());
            cabbookModal.setDropaddress(notificationModalDetaildb.getDropaddress());
            cabbookModal.setLatitude_from(notificationModalDetaildb.getFrom_latitude());
            cabbookModal.setLongitude_from(notificationModalDetaildb.getFrom_longitude());
            cabbookModal.setLatitude_to(notificationModalDetaildb.getTo_latitude());
            cabbookModal.setLongitude_to(notificationModalDetaildb.getTo_longitude());
            cabbookModal.setStops(new Gson().toJson(notificationModalDetaildb.getStops()));
            mapHandler.setUpDriverMap(notificationModalDetaildb, cabbookModal);

            markerAnimation = new MarkerAnimation(mapHandler.getCurrentDriverMarker());

        }


    }


    /**
     * Static, holding the fragment through a weak reference so queued messages do not keep it in
     * memory. It is created in onCreateView without an explicit looper, so it uses that thread's
     * looper. Only message 1 is handled, and it runs one poll step.
     */
    public static class BookingCheckHandler extends Handler {

        private WeakReference<Driver_Frag> driverFragRef;

        public BookingCheckHandler(WeakReference<Driver_Frag> driver_fragRef) {
            this.driverFragRef = driver_fragRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (driverFragRef == null) {
                return;
            }

            // A cleared reference means the fragment is gone, so the message is dropped and no
            // further poll is queued.
            Driver_Frag frag = this.driverFragRef.get();
            if (frag == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    frag.callgetBookingdetail();
                    break;
            }
        }
    }

    @Override
    public void channelConnected(String channel) {

    }

    /**
     * Handles the three subscribed events. Location updates move the driver marker and check stop
     * arrivals; arrive events carry a time model for the arrival text; drop events call
     * setupArriveDropTime without a model. JSON errors are printed and the event is dropped.
     */
    @Override
    public void messageRecieved(String channelName, String eventName, Object msg) {
        if (eventName.equals("client-driverlocation")) {
            try {

                // The payload is parsed into a model and serialized back into a JSONObject so
                // fields can be read by name; a missing userid, latitude or longitude throws
                // JSONException and the event is ignored.
                Pushermessagemodal pushermessagemodal = new Gson().fromJson((String) msg, Pushermessagemodal.class);
                if (pushermessagemodal == null) {
                    return;
                }

                JSONObject jsonObject = new JSONObject(new Gson().toJson(pushermessagemodal));
                if (notificationModalDetaildb == null) {
                    return;
                }
                String id = jsonObject.getString("userid");
                // Only events from this booking's driver are used; other driver ids are ignored.
                if (notificationModalDetaildb.getDriver_id().equals(id)) {
                    final double lat = jsonObject.getDouble("latitude");
                    final double lng = jsonObject.getDouble("longitude");

                    // The marker moves only when a driver marker exists and the fragment is
                    // visible, and the animation is run through runOnUiThread.
                    if (mapHandler.getCurrentDriverMarker() != null && isVisible()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LatLng myloc = new LatLng(lat, lng);
                                markerAnimation.animateMarkerToGB(myloc);
                            }
                        });

                    }

                    // A tracked stop not yet marked YES is checked against the new position; in
                    // any other case the else branch picks the next stop.
                    if (curruntWaypoint != null && (this.curruntWaypoint == null || !curruntWaypoint.getArrived().equalsIgnoreCase("YES"))) {

                        if (this.curruntWaypoint != null) {

                            ArrayList<StopsAddressListModel.WayPointModel> latLngs = notificationModalDetaildb.getStops();

                            double stopslat = Double.parseDouble(this.curruntWaypoint.getLatitude());
                            double stopslng = Double.parseDouble(this.curruntWaypoint.getLongitude());

                            Location stoploc = new Location("");
                            stoploc.setLatitude(lat);
                            stoploc.setLongitude(lng);

                            Location stopslocation = new Location("");
                            stopslocation.setLatitude(stopslat);
                            stopslocation.setLongitude(stopslng);
                            // Location.distanceTo returns metres over the earth's surface; a stop
                            // within 100 m counts as reached.
                            float distanceinMeters = stoploc.distanceTo(stopslocation);
                            Utils.printLog("Stops distance : " + distanceinMeters);

                            if (distanceinMeters <= 100) {

                                // Every stop whose address matches, ignoring case, is marked YES,
                                // and the tracked stop becomes that list entry, so the next event
                                // sees its YES flag and moves on.
                                for (StopsAddressListModel.WayPointModel llm : latLngs) {
                                    if (this.curruntWaypoint.getAddress().equalsIgnoreCase(llm.getAddress())) {
                                        llm.setArrived("YES");
                                        this.curruntWaypoint = llm;
                                    }
                                }
                                // The updated list is stored on the record, sent to the server and
                                // saved locally, and the activity is handed the record.
                                notificationModalDetaildb.setStops(latLngs);
                                restClient.updateStops(notificationModalDetaildb.getBooking_id(), new Gson().toJson(latLngs));
                                myApplication.getDatabaseHandler().updateBooking(notificationModalDetaildb);
                                ((MainActivity) getActivity()).notificationReceive(notificationModalDetaildb);
                                restClient.updateStops(notificationModalDetaildb.getBooking_id(), new Gson().toJson(latLngs));
                            }
                        }

                    } else {
                        // The tracked stop is cleared and chosen again from the list. The loop
                        // stops at the first stop still marked NO, which becomes the current one.
                        curruntWaypoint = null;

                        ArrayList<StopsAddressListModel.WayPointModel> latLngs = notificationModalDetaildb.getStops();

                        // With no stops nothing is tracked. Otherwise the first stop still marked
                        // NO is checked straight away against this position.
                        if (latLngs != null) {
                            for (StopsAddressListModel.WayPointModel llm : latLngs) {
                                if (llm.getArrived().equalsIgnoreCase("NO")) {
                                    this.curruntWaypoint = llm;
                                    break;
                                }
                            }

                            if (this.curruntWaypoint != null) {

                                double stopslat = Double.parseDouble(curruntWaypoint.getLatitude());
                                double stopslng = Double.parseDouble(curruntWaypoint.getLongitude());

                                Location stoploc = new Location("");
                                stoploc.setLatitude(lat);
                                stoploc.setLongitude(lng);

                                Location stopslocation = new Location("");
                                stopslocation.setLatitude(stopslat);
                                stopslocation.setLongitude(stopslng);
                                float distanceinMeters = stoploc.distanceTo(stopslocation);

                                // Reaching a newly chosen stop also sets the notification type to
                                // stop_reached before the activity gets the record. It redraws
                                // pickup and drop from the record and, on the main thread, shows a
                                // dialog with the stop's address.
                                if (distanceinMeters <= 100) {
                                    for (StopsAddressListModel.WayPointModel llm : latLngs) {
                                        if (this.curruntWaypoint.getAddress().equalsIgnoreCase(llm.getAddress())) {
                                            llm.setArrived("YES");
                                            this.curruntWaypoint = llm;
                                        }
                                    }
                                    notificationModalDetaildb.setStops(latLngs);

                                    myApplication.getDatabaseHandler().updateBooking(notificationModalDetaildb);
                                    notificationModalDetaildb.setNotification_type("stop_reached");
                                    ((MainActivity) getActivity()).notificationReceive(notificationModalDetaildb);
                                    restClient.updateStops(notificationModalDetaildb.getBooking_id(), new Gson().toJson(latLngs));

                                    final LocationSeletionFragment.LocationmodalFull.Locationmodal addressPicup = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                                    final LocationSeletionFragment.LocationmodalFull.Locationmodal addressDrop = new LocationSeletionFragment.LocationmodalFull.Locationmodal();

                                    addressPicup.setLatitude(Double.parseDouble(notificationModalDetaildb.getFrom_latitude()));
                                    addressPicup.setLongitude(Double.parseDouble(notificationModalDetaildb.getFrom_longitude()));
                                    addressPicup.setDescription(notificationModalDetaildb.getPikupaddress());
                                    addressPicup.setFulladdress(notificationModalDetaildb.getPikupaddress());

                                    addressDrop.setLatitude(Double.parseDouble(notificationModalDetaildb.getTo_latitude()));
                                    addressDrop.setLongitude(Double.parseDouble(notificationModalDetaildb.getTo_longitude()));
                                    addressDrop.setDescription(notificationModalDetaildb.getDropaddress());
                                    addressDrop.setFulladdress(notificationModalDetaildb.getDropaddress());

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mapHandler.updatePickupDropPointLocation(addressPicup, addressDrop);
                                            StopReachedDialog stopReachedDialog = new StopReachedDialog(mActivity, curruntWaypoint.getAddress());
                                            stopReachedDialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (eventName.equals("client-driverarrive")) {
            try {

                Pushermessagemodal pushermessagemodal = new Gson().fromJson((String) msg, Pushermessagemodal.class);
                if (pushermessagemodal == null) {
                    return;
                }

                JSONObject jsonObject = new JSONObject(new Gson().toJson(pushermessagemodal));
                if (notificationModalDetaildb == null) {
                    return;
                }
                String id = jsonObject.getString("userid");
                if (notificationModalDetaildb.getDriver_id().equals(id)) {
                    // timemodel arrives as a JSON string inside the payload; removing every
                    // backslash turns escaped quotes such as \" into plain quotes so Gson can read
                    // it as a DistanceMatrixModal.
                    String timemodal = jsonObject.getString("timemodel");


                    timemodal = timemodal != null ? timemodal.replaceAll("\\\\", "") : timemodal;

                    DistanceMatrixModal distanceMatrixModal = new Gson().fromJson(timemodal, DistanceMatrixModal.class);
                    setupArriveDropTime(distanceMatrixModal, eventName);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eventName.equals("client-driverdrop")) {

            // A drop event has no model, so setupArriveDropTime reaches its last branch and only
            // posts an empty runnable.
            setupArriveDropTime(null, eventName);
        }

    }

    /**
     * Channel errors get no handling here; the screen keeps the last position and times shown.
     */
    @Override
    public void pusherError(String channelName, Exception e) {

    }

    /**
     * Turns a distance-matrix reply into the arrival or drop text on the map, only while visible.
     * Two shapes are read: rows whose elements carry duration and distance, or a durations matrix.
     * With neither, nothing visible changes.
     */
    public void setupArriveDropTime(DistanceMatrixModal distanceMatrixModal, String eventName) {
        if (mActivity != null && isVisible()) {
            String msg = "", newmsg = "";
            if (distanceMatrixModal != null && distanceMatrixModal.isSuccess() && distanceMatrixModal.getRows() != null && distanceMatrixModal.getRows().size() > 0) {

                DistanceMatrixModal.Rows rows = distanceMatrixModal.getRows().get(0);
                if (rows.getElements() != null && rows.getElements().size() > 0) {
                    DistanceMatrixModal.Rows.Elements elements = rows.getElements().get(0);
                    if (elements.isSuccess()) {
                        DistanceMatrixModal.Rows.Elements.Duration duration = elements.getDuration();
                        DistanceMatrixModal.Rows.Elements.Distance distance = elements.getDistance();
                        if (duration != null) {
                            // The label starts as arriving-in or drop-in by event. For arrivals, a
                            // distance value of 50 or less or a duration value of 40 or less turns
                            // it into the driver-arrived text. Drop events always keep the drop-in
                            // label.
                            if (eventName.equals("client-driverarrive")) {
                                msg = getString(R.string.text_arriver_in);
                            } else {
                                msg = getString(R.string.text_drop_in);
                            }

                            if (distance != null && distance.getValue() <= 50) {
                                if (eventName.equals("client-driverarrive")) {
                                    msg = getString(R.string.text_driver_arrived);
                                } else {
                                    msg = getString(R.string.text_drop_in);
                                }
                            }

                            long diff = duration.getValue();
                            if (diff <= 40) {
                                if (eventName.equals("client-driverarrive")) {
                                    msg = getString(R.string.text_driver_arrived);
                                } else {
                                    msg = getString(R.string.text_drop_in);
                                }
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mapHandler.setDriverArrivalVisible();
                                }
                            });
                            // diff / 60 is whole-number division before rounding, so 150 gives 2
                            // and 90 gives 1. Values above 1 get "mins", so 150 shows "2 mins" and
                            // 90 shows "1 min".
                            int minuteDifference = (int) Math.round(diff / 60);


                            String min = String.valueOf(minuteDifference);

                            newmsg = min + " " + (minuteDifference > 1 ? "mins" : "min");
                            String currenttext = "";

                            if (mActivity != null && mActivity.mTxtDriverArrivalTime != null) {
                                currenttext = mActivity.mTxtDriverArrivalTime.getText().toString().trim();
                            }

                            // For arrivals, text that already starts with the text_driver string
                            // is left alone, so later countdowns do not replace the arrived text.
                            // Arrived text is shown by itself; other labels are shown with the
                            // minutes.
                            if (eventName.equals("client-driverarrive")) {

                                if (!currenttext.startsWith(getString(R.string.text_driver))) {
                                    if (msg.startsWith(getString(R.string.text_driver))) {
                                        final String finalMsg = msg;
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mapHandler.setDriverArrivalText(finalMsg, false);
                                            }
                                        });
                                    } else {
                                        final String finalNewMsg = newmsg;
                                        final String finalMsg1 = msg;
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mapHandler.setDriverArrivalText(finalMsg1 + " " + finalNewMsg, false);
                                            }
                                        });
                                    }

                                }
                            } else {
                                // Drop times are always shown with the minutes, passing true where
                                // arrivals pass false.
                                final String finalNewMsg = newmsg;
                                final String finalMsg1 = msg;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapHandler.setDriverArrivalText(finalMsg1 + " " + finalNewMsg, true);
                                    }
                                });
                            }


                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                    }
                }
            } else {


                // Second shape: the first entry of the first durations row, divided by 60 and
                // rounded. Minutes get padding of 1.5, 2.5 or 3.5 by band, so 180 gives 3 and 4.5,
                // and 420 gives 7 and 9.5. The padded value only chooses the label and suffix; the
                // text shows the unpadded minutes.
                if (distanceMatrixModal != null && distanceMatrixModal.getDurations() != null && distanceMatrixModal.getDurations().size() > 0) {

                    List<Float> duration = distanceMatrixModal.getDurations().get(0);
                    if (duration != null && duration.size() > 0) {
                        if (duration.get(0) != null) {
                            int min = Math.round(duration.get(0) / 60);
                            float finalmint = 0;
                            if (min == 0) {
                                finalmint = min;
                            } else if (min < 5) {
                                finalmint = min + 1.5f;
                            } else if (min >= 5 && min < 10) {
                                finalmint = min + 2.5f;
                            } else if (min >= 10) {
                                finalmint = min + 3.5f;
                            } else {

                                finalmint = 0;
                            }

                            // Only a rounded value of zero, from durations under 30, shows the
                            // arrived text, and its minutes part stays empty.
                            msg = (finalmint == 0 ? getString(R.string.text_driver_arrived) : getString(R.string.text_arriver_in));
                            if (finalmint > 1) {
                                newmsg = min + " mins";
                            } else {
                                if (min != 0) {
                                    newmsg = min + " min";
                                }
                            }

                            final String finalMsg = msg;
                            final String finalNewMsg = newmsg;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mapHandler.setDriverArrivalText(finalMsg + " " + finalNewMsg, false);
                                }
                            });
                        }
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } else {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

        }
    }
}
