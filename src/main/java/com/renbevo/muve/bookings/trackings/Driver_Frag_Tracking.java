/*
 * Shows a rider the driver assigned to one booking and moves the driver's marker on the map as
 * locations arrive. On first view creation it fetches the booking detail through RestClient.
 * onSuccessResponse copies the first booking and its driver into notificationModalDetaildb. That
 * object then feeds setData for the driver card, setupPubnub for the live channel and setUpmap for
 * the route and marker. Pusher location events for that driver animate the marker through the
 * MarkerAnimation made in setUpmap, and app notifications for the same booking update its trip
 * status. Listeners added in onCreateView and setupPubnub are removed in onDestroyView.
 */
package com.renbevo.muve.bookings.trackings;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.fensavan.pusher.PusherHandler;
import com.fensavan.pusher.PusherListner;
import com.torveNex.CustomTextview;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.CarImageDialog;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.Pushermessagemodal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.MarkerAnimation;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as click, REST, notification and Pusher listener, so all callbacks land in this one
 * instance and share notificationModalDetaildb.
 */
public class Driver_Frag_Tracking extends BaseFragment implements View.OnClickListener, ApiHitListener, NotificationListner, PusherListner {

    /**
     * Kept across onDestroyView and onCreateView; when it is already set, the inflation, view
     * lookups and detail request are skipped, so they run once per fragment instance.
     */
    View rootView;

    ImageView iv_currentlocation;
    RatingBar rb_ratingbar;

    MapHandler mapHandler;
    ImageView iv_sosicon,iv_shareicon;
    RestClient restClient;

    ImageView iv_profilepic;
    CustomTextview tv_callbtn, tv_cancelbtn, tv_drivername, tv_cabtype, tv_carmake, tv_cabcolor, tv_platenumber, tv_daytime, tv_date;
    ProgressBar pb_iamge;
    LeftmenuHandler leftmenuHandler;
    MyApplication myApplication;
    /**
     * Sent as-is in the detail request, so it must be set through setBookingId before onCreateView
     * first runs; otherwise the empty default is sent.
     */
    String bookingId = "";
    /**
     * Null until a successful detail response with a driver; setUpmap reads it without a check, so
     * setUpmap must only run after it is filled.
     */
    NotificationModal.NotificationModalDetail notificationModalDetaildb;

    /**
     * Created in setUpmap around the driver marker; location events use it only when the map
     * handler reports a driver marker.
     */
    MarkerAnimation markerAnimation;
    PusherHandler pusherHandler;

    /**
     * onCreateView overwrites this with the activity's handler, so a value set here is replaced
     * once the view is created.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts require the host activity to be MainActivity; the map and left menu handlers
        // come from it.
        mapHandler = ((MainActivity) getActivity()).getMapHandler();
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();

        myApplication = (MyApplication) getActivity().getApplication();
        // Added on every onCreateView to match the removal in onDestroyView, so notifications
        // reach this fragment only while its view exists.
        myApplication.addNotificationListner(this);
        Utils.printLog("Driver frag listner set");

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_driver_tracking, container, false);
            findViews();
            // Delayed so the layout has been measured; before that getHeight() is 0. Bottom
            // padding is the view height minus the dimension. For example, a height of 1200 px and
            // a dimension of 400 px gives a bottom padding of 800 px. isAdded guards against the
            // fragment having been detached during the delay.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        int searchbarheights = getResources().getDimensionPixelSize(R.dimen.remove_paadingformap);
                        int padbottom = rootView.getHeight() - searchbarheights;
                        mapHandler.setMappadding(5, 5, 5, padbottom);
                    }
                }
            }, 1000);
            // Runs only when rootView is newly inflated, so coming back to a cached view does not
            // refetch the booking.
            callgetTrackingdetail();
        }
        // Set on every view creation, so the header is restored even when the cached rootView is
        // reused.
        leftmenuHandler.setHeader("YOUR MUVE");
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pusherHandler stays null until setupPubnub runs after a successful response, hence the
        // null check.
        if(pusherHandler!=null)
            pusherHandler.removePubnubListner(this);
        myApplication.removeNotificationListner(this);
        Utils.printLog("Driver frag listner null");
    }

    private void findViews() {
        // Clears whatever the shared map showed before this screen is set up.
        mapHandler.clearMap();
        // The RestClient reports back to this fragment through the ApiHitListener callbacks below.
        restClient = new RestClient(getActivity(), this);

        iv_currentlocation = (ImageView) rootView.findViewById(R.id.iv_currentlocation);
        rb_ratingbar = (RatingBar) rootView.findViewById(R.id.rb_ratingbar);

        // The SOS and share icons are looked up in the activity layout, not in rootView; the
        // setOnClickListener calls below replace any listener already set on them.
        iv_sosicon = (ImageView) getActivity().findViewById(R.id.iv_sosicon);
        iv_shareicon=(ImageView) getActivity().findViewById(R.id.iv_shareicon);

        iv_profilepic = (ImageView) rootView.findViewById(R.id.iv_profilepic);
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

        tv_callbtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);
        iv_currentlocation.setOnClickListener(this);
        iv_sosicon.setOnClickListener(this);
        iv_shareicon.setOnClickListener(this);
        tv_platenumber.setOnClickListener(this);
    }


    /**
     * Fills the driver card from notificationModalDetaildb and does nothing while it is null.
     */
    private void setData() {

        if (notificationModalDetaildb != null) {
            tv_drivername.setText(notificationModalDetaildb.getName());
            // The cab name from the response is shown first and is then replaced by the matching
            // cached vehicle name, if one exists.
            tv_cabtype.setText(notificationModalDetaildb.getCab_name());

            // Cached vehicle list stored as JSON under the key vechiles; when checkValidString
            // rejects it, the response's cab name stays.
            String vechiles = AppPrefs.getStringKeyvaluePrefs(getActivity(), "vechiles");
            if (Utils.checkValidString(vechiles)) {
                Gson gson = new Gson();

                VechileModalFull rest = gson.fromJson(vechiles, VechileModalFull.class);
                if (rest.getData() != null) {
                    List<VechileModalFull.Vechilemodal> arraylist = rest.getData();
                    for (VechileModalFull.Vechilemodal modal : arraylist) {
                        // The first vehicle whose id equals the booking's cab id wins, and the
                        // loop stops there.
                        if (modal.getId().equals(notificationModalDetaildb.getCab_id())) {
                            tv_cabtype.setText(modal.getName());
                            break;
                        }
                    }
                }

            }

            tv_platenumber.setText(notificationModalDetaildb.getPlate_number());

            // Time and date both come from the same server string; when it is not valid, both
            // views keep their layout text.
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
            rb_ratingbar.setRating(notificationModalDetaildb.getRating());
            // When the driver has no image, a placeholder path under the web_url string is used
            // instead, so a load is attempted whenever detail exists.
            String image_url = "";
            if (Utils.checkValidString(notificationModalDetaildb.getImage()))
                image_url = notificationModalDetaildb.getImage();
            else
                image_url = getActivity().getString(R.string.web_url) + "img/noimage.png";
            Ion.with(getActivity()).load(image_url).withBitmap().asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // The spinner is hidden on both success and failure of the load.
                            pb_iamge.setVisibility(View.GONE);
                            if (result != null) {
                                // The drawer profile size is passed as the radius to getCircleimg.
                                int pic_radius = iv_profilepic.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer);
                                Bitmap circlebitmao = Utils.getCircleimg(result, pic_radius);
                                iv_profilepic.setImageBitmap(circlebitmao);
                            } else {
                                // A failed load gives a null result, and the launcher icon is
                                // shown instead.
                                iv_profilepic.setImageResource(R.drawable.ic_launcher);
                            }
                        }
                    });
        }
    }

    /**
     * Connects the shared PusherHandler and registers this fragment before subscribing, so events
     * on the new channel reach messageRecieved.
     */
    private void setupPubnub() {
        pusherHandler = PusherHandler.getInstance();

        pusherHandler.connectPusher();
        pusherHandler.addPubnubListner(this);
        if (notificationModalDetaildb != null) {

            try {
                // The channel name is private-driver_ followed by the driver id; for example,
                // driver id 42 gives private-driver_42. Three events are subscribed, but
                // messageRecieved only acts on client-driverlocation.
                String channelstring="private-driver_"+notificationModalDetaildb.getDriver_id();
                pusherHandler.subcribeChannelwithEvent(channelstring,"client-driverlocation","client-driverdrop","client-driverarrive");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_currentlocation:
                mapHandler.moveToCurrentLocation();
                break;
            case R.id.tv_platenumber:
               // The plate number opens the cab photo dialog only after detail has loaded and a
               // valid photo URL exists; otherwise a toast is shown.
               if(notificationModalDetaildb!=null && Utils.checkValidString(notificationModalDetaildb.getCab_photo())){
                   CarImageDialog carImageDialog=new CarImageDialog(getActivity(),notificationModalDetaildb.getCab_photo());
                   carImageDialog.show();
               }else{
                   restClient.showToast("No Cab Image Found.");
               }

                break;
        }
    }

    /**
     * call api for get detail
     */
    private void callgetTrackingdetail() {
        // The dialog stays up until one of the four REST callbacks below hides it.
        restClient.showProgDialog("Wait...");
        // The user's language from the stored rider detail is sent with the booking id;
        // getuserDetail must return a stored user here.
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
        restClient.bookingDeatil(bookingId, userDetail.getLanguage());
    }

    @Override
    public void onSuccessResponse(int resultfor, Object response) {
        // Hidden first, so every branch below leaves the dialog closed.
        restClient.hideProgDialog();
        String responce = (String) response;
        // A body that is not valid JSON goes to showFailresponse with reason 200, the same path
        // onFailResponse uses for failures.
        if (Utils.checkValidJSON(responce)) {
            // Only result code 29 is parsed; valid JSON with any other code is ignored.
            if (resultfor == 29) {
                Gson gson = new Gson();
                RunningbookingmodalRest rest = gson.fromJson(responce, RunningbookingmodalRest.class);
                if (rest != null) {
                    if (!rest.isError()) {
                        // An empty or missing data list shows the raw response as an error.
                        if (rest.getData() != null && !rest.getData().isEmpty()) {
                            List<RunningbookingmodalRest.BookingDetail> list_booking = new ArrayList<>();
                            list_booking.addAll(rest.getData());
                            // Only the first booking is used, and any further entries are ignored.
                            RunningbookingmodalRest.BookingDetail bookingDetail = list_booking.get(0);
                            RunningbookingmodalRest.DriverDetail driver_detail = null;
                            if (bookingDetail != null)
                                driver_detail = bookingDetail.getDriver_detail();

                            if (bookingDetail != null) {
                                if (driver_detail != null) {
                                    // A fresh detail object replaces any earlier one; driver
                                    // fields are copied from driver_detail and trip fields from
                                    // the booking.
                                    notificationModalDetaildb = new NotificationModal.NotificationModalDetail();
                                    notificationModalDetaildb.setBooking_id(bookingDetail.getBookingid());
                                    notificationModalDetaildb.setDriver_id(driver_detail.getDriverid());
                                    notificationModalDetaildb.setName(driver_detail.getDrivername());
                                    notificationModalDetaildb.setPhone(driver_detail.getDriverphone());
                                    notificationModalDetaildb.setImage(driver_detail.getDriverimg());
                                    notificationModalDetaildb.setCab_type(driver_detail.getCabtype());
                                    notificationModalDetaildb.setCab_name(driver_detail.getCabname());
                                    notificationModalDetaildb.setCab_id(driver_detail.getCabid());
                                    notificationModalDetaildb.setCab_photo(driver_detail.getCabphoto());
                                    notificationModalDetaildb.setCab_color(driver_detail.getCabcolor());
                                    notificationModalDetaildb.setCar_make(driver_detail.getCabmake());
                                    notificationModalDetaildb.setPlate_number(driver_detail.getPlatenumber());
                                    notificationModalDetaildb.setDriver_latitude(driver_detail.getDriverlat());
                                    notificationModalDetaildb.setDriver_longitude(driver_detail.getDriverlng());
                                    notificationModalDetaildb.setRating(driver_detail.getDriverrating());
                                    notificationModalDetaildb.setBooking_date(bookingDetail.getBookingdate());
                                    notificationModalDetaildb.setPikupaddress(bookingDetail.getPickupaddress());
                                    notificationModalDetaildb.setDropaddress(bookingDetail.getDropaddress());
                                    notificationModalDetaildb.setFrom_latitude(bookingDetail.getPickuplat());
                                    notificationModalDetaildb.setFrom_longitude(bookingDetail.getPickuplng());
                                    notificationModalDetaildb.setTo_latitude(bookingDetail.getDroplat());
                                    notificationModalDetaildb.setTo_longitude(bookingDetail.getDroplng());
                                    notificationModalDetaildb.setTripStatus(bookingDetail.getStatus());
                                    notificationModalDetaildb.setTripcanceltime("0");

                                    // The map is cleared again so nothing from a previous load
                                    // remains under the driver map.
                                    mapHandler.clearMap();

                                    // Order matters: setData and setupPubnub read
                                    // notificationModalDetaildb, and setUpmap creates the driver
                                    // marker that later location events animate.
                                    setData();
                                    setupPubnub();
                                    setUpmap();

                                    // The map fragment's current location is read and then written
                                    // back to the same fragment.
                                    Location location = mapHandler.getCustomMapFragment().getCurrentLocation();
                                    mapHandler.getCustomMapFragment().setCurrentLocation(location);
                                } else
                                    restClient.showErrorDialog("Driverdetail not found.");
                            } else
                                restClient.showErrorDialog("Bookingdetail not found.");

                        } else
                            restClient.showErrorDialog(responce);
                    } else {
                        // Error code 2 shows the message as a toast and leaves the screen by a
                        // back press; any other code shows it in a dialog.
                        if (rest.getCode() == 2) {
                            restClient.showToast(rest.getMessage());
                            getActivity().onBackPressed();
                        } else
                            restClient.showErrorDialog(rest.getMessage());

                    }
                } else
                    restClient.showErrorDialog(responce);

            }
        } else {
            String msg = "";
            if (resultfor == 29) {
                msg = "Error in GetDetail";
            }
            restClient.showFailresponse(msg, 200, response);
        }
    }

    @Override
    public void onFailResponse(int resultfor, int reason, Object response) {
        restClient.hideProgDialog();
        String msg = "";
        if (resultfor == 29) {
            msg = "Error in GetDetail";
        }
        restClient.showFailresponse(msg, reason, response);
    }

    @Override
    public void onRestError(int resultfor, Exception e) {
        restClient.hideProgDialog();
        // Unknown host and closed connection both show the internet message; any other exception
        // goes to showExcption with the request label.
        if (e instanceof UnknownHostException||e instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else {
            String msg = "";
            if (resultfor == 29) {
                msg = "Error in GetDetail";
            }
            restClient.showExcption(msg, e);
        }

    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    @Override
    public void notificationReceive(NotificationModal.NotificationModalDetail notificationModalDetail) {
        // Ignores notifications that arrive before detail loads or that belong to another booking;
        // the booking ids are compared with equals.
        if (notificationModalDetaildb != null && notificationModalDetail.getBooking_id().equals(notificationModalDetaildb.getBooking_id())) {
            // trip_started sets status 4 and completed sets status 5, and only completed shows its
            // alert text as a toast. Other types leave the status unchanged.
            if (notificationModalDetail.getNotification_type().equals("trip_started")) {
                notificationModalDetaildb.setTripStatus(4);
            }
            if (notificationModalDetail.getNotification_type().equals("completed")) {
                notificationModalDetaildb.setTripStatus(5);
                restClient.showToast(notificationModalDetail.getNotificationAlertMessage());
            }

        }
    }


    /**
     * Copies pickup and drop addresses and coordinates into a CabbookModal for setUpDriverMap;
     * notificationModalDetaildb must be set before this runs.
     */
    private void setUpmap(){
        CabbookModalRest.CabbookModal cabbookModal=new CabbookModalRest.CabbookModal();
        cabbookModal.setPickupaddress(notificationModalDetaildb.getPikupaddress());
        cabbookModal.setDropaddress(notificationModalDetaildb.getDropaddress());
        cabbookModal.setLatitude_from(notificationModalDetaildb.getFrom_latitude());
        cabbookModal.setLongitude_from(notificationModalDetaildb.getFrom_longitude());
        cabbookModal.setLatitude_to(notificationModalDetaildb.getTo_latitude());
        cabbookModal.setLongitude_to(notificationModalDetaildb.getTo_longitude());
        mapHandler.setUpDriverMap(notificationModalDetaildb,cabbookModal);
        // Captures the driver marker that exists right after setUpDriverMap returns.
        markerAnimation=new MarkerAnimation(mapHandler.getCurrentDriverMarker());
    }


    @Override
    public void messageRecieved(String channel, String event, final Object message) {

        if (event.equals("client-driverlocation")) {
            Gson gson = new Gson();
            try {
                // The message is parsed into Pushermessagemodal and serialized back into a
                // JSONObject, so only fields that model keeps reach the lookups below.
                Pushermessagemodal pushermessagemodal = gson.fromJson((String) message, Pushermessagemodal.class);
                if (pushermessagemodal == null) {
                    return;
                }
                JSONObject temp = new JSONObject(gson.toJson(pushermessagemodal));

                if (temp instanceof JSONObject) {
                    if (notificationModalDetaildb != null) {
                        try {
                            JSONObject root = (JSONObject) temp;
                            // getString and getDouble throw JSONException when a key is absent,
                            // which the inner catch prints.
                            String driverId = root.getString("userid");
                            // Events for other drivers on the channel are dropped.
                            if (notificationModalDetaildb.getDriver_id().equals(driverId)) {
                                final double lat = root.getDouble("latitude");
                                final double lng = root.getDouble("longitude");
                                // While the map handler has no driver marker, the update is
                                // skipped.
                                if (mapHandler.getCurrentDriverMarker() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // lat and lng are final so the Runnable can capture
                                            // them; for example, 12.97 and 77.59 become the target
                                            // of animateMarkerToGB.
                                            LatLng location=new LatLng(lat,lng);
                                            markerAnimation.animateMarkerToGB(location);
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    return;
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pusherError(String channel, Exception errorResponse) {

    }

    @Override
    public void channelConnected(String channel) {

    }


}
