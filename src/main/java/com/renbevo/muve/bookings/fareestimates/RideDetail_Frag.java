/*
 * Runs the ride confirmation screen: it shows the fare estimate, pickup and drop addresses, rider
 * contact fields and payment choice for a fare check handed in through setData, then sends the
 * booking and follows it until a driver accepts or it fails. Every server call goes through one
 * RestClient whose replies come back to onSuccessResponse, onFailResponse and onRestError keyed by
 * request type, so promo apply, rescheduling and booking all feed the same checkFareData and
 * checkFareModal fields. The confirm button's tag holds the booking id in flight, and both push
 * notifications and a 15-second polling handler read it to decide when to switch to the map.
 * Before a booking is first sent, its inputs are written to preferences under fixed keys.
 */
package com.renbevo.muve.bookings.fareestimates;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.dialogs.CabTypeFareDetailDialog;
import com.renbevo.muve.dialogs.ConfirmMessageDialog;
import com.renbevo.muve.dialogs.Customdatetimpicker;
import com.renbevo.muve.dialogs.ErrorDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.dialogs.NoDriversFoundDialog;
import com.renbevo.muve.dialogs.PaymentMethodSelectionDialogSL;
import com.renbevo.muve.dialogs.PinVerificationDialog;
import com.renbevo.muve.dialogs.ScheduleTimelessDialog;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.SideMenuPaymentFragment;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_verification;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Places;
import com.renbevo.muve.utilities.Utils;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own listener for clicks, REST replies, push notifications and the promo
 * field's keyboard action, so the four callback groups share state through the fields below rather
 * than through arguments.
 */
public class RideDetail_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener, NotificationListner, TextView.OnEditorActionListener {
    View v;
    CustomTextview tv_applybtn, tv_changepaymentbtn, tv_estimatedfare, tv_pickupaddress, tv_dropaddress, tv_datetime, tv_confirmbtn, tv_cancelbtn;
    CustomEditText et_name, et_email, et_mobilenumber, et_paymentmethod, et_promocode;
    LinearLayout ll_discountedFare;
    RestClient restClient;
    private MainActivity mActivity;
    LeftmenuHandler leftmenuHandler;
    /**
     * gotomap makes goTomap act only once per booking; nodrivercheck lets a failure message show
     * only once per booking; triedWithPromo records that the rider pressed confirm with an
     * unapplied promo code, so a later confirm with an empty field asks first.
     */
    boolean gotomap = false, nodrivercheck = true, triedWithPromo = false;
    Ridermodal.UserDetail mUserDetail;
    CheckFareModalRest.CheckFareData checkFareData;
    CheckFareModal checkFareModal;
    MessageDialog messageDialog;
    /**
     * Holds the last push notification received; onSuccessResponse replays it when it names the
     * booking whose reply has just arrived, which covers a notification that beats the booking
     * reply.
     */
    NotificationModal.NotificationModalDetail notificationModalDetail;
    /**
     * The payment choice actually sent with a booking; callCabBook copies it from the payment
     * field's tag, which is where every selection is first stored.
     */
    CreditCardModal paymentMethod = null;
    /**
     * Amount derived by calculateHoldAmount and sent with the booking; callCabBook refuses to book
     * while it is zero or below.
     */
    double holdAmount = 0;
    ImageView iv_menubtn, iv_menubackbtn, iv_fare_detail;
    Places places;
    MapHandler mapHandler;
    LocationSeletionFragment.LocationmodalFull.Locationmodal pickupLocation, dropLocation;
    MyApplication myApplication;
    /**
     * Recreated on each onCreateView and drained in onDestroyView, so polls never outlive the view
     * that scheduled them.
     */
    private BookingCheckHandler mBookingCheckHandler;

    /**
     * Must be called before the view is first created, because setdata reads these values only
     * then; the fragment keeps the caller's objects, so setters applied later (pickup address,
     * date, promo fields) change them for the caller too.
     */
    public void setData(CheckFareModalRest.CheckFareData checkFareData, CheckFareModal checkFareModal, LocationSeletionFragment.LocationmodalFull.Locationmodal pickupLocation, LocationSeletionFragment.LocationmodalFull.Locationmodal dropLocation) {
        this.checkFareData = checkFareData;
        this.checkFareModal = checkFareModal;
        this.pickupLocation = pickupLocation;
        this.dropLocation = dropLocation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // and every later step relies on MainActivity methods.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached in v, so findViews, setdata and setPaymentMethod run only on the
        // first creation, while the header, the menu buttons, the notification listener and the
        // polling handler are set up again every time the view is recreated.
        mapHandler = mActivity.getMapHandler();
        leftmenuHandler = mActivity.getLeftmenuHandler();
        myApplication = (MyApplication) mActivity.getApplication();
        // Registered on each view creation and removed in onDestroyView, which keeps one
        // registration per live view.
        myApplication.addNotificationListner(this);
        if (v == null) {
            v = inflater.inflate(R.layout.frag_ride_detail, container, false);
            findViews();
            setdata();
            setPaymentMethod();
        }
        // The back arrow and menu icon belong to the activity, so they are swapped here and
        // swapped back in onDestroyView.
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        leftmenuHandler.setHeader("CONFIRMATION");
        mBookingCheckHandler = new BookingCheckHandler(new WeakReference<>(this));
        return v;
    }

    /**
     * Builds a pseudo card for paying with points, with id "0" and number "WALLET"; when refData
     * is null both the free-ride count and the wallet money default to "0", which callCabBook
     * later parses as numbers.
     */
    private CreditCardModal addWallet(AvgRatingModalrest.RefData refData) {

        String chapchapride = "0", chapchapmoney = "0";
        if (refData != null) {
            chapchapride = refData.getChapchapride();
            chapchapmoney = refData.getChapchapmoney();
        }
        CreditCardModal walletmodal = new CreditCardModal();
        walletmodal.setId(0 + "");
        walletmodal.setNumber("WALLET");
        walletmodal.setWallet(true);
        walletmodal.setFreeRides(chapchapride);
        walletmodal.setWalletMoney(chapchapmoney);
        return walletmodal;
    }

    /**
     * Chooses the starting payment method and stores it both as text and as the tag of the payment
     * field. A default card saved under the "creditcards" preference wins; for Sri Lanka the
     * choice saved under PAYMENT_METHOD then overrides it, and cash is the fallback; elsewhere,
     * with no usable card, the field reads "Select card" and the tag is null, which blocks
     * booking.
     */
    public void setPaymentMethod() {
        if (mActivity == null)
            return;
        CreditCardModal lastSelectedPaymentMethod = null;
        String cardJson = AppPrefs.getStringKeyvaluePrefs(mActivity, "creditcards");
        // If the saved JSON fails Utils.checkValidJSON or Gson parsing, no card is picked here and
        // the method falls through to the country rules below.
        if (Utils.checkValidJSON(cardJson)) {
            Gson gson = new Gson();
            CreditCardResponse creditCardResponse = null;
            try {
                creditCardResponse = gson.fromJson(cardJson, CreditCardResponse.class);
            } catch (JsonSyntaxException e) {
                creditCardResponse = null;
            }
            if (creditCardResponse != null) {
                // Assumes getData() is non-null once parsing succeeds; a non-empty list with no
                // default card leads either to cash or to a dialog sending the rider to the
                // payment screen.
                if (creditCardResponse.getData().size() > 0) {
                    lastSelectedPaymentMethod = creditCardResponse.getDefaultCard();
                    if (lastSelectedPaymentMethod == null) {
                        if (Utils.checkCurruntCountry(mActivity, "Sri Lanka")) {
                            lastSelectedPaymentMethod = new CreditCardModal();
                            lastSelectedPaymentMethod.setId("-2");
                            lastSelectedPaymentMethod.setNumber("Cash");
                            lastSelectedPaymentMethod.setWallet(false);
                            lastSelectedPaymentMethod.setCash(true);

                        } else {
                            // The dialog's button pushes the payment side menu so the rider can
                            // verify a card; the fragment itself stays unchanged until the rider
                            // returns and picks a method.
                            new ErrorDialog(getContext(), "Please verify credit card to continue.", new ErrorDialog.ErrorDialogListner() {
                                @Override
                                public void buttonClick(Dialog dialog, View view) {

                                    SideMenuPaymentFragment sideMenuPaymentFragment = new SideMenuPaymentFragment();
                                    sideMenuPaymentFragment.setLeftmenuHandler(RideDetail_Frag.this.leftmenuHandler);
                                    RideDetail_Frag.this.leftmenuHandler.getLeftmenuListner().addFragment(sideMenuPaymentFragment, true, true, 0);


                                }
                            }).show();
                        }
                    }
                } else {

                    // An empty saved card list only shows a notice outside Sri Lanka; its button
                    // does nothing else.
                    if (!Utils.checkCurruntCountry(mActivity, "Sri Lanka"))
                        new ErrorDialog(getContext(), "Please add a credit card in order to proceed.", new ErrorDialog.ErrorDialogListner() {
                            @Override
                            public void buttonClick(Dialog dialog, View view) {

                            }
                        }).show();

                }
            }
        }

        if (Utils.checkCurruntCountry(mActivity, "Sri Lanka")) {
            String paymentMethod = AppPrefs.getStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD");
            // Gson returns null for a missing preference, so a Sri Lanka rider with nothing saved
            // drops into the cash fallback further down.
            lastSelectedPaymentMethod = new Gson().fromJson(paymentMethod, CreditCardModal.class);

        }

        if (lastSelectedPaymentMethod != null) {
            if (lastSelectedPaymentMethod.isCash()) {
                et_paymentmethod.setText("Pay with Cash");
            } else if (lastSelectedPaymentMethod.isWallet()) {
                et_paymentmethod.setText("Pay with Points");
            } else if (lastSelectedPaymentMethod.isPaymentMethodCorporate()) {
                et_paymentmethod.setText("Corporate");
            } else if (lastSelectedPaymentMethod.isPaymentMethodMCash()) {
                et_paymentmethod.setText("mCash");
            } else {
                // Card labels show the last eight characters of the stored number, so a number
                // shorter than eight characters would make substring throw.
                et_paymentmethod.setText("Pay with " + lastSelectedPaymentMethod.getNumber().substring(lastSelectedPaymentMethod.getNumber().length() - 8));
            }
            // The tag, not the text, is what callCabBook and showPaymentMethod read back.
            et_paymentmethod.setTag(lastSelectedPaymentMethod);
        } else {
            // The cash fallback uses id "-2" with the cash flag set and the wallet flag cleared,
            // the same shape as the Sri Lanka branch above.
            if (Utils.checkCurruntCountry(mActivity, "Sri Lanka")) {
                CreditCardModal cardModal = new CreditCardModal();
                cardModal.setId("-2");
                cardModal.setNumber("Cash");
                cardModal.setWallet(false);
                cardModal.setCash(true);
                et_paymentmethod.setText("Pay with Cash");
                et_paymentmethod.setTag(cardModal);

            } else {
                et_paymentmethod.setText("Select card");
                et_paymentmethod.setTag(null);
            }
        }

    }

    @Override
    public void onDestroyView() {
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
        myApplication.removeNotificationListner(this);
        // Pending polls are removed so a delayed message cannot query a booking after the view is
        // gone.
        mBookingCheckHandler.removeMessages(BookingCheckHandler.EVENT_CALL_BOOKING_DETAIL);
        if (v != null) {
            if (v.getParent() != null) {
                // The cached view is detached from its old parent because Android refuses to add a
                // view that still has a parent, and onCreateView returns the same v again.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeAllViews();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null tag means a booking is still waiting for a driver; any queued poll is removed
        // first so resuming triggers exactly one immediate status check instead of a duplicate.
        if (tv_confirmbtn.getTag() != null) {
            mBookingCheckHandler.removeMessages(BookingCheckHandler.EVENT_CALL_BOOKING_DETAIL);
            mBookingCheckHandler.sendEmptyMessage(BookingCheckHandler.EVENT_CALL_BOOKING_DETAIL);
        }

    }

    /**
     * Besides binding views, this loads the rider profile, creates the RestClient that routes
     * replies to this fragment, and registers the Places callback that performs the booking after
     * reverse geocoding.
     */
    private void findViews() {
        mUserDetail = AppPrefs.getuserDetail(mActivity);
        restClient = new RestClient(mActivity, this);
        tv_changepaymentbtn = v.findViewById(R.id.tv_changepaymentbtn);
        tv_applybtn = v.findViewById(R.id.tv_applybtn);
        tv_estimatedfare = v.findViewById(R.id.tv_estimatedfare);
        mTxtAfterDiscount = v.findViewById(R.id.txtAfterDiscount);
        tv_pickupaddress = v.findViewById(R.id.tv_pickupaddress);
        tv_dropaddress = v.findViewById(R.id.tv_dropaddress);
        tv_datetime = v.findViewById(R.id.tv_datetime);
        et_name = v.findViewById(R.id.et_name);
        et_email = v.findViewById(R.id.et_email);
        et_mobilenumber = v.findViewById(R.id.et_mobilenumber);
        et_paymentmethod = v.findViewById(R.id.et_paymentmethod);
        et_promocode = v.findViewById(R.id.et_promocode);
        tv_confirmbtn = v.findViewById(R.id.tv_confirmbtn);
        tv_cancelbtn = v.findViewById(R.id.tv_cancelbtn);
        iv_fare_detail = v.findViewById(R.id.iv_fare_detail);
        tv_confirmbtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);
        tv_applybtn.setOnClickListener(this);
        tv_changepaymentbtn.setOnClickListener(this);
        et_paymentmethod.setOnClickListener(this);
        iv_fare_detail.setOnClickListener(this);
        et_promocode.setOnEditorActionListener(this);
        // These two icons live in the activity's toolbar, not in the fragment layout, which is why
        // they are looked up on mActivity.
        iv_menubtn = mActivity.findViewById(R.id.iv_menubtn);
        iv_menubackbtn = mActivity.findViewById(R.id.iv_menubackbtn);
        ll_discountedFare = v.findViewById(R.id.ll_discountedFare);
        // Whichever callback fires, success, error or network failure, the booking is still sent
        // with the current pickup data; only a result flagged as an error stops it, and then just
        // the progress dialog is closed.
        places = Places.getInstance(mActivity, new Places.PlacesListner() {
            @Override
            public void onSuccess(int apiRequestType, LocationSeletionFragment.LocationmodalFull result) {
        /*
         * We will call booking api from here so that we get proper pickup address in booking api.
         */
                if (result != null) {
                    if (result.isError()) {
                        restClient.hideProgDialog();
                        return;
                    } else {

                        // Only a detail reply replaces the pickup: its full address becomes the
                        // description, is shown on screen, moves the map pin and becomes the
                        // pickup address sent with the booking.
                        if (apiRequestType == Places.DETAIL_REQUEST) {
                            LocationSeletionFragment.LocationmodalFull.Locationmodal pikupLocation = result.getData();
                            if (mActivity == null)
                                return;
                            if (pikupLocation != null) {
                                pikupLocation.setDescription(pikupLocation.getFulladdress());
                                tv_pickupaddress.setText(pikupLocation.getFulladdress());
                                mapHandler.getLocationChangeOnMapHandler().setPickupLocation(pikupLocation);
                                mapHandler.updatePickupPointLocation(pikupLocation, false);
                                checkFareData.setPickup_address(pikupLocation.getFulladdress());
                            }
                        }
                    }
                }
                // Each booking input is saved under its own preference key just before the call;
                // this path passes mUserDetail, the profile read in findViews.
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_DATA", new Gson().toJson(checkFareData));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_MODEL", new Gson().toJson(checkFareModal));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "USER_DETAILS", new Gson().toJson(mUserDetail));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD", new Gson().toJson(paymentMethod));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT", "" + holdAmount);
                restClient.cabBook(checkFareData, checkFareModal, mUserDetail, paymentMethod, holdAmount, "", MapHandler.getIP(), "");
            }

            @Override
            public void onError(int apiRequestType, Exception e) {
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_DATA", new Gson().toJson(checkFareData));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_MODEL", new Gson().toJson(checkFareModal));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "USER_DETAILS", new Gson().toJson(mUserDetail));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD", new Gson().toJson(paymentMethod));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT", "" + holdAmount);

                restClient.cabBook(checkFareData, checkFareModal, mUserDetail, paymentMethod, holdAmount, "", MapHandler.getIP(), "");

            }

            @Override
            public void networkError() {
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_DATA", new Gson().toJson(checkFareData));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_MODEL", new Gson().toJson(checkFareModal));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "USER_DETAILS", new Gson().toJson(mUserDetail));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD", new Gson().toJson(paymentMethod));
                AppPrefs.setStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT", "" + holdAmount);
                restClient.cabBook(checkFareData, checkFareModal, mUserDetail, paymentMethod, holdAmount, "", MapHandler.getIP(), "");
            }
        });
    }

    /**
     * Fills the screen from checkFareData, checkFareModal and the profile; it is also called after
     * every fare check and after removing a promo, so it must be safe to run again on the same
     * views.
     */
    private void setdata() {
        if (checkFareModal == null || mUserDetail == null) {
            return;
        }
        // The rider's language id goes onto the request modal so later fare checks and bookings
        // carry it.
        checkFareModal.setLanguage_id(mUserDetail.getLanguage());
        // The discount row is shown only when the fare data holds a non-empty promo code.
        if (checkFareData.getPromocode() != null && !checkFareData.getPromocode().isEmpty()) {
            ll_discountedFare.setVisibility(View.VISIBLE);
        } else {
            ll_discountedFare.setVisibility(View.GONE);
        }
        tv_pickupaddress.setText(checkFareData.getPickup_address());
        tv_dropaddress.setText(checkFareData.getDrop_address());
        tv_datetime.setText(Utils.getDateTimeFromCalender(checkFareModal.getBookingdate()));
        // The text set from getEstimateFare is replaced two lines below, but the call still
        // matters because it recomputes holdAmount as a side effect.
        String totalfarestr = getEstimateFare(checkFareData);
        tv_estimatedfare.setText(Utils.addCurruncySymbol(getActivity(), totalfarestr));
        // new_price_before_discount and total_fare must be parseable numbers; a null or malformed
        // value makes Double.parseDouble throw here. The main fare line shows the former and
        // mTxtAfterDiscount the latter.
        double afterDiscount = Double.parseDouble(checkFareData.getNew_price_before_discount());
        String afterdis = Utils.getValidDecimalFormat("" + afterDiscount);
        String toatlfare = Utils.getValidDecimalFormat("" +  Double.parseDouble(checkFareData.getTotal_fare()));
        tv_estimatedfare.setText(Utils.addCurruncySymbol(getActivity(), afterdis));
        mTxtAfterDiscount.setText(Utils.addCurruncySymbol(getActivity(), toatlfare));

        // With no drop address the main fare line is forced to the zero string resource.
        if (tv_dropaddress.getText().toString().trim().isEmpty()) {
            tv_estimatedfare.setText(Utils.addCurruncySymbol(getActivity(), getString(R.string.text_zero)));
        }

        if (mUserDetail != null) {
            et_name.setText(mUserDetail.getFullName());
            et_email.setText(mUserDetail.getEmail());
            String country_mobile_code = "";
            if (Utils.checkValidString(mUserDetail.getCountry_mobile_code())) {
                country_mobile_code = mUserDetail.getCountry_mobile_code();
            }
            // The country code is prefixed only when Utils.checkValidString accepts it; otherwise
            // the bare phone number is formatted.
            et_mobilenumber.setText(Utils.getFormatedNumber(country_mobile_code + mUserDetail.getPhone()));
        }
    }

    /**
     * Returns gross_total formatted by Utils.getValidDecimalFormat, raised to the minimum charge
     * unless a promo is applied, or "0" when both the net and gross sums are zero. Example:
     * total_fare "18", minimum "20", promo flag "N" gives gross 20; since 20 is at most 25 the
     * rate is 20%, so net 16 and due 4, net becomes 20, and the result is 20 formatted.
     * Unparseable amounts count as 0.
     */
    private String getEstimateFare(CheckFareModalRest.CheckFareData fare) {
        // Runs before the null check so that a null fare also resets holdAmount to 0.
        calculateHoldAmount(fare);
        if (fare == null) return "";
        double minimumCharge = 0d;
        double gross_total = 0d;
        try {
            if (Utils.checkValidString(fare.getMinimum_charge()))
                minimumCharge = Double.parseDouble(fare.getMinimum_charge());
        } catch (NumberFormatException ne) {
            minimumCharge = 0d;
        }

        try {
            if (Utils.checkValidString(fare.getTotal_fare()))
                gross_total = Double.parseDouble(fare.getTotal_fare());
        } catch (NumberFormatException use) {
            gross_total = 0d;
        }

        if (gross_total < minimumCharge) {
            // The raise to the minimum is applied only when Utils.checkValidString accepts the
            // promo flag and it is not exactly "Y"; a missing flag leaves the lower fare.
            if (Utils.checkValidString(fare.getIs_promocode_applied())) {
                if (!fare.getIs_promocode_applied().equals("Y")) {
                    gross_total = minimumCharge;
                }
            }
        }

        /*
         * Fare up to 25: soft commission is 20% of the fare.
         * Fare above 25: soft commission is 15% of the fare.
         */
        float softCommissionPercentage = 0.20f;
        if (gross_total <= 25) {
            softCommissionPercentage = 0.20f;
        } else {
            softCommissionPercentage = 0.15f;
        }

        double soft_commission = gross_total * softCommissionPercentage;
        double totalfare = gross_total - soft_commission;

        double toPay = softCommissionPercentage * gross_total;
        double dueAmount = minimumCharge - totalfare;
        if (dueAmount > 0) {
            if (Utils.checkValidString(fare.getIs_promocode_applied())) {
                if (!fare.getIs_promocode_applied().equals("Y")) {
                    totalfare = (totalfare) + dueAmount;
                }
            }

        }
        // Only reached when gross_total is 0, since both sums are then zero; any positive gross
        // goes to the formatted return.
        if (totalfare == 0 && (gross_total + toPay) == 0)
            return "0";
        return Utils.getValidDecimalFormat("" + gross_total);
    }

    /**
     * Sets holdAmount to the largest of cancellation charge, minimum charge and subtotal, plus 20%
     * of it up to 25 or 15% above. Example: cancellation 5, minimum 20, subtotal 30 gives 30,
     * which is above 25, so 30 + 4.5 = 34.5; a maximum of 25 gives 30. Null data or all three
     * unparseable leaves 0.
     */
    private void calculateHoldAmount(CheckFareModalRest.CheckFareData fareData) {
        holdAmount = 0;
        if (fareData == null) return;
        double cancellation_charge = 0d, minimum_charge = 0d, subtotal = 0d;
        try {
            if (Utils.checkValidString(fareData.getCancellation_charge())) {
                cancellation_charge = Double.parseDouble(fareData.getCancellation_charge());
            }
        } catch (NumberFormatException ne) {
            cancellation_charge = 0d;
        }

        try {
            if (Utils.checkValidString(fareData.getMinimum_charge())) {
                minimum_charge = Double.parseDouble(fareData.getMinimum_charge());
            }
        } catch (NumberFormatException ne) {
            minimum_charge = 0d;
        }
        try {
            if (Utils.checkValidString(fareData.getSubtotal())) {
                subtotal = Double.parseDouble(fareData.getSubtotal());
            }
        } catch (NumberFormatException ne) {
            subtotal = 0d;
        }

        double maxFare = Math.max(Math.max(cancellation_charge, minimum_charge), subtotal);
        float percentage = 0.20f;
        if (maxFare <= 25) {
            percentage = 0.20f;
        } else {
            percentage = 0.15f;
        }
        double chargePercentage = percentage * maxFare;
        holdAmount = maxFare + chargePercentage;


    }

    /**
     * Checks the hold amount and payment method, builds the contact details, then books either
     * straight away or after reverse-geocoding the current location, in which case the Places
     * callback in findViews makes the booking call.
     */
    private void callCabBook() {
        /*Validation*/
        if (holdAmount <= 0) {
            restClient.showErrorDialog("Error in hold amount.");
            return;
        }
        if (et_paymentmethod.getTag() == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_payment_method));//"Select Payment method"
            return;
        } else {
            paymentMethod = (CreditCardModal) et_paymentmethod.getTag();
            // A points payment is refused only when no free rides remain and the hold exceeds the
            // wallet balance; for example a 34.5 hold with 0 free rides and a 30 balance is
            // rejected. Both values must parse as numbers.
            if (paymentMethod.isWallet()) {
                double freerides = Double.parseDouble(paymentMethod.getFreeRides());
                double walletmoney = Double.parseDouble(paymentMethod.getWalletMoney());
                if (freerides <= 0 && holdAmount > walletmoney) {
                    restClient.showErrorDialog(getString(R.string.text_validation_wallet_payment_method));
                    return;
                }
            }
        }
        String name = et_name.getText().toString().trim();
        String enail = et_email.getText().toString().trim();
        String number = et_mobilenumber.getText().toString().trim();
        number = Utils.getFormatedNumber(number);
        // Blank contact fields fall back to the profile values, so the booking never carries an
        // empty name, email or phone unless the profile has one too.
        if (name.isEmpty()) {
            name = mUserDetail.getFullName();
        }
        if (enail.isEmpty()) {
            enail = mUserDetail.getEmail();
        }
        if (number.isEmpty()) {
            number = mUserDetail.getPhone();
        }
        Ridermodal.UserDetail userDetail = new Ridermodal.UserDetail();
        userDetail.setFirstname(name);
        userDetail.setEmail(enail);
        userDetail.setPhone(number);
        restClient.showProgDialog("Wait...");
        // An immediate ride is stamped with the current time in epoch seconds; a scheduled ride
        // keeps the date the fare check returned.
        if (!checkFareModal.isscheduled()) {
            long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
            checkFareData.setDate(currentTime + "");

        }
        // Clearing these forgets any previous booking, so a late notification or poll for it can
        // no longer match.
        notificationModalDetail = null;
        tv_confirmbtn.setTag(null);

        // When the rider moved the pickup on the map, its data is already in checkFareData and the
        // booking is sent directly; otherwise the device location overwrites the pickup
        // coordinates and the address is resolved first.
        if (mapHandler.isPickupLocationChanged()) {
            AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_DATA", new Gson().toJson(checkFareData));
            AppPrefs.setStringKeyvaluePrefs(mActivity, "CHECK_FARE_MODEL", new Gson().toJson(checkFareModal));
            AppPrefs.setStringKeyvaluePrefs(mActivity, "USER_DETAILS", new Gson().toJson(userDetail));
            AppPrefs.setStringKeyvaluePrefs(mActivity, "PAYMENT_METHOD", new Gson().toJson(paymentMethod));
            AppPrefs.setStringKeyvaluePrefs(mActivity, "HOLD_AMOUNT", "" + holdAmount);
            restClient.cabBook(checkFareData, checkFareModal, userDetail, paymentMethod, holdAmount, "", MapHandler.getIP(), "");
        } else {
            if (mapHandler != null) {
                Location location = mapHandler.getCustomMapFragment().getCurrentLocation();
                if (location != null) {
                    checkFareData.setLatitude_from(location.getLatitude() + "");
                    checkFareData.setLongitude_from(location.getLongitude() + "");
                }
                if (location != null) {
                    // The booking call now happens in the Places callback, which keeps the
                    // progress dialog open until a reply arrives.
                    places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
                } else {
                    // Without a location no booking is sent; the dialog is closed and the rider is
                    // asked to retry.
                    restClient.hideProgDialog();
                    Toast.makeText(mActivity, "Couldn't get your location. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    /**
     * The request modal is kept in the cancel button's tag so the type-11 reply can tell whether
     * it came from a promo action and can adopt the rescheduled or promo-bearing modal.
     */
    private void callcheckFare(CheckFareModal checkFareModal) {
        Utils.hideKeyboard(mActivity);
        tv_cancelbtn.setTag(checkFareModal);
        restClient.showProgDialog("Wait...");
        restClient.checkFare(checkFareModal);
    }

    /**
     * Polls the status of the booking whose id is in the confirm tag, using the language from the
     * stored profile; it does nothing when no booking is pending or no profile is stored.
     */
    private void callgetBookingdetail() {
        if (tv_confirmbtn.getTag() != null) {
            Ridermodal.UserDetail mUserDetail = null;
            if (mActivity != null)
                mUserDetail = AppPrefs.getuserDetail(mActivity);
            if (mUserDetail != null)
                restClient.singlebookingDeatil((String) tv_confirmbtn.getTag(), mUserDetail.getLanguage());
        }
    }

    /**
     * Shows total_fare, while tv_estimatedfare shows new_price_before_discount; both are filled in
     * setdata.
     */
    CustomTextview mTxtAfterDiscount;

    @Override
    public void onClick(View v1) {
        switch (v1.getId()) {
            case R.id.iv_fare_detail:
                // The fare breakdown dialog gets minimum charge as base fare, plus the per-km and
                // waiting charges; any value that fails to parse is skipped and the dialog
                // receives the model's default for it.
                if (checkFareData != null) {
                    VechileModalFull.Vechilemodal vechilemodal = new VechileModalFull.Vechilemodal();
                    if (Utils.checkValidString(checkFareData.getMinimum_charge())) {
                        try {
                            double minimum_charge = Double.parseDouble(checkFareData.getMinimum_charge());
                            vechilemodal.setBase_fare(minimum_charge);
                        } catch (NumberFormatException ne) {

                        }
                    }
                    if (Utils.checkValidString(checkFareData.getPer_km_charge())) {

                        try {
                            double per_km_charge = Double.parseDouble(checkFareData.getPer_km_charge());
                            vechilemodal.setPer_km_charge(per_km_charge);
                        } catch (NumberFormatException ne) {

                        }
                    }
                    if (Utils.checkValidString(checkFareData.getAdditional_waiting_charge_min())) {
                        try {
                            double additional_waiting_charge_min = Double.parseDouble(checkFareData.getAdditional_waiting_charge_min());
                            vechilemodal.setAdditional_waiting_charge_min(additional_waiting_charge_min);
                        } catch (NumberFormatException ne) {

                        }
                    }
                    new CabTypeFareDetailDialog(mActivity, vechilemodal, checkFareData.getTotal_distance(), checkFareData.getTotal_travel_time()).show();
                }
                break;
            case R.id.et_paymentmethod:
            case R.id.tv_changepaymentbtn:
                showPaymentMethod();
                break;
            case R.id.tv_applybtn:
                // The tag must already hold a numeric string: "1" means the button applies a
                // promo, any other number means it removes one. A null tag would make the parse
                // throw.
                if (Integer.parseInt((String) v1.getTag()) == 1) {

                    String promocode = et_promocode.getText().toString().trim();
                    // All spaces are stripped and written back so the rider sees exactly the code
                    // that is sent.
                    promocode = promocode.replaceAll(" ", "");
                    et_promocode.setText(promocode);
                    if (!Utils.checkValidString(promocode)) {
                        restClient.showErrorDialog(getString(R.string.text_validation_promocode));//"Enter Promocode"
                        return;
                    }
                    // A copy is sent so the current modal stays unchanged if the server rejects
                    // the code; the type-11 reply swaps the copy in only on success.
                    CheckFareModal checkFareModal = this.checkFareModal.getCopy();
                    checkFareModal.setPromocode(promocode);
                    checkFareModal.setForpromocode(true);
                    callcheckFare(checkFareModal);
                } else {
                    // Removal needs no server call: promo fields are reset, the total fare goes
                    // back to price_before_discount, and the button returns to apply mode with tag
                    // "1".
                    Utils.hideKeyboard(mActivity);
                    checkFareModal.setPromocode("");
                    checkFareData.setPromocode("");
                    checkFareData.setIs_promocode_applied("N");
                    checkFareData.setPromocode_value("0");
                    checkFareData.setPromocode_value_type("0");
                    checkFareData.setTotal_fare(checkFareData.getPrice_before_discount());
                    setdata();
                    et_promocode.setText("");
                    tv_applybtn.setTag("1");
                    tv_applybtn.setText(R.string.text_apply);
                    restClient.showToast(getString(R.string.text_promo_remove_success));
                }
                break;
            case R.id.tv_cancelbtn:
                // Clears saved ride details, leaves the screen, then marks the fragment as no
                // longer added, in that order.
                mActivity.clearRideConfirmDetails();
                mActivity.onBackPressed();
                mActivity.setRideDetailFragmentHasAdded(false);
                break;
            case R.id.tv_confirmbtn:
                MapHandler.setIP("192.168.1.1");
                // With an empty promo field the booking goes ahead, except that after an earlier
                // unapplied-promo warning the rider must confirm first; that confirmation clears
                // triedWithPromo.
                if (et_promocode.getText().toString().equals("") || et_promocode.getText().toString().isEmpty()) {
                    if (triedWithPromo) {
                        new ConfirmMessageDialog(mActivity, mActivity.getString(R.string.promo_confirm_msg), new ConfirmMessageDialog.ConfirmMessagetListner() {
                            @Override
                            public void onClickYesButton(Dialog dialog) {
                                dialog.dismiss();
                                triedWithPromo = false;
                                sendBookingRequest();
                            }

                            @Override
                            public void onClickNoButton(Dialog dialog) {
                                dialog.dismiss();
                            }

                        }).show();
                        return;
                    }
                    sendBookingRequest();
                } else if (checkFareData == null
                        || !checkFareData.getIs_promocode_applied()
                        .equalsIgnoreCase("Y")
                        || (checkFareData.getPromocode_value() == null
                        || checkFareData.getPromocode_value().isEmpty())
                        || !(Float.parseFloat(checkFareData.getPromocode_value()) > 0)) {

                    // A typed code counts as not applied when the flag is not "Y" or the promo
                    // value is missing or not above 0; the warning sets triedWithPromo so clearing
                    // the field later still prompts before booking.
                    MessageDialog messageDialog = new MessageDialog(
                            mActivity,
                            "Promo code is not applied!\nPlease tap on APPLY button to properly apply your promo code",
                            (dialog, view) -> {
                                triedWithPromo = true;
                                dialog.dismiss();
                            });
                    messageDialog.show();


                } else {

                    sendBookingRequest();

                }
                break;
        }
    }

    /**
     * Scheduled rides less than 120 minutes away are not booked; the rider instead picks riding
     * now or another time, and either choice sends a new fare check. Otherwise the booking goes
     * ahead through callCabBook.
     */
    private void sendBookingRequest() {
        /*
        time gap in minutes
         */
        if (checkFareModal != null && checkFareModal.isscheduled()) {
            Calendar now = Calendar.getInstance();
            // Whole minutes, truncated: a ride 119 minutes and 50 seconds away gives 119, so it is
            // below 120 and the dialog is shown.
            long timeGap = (checkFareModal.getBookingdate().getTimeInMillis() - now.getTimeInMillis()) / (60 * 1000);

            // The flag is cleared for any scheduled ride, including those far enough ahead to be
            // booked straight away.
            mActivity.setRideDetailFragmentHasAdded(false);
            if (timeGap < 120) {
                new ScheduleTimelessDialog(mActivity, new ScheduleTimelessDialog.ScheduleTimelessListner() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_ridecurrent:
                                // Riding now re-checks the fare on a copy marked unscheduled with
                                // the current time; forpromocode is false so the reply leaves the
                                // promo button alone.
                                CheckFareModal checkFareModal = RideDetail_Frag.this.checkFareModal.getCopy();
                                checkFareModal.setIsscheduled(false);
                                checkFareModal.setBookingdate(Calendar.getInstance());
                                checkFareModal.setForpromocode(false);
                                callcheckFare(checkFareModal);
                                break;
                            case R.id.tv_setTime:
                                // A picked time re-checks the fare on a copy marked scheduled with
                                // the new date; the booking itself waits for the rider to press
                                // confirm again.
                                new Customdatetimpicker(mActivity, 120, 4319, new Customdatetimpicker.CustomdatetimpickerListner() {
                                    @Override
                                    public void scheduleDateSelected(Dialog dialog, Calendar calender) {
                                        dialog.dismiss();
                                        CheckFareModal checkFareModal = RideDetail_Frag.this.checkFareModal.getCopy();
                                        checkFareModal.setIsscheduled(true);
                                        checkFareModal.setBookingdate(calender);
                                        checkFareModal.setForpromocode(false);
                                        callcheckFare(checkFareModal);
                                    }
                                }).show();
                                break;
                        }
                    }
                }).show();
                return;
            }

        }
        callCabBook();
    }

    /**
     * Opens the payment dialog preselected with the current tag and writes the choice back as text
     * and tag. Only the Sri Lanka branch has labels for corporate and mCash; adding a new card
     * pushes the card screen and reopens this dialog once the card is verified.
     */
    private void showPaymentMethod() {
        // Returns quietly when the fragment is detached or hidden, which also covers the reopen
        // after card verification if the rider has left.
        if (mActivity == null || !isVisible()) return;
        CreditCardModal checkedPaymentMethod = null;
        if (et_paymentmethod.getTag() != null) {
            checkedPaymentMethod = (CreditCardModal) et_paymentmethod.getTag();
        }
        if ("sri lanka".equalsIgnoreCase(AppPrefs.getCurrentCountry(mActivity))) {
            new PaymentMethodSelectionDialogSL(mActivity, checkedPaymentMethod, new PaymentMethodSelectionDialogSL.PaymentMethodSelectionDialogListner() {
                @Override
                public void onPaymentMethodSelected(Dialog dialog, CreditCardModal paymentMethod) {
                    dialog.dismiss();
                    if (paymentMethod.isCash())
                        et_paymentmethod.setText("Pay with Cash");
                    else if (paymentMethod.isWallet())
                        et_paymentmethod.setText("Pay with points");
                    else if (paymentMethod.isPaymentMethodCorporate())
                        et_paymentmethod.setText("Corporate");
                    else if (paymentMethod.isPaymentMethodMCash())
                        et_paymentmethod.setText("mCash");
                    else
                        et_paymentmethod.setText("Pay with " + paymentMethod.getNumber().substring(paymentMethod.getNumber().length() - 8));
                    et_paymentmethod.setTag(paymentMethod);

                }

                @Override
                public void onNewCardSelected(Dialog dialog) {
                    dialog.dismiss();
                    Creditcard_Frag creditcard_frag = new Creditcard_Frag();
                    creditcard_frag.setCreditCardVerificationListner(new Creditcard_verification.CreditCardVerificationListner() {
                        @Override
                        public void onVerified(String token) {

                            // In this branch the card screen is popped before the dialog reopens;
                            // the other branch reopens without popping.
                            mActivity.onBackPressed();
                            RideDetail_Frag.this.showPaymentMethod();

                        }
                    });
                    mActivity.addFragment(creditcard_frag, true, false, 0);
                }
            }).show();

        } else {
            new PaymentMethodSelectionDialogSL(mActivity, checkedPaymentMethod, new PaymentMethodSelectionDialogSL.PaymentMethodSelectionDialogListner() {
                @Override
                public void onPaymentMethodSelected(Dialog dialog, CreditCardModal paymentMethod) {
                    dialog.dismiss();
                    if (paymentMethod.isCash())
                        et_paymentmethod.setText("Pay with Cash");
                    else if (paymentMethod.isWallet())
                        et_paymentmethod.setText("Pay with points");
                    else
                        et_paymentmethod.setText("Pay with " + paymentMethod.getNumber().substring(paymentMethod.getNumber().length() - 8));
                    et_paymentmethod.setTag(paymentMethod);

                }

                @Override
                public void onNewCardSelected(Dialog dialog) {
                    dialog.dismiss();
                    Creditcard_Frag creditcard_frag = new Creditcard_Frag();
                    creditcard_frag.setCreditCardVerificationListner(new Creditcard_verification.CreditCardVerificationListner() {
                        @Override
                        public void onVerified(String token) {
                            RideDetail_Frag.this.showPaymentMethod();
                        }
                    });

                    mActivity.addFragment(creditcard_frag, true, false, 0);
                }
            }).show();

        }


    }

    /**
     * Returns a two-element array: the saved cards other than wallet entries, and the reference
     * data, or null. An invalid or unparseable preference, or a response flagged as error, gives
     * an empty list and null.
     */
    public Object[] getRiderCards() {
        AvgRatingModalrest.RefData refData = null;
        List<CreditCardModal> listCards = new ArrayList<>();
        String cardJson = AppPrefs.getStringKeyvaluePrefs(mActivity, "creditcards");
        if (Utils.checkValidJSON(cardJson)) {
            Gson gson = new Gson();
            CreditCardResponse creditCardMainModal = null;
            try {
                creditCardMainModal = gson.fromJson(cardJson, CreditCardResponse.class);
            } catch (JsonSyntaxException e) {
                creditCardMainModal = null;
            }
            if (creditCardMainModal != null) {
                if (!creditCardMainModal.isError()) {
                    refData = creditCardMainModal.getRefdata();
                    List<CreditCardModal> data = creditCardMainModal.getData();
                    if (data != null) {
                        if (data.size() > 0) {
                            listCards.clear();
                            for (int i = 0; i < data.size(); i++) {
                                if (!data.get(i).isWallet())
                                    listCards.add(data.get(i));
                            }
                        }

                    }
                }
            }


        }
        return new Object[]{listCards, refData};
    }

    @Override
    public void onSuccessResponse(int request_type, Object response) {
        // Every reply is treated as a JSON string.
        String res = (String) response;
        // 13: cab booking
        if (request_type == 13) {
            restClient.hideProgDialog();
            if (!Utils.checkValidJSON(res)) {
                restClient.showFailresponse("Error in cab booking", 200, res);
                return;
            }
            CabbookModalRest cabbookModal = new Gson().fromJson(res, CabbookModalRest.class);
            // Code 103 asks for a PIN and resends the same booking with it; any other error offers
            // cancel, which leaves the screen, a call to a fixed number, or a full retry through
            // callCabBook that repeats all its checks.
            if (cabbookModal.isError()) {
                if (cabbookModal.getCode() == 103) {
                    new PinVerificationDialog(mActivity, new PinVerificationDialog.PinVerificationDialogListner() {
                        @Override
                        public void clickOnok(Dialog dialog, String pin) {
                            dialog.dismiss();
                            // This retry sends mUserDetail and the last paymentMethod and
                            // holdAmount without rewriting the saved preferences.
                            restClient.cabBook(checkFareData, checkFareModal, mUserDetail, paymentMethod, holdAmount, "", MapHandler.getIP(), pin);
                        }

                        @Override
                        public void clickOncancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                    return;
                }
                new NoDriversFoundDialog(mActivity, new NoDriversFoundDialog.NoDriversFoundListner() {
                    @Override
                    public void onClickCancel(Dialog dialog, View v) {
                        dialog.dismiss();
                        mActivity.onBackPressed();
                    }

                    @Override
                    public void onClickCall(Dialog dialog, View v) {
                        dialog.dismiss();
                        mapHandler.makeCall("0110000000");
                    }

                    @Override
                    public void onClickTryAgain(Dialog dialog, View v) {
                        dialog.dismiss();
                        callCabBook();
                    }
                }).show();
                return;
            }

            if (cabbookModal.getData() == null) {
                restClient.showErrorDialog(res);
                return;
            }
            CabbookModalRest.CabbookModal bookResponse = cabbookModal.getData();
            // The booking is stored locally with the fare data before anything else, so a later
            // failing poll can delete it by id.
            myApplication.getDatabaseHandler().insertBooking(bookResponse, checkFareData);
            if (mActivity != null) {
                mActivity.showSnackbar("Booking request sent successfully.");
                // A scheduled booking ends here: after the success message the screen closes and
                // no polling starts.
                if (bookResponse.getBooking_type_by_date().equalsIgnoreCase("S")) {
                    new MessageDialog(mActivity, bookResponse.getSchedule_success_msg(), new MessageDialog.MessageDialogListner() {
                        @Override
                        public void buttonClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            mActivity.onBackPressed();
                        }
                    }).show();
                    return;
                }
            }

            // The tag now marks the booking as pending, and the two flags are reset so this
            // booking gets its own single map switch and single failure message.
            tv_confirmbtn.setTag(bookResponse.getBooking_id());
            gotomap = false;
            nodrivercheck = true;
            // A notification that arrived before this reply is replayed now; otherwise the first
            // status poll runs after 15 seconds.
            if (notificationModalDetail != null && notificationModalDetail.getBooking_id().equals(bookResponse.getBooking_id())) {
                notificationReceive(notificationModalDetail);
            } else {
                mBookingCheckHandler.sendEmptyMessageDelayed(BookingCheckHandler.EVENT_CALL_BOOKING_DETAIL, 15000L);
            }
            mapHandler.setPinging(true);
            mapHandler.setCabbookModal(bookResponse);
            mapHandler.setNumberOfTries(1);
            goTomap();
        } else if (request_type == 30) {
            // 30: single booking detail
            if (!Utils.checkValidJSON(res)) {
                return;
            }
            RunningbookingmodalRest runningbookingmodalRest = new Gson().fromJson(res, RunningbookingmodalRest.class);
            if (runningbookingmodalRest != null) {
                if (!runningbookingmodalRest.isError()) {
                    ArrayList<RunningbookingmodalRest.BookingDetail> bookingDetails = runningbookingmodalRest.getData();
                    if (bookingDetails != null && !bookingDetails.isEmpty()) {
                        ArrayList<RunningbookingmodalRest.BookingDetail> newList = new ArrayList<>();
                        newList.addAll(bookingDetails);
                        // Only the first booking is read.
                        RunningbookingmodalRest.BookingDetail bookingDetail = newList.get(0);
                        if (bookingDetail == null) {
                            return;
                        }
                        if (bookingDetail.getDriver_detail() != null) {
                            // Status 0, or status 1 with holding status "P", counts as still
                            // waiting, so another poll is queued 15 seconds later.
                            if (bookingDetail.getStatus() == 0 || (bookingDetail.getStatus() == 1 && bookingDetail.getHolding_status().equals("P"))) {
                                mBookingCheckHandler.sendEmptyMessageDelayed(BookingCheckHandler.EVENT_CALL_BOOKING_DETAIL, 15000L);
                                return;
                            }

                            DatabaseHandler databaseHandler = myApplication.getDatabaseHandler();
                            // Statuses 1 to 5 count as progressing: the server copy is saved
                            // locally, the map is shown and the pending id is cleared, which stops
                            // polling.
                            if (bookingDetail.getStatus() >= 1 && bookingDetail.getStatus() <= 5) {
                                restClient.hideProgDialog();
                                databaseHandler.insertupdateSingleServerBooking(newList);
                                goTomap();
                                notificationModalDetail = null;
                                tv_confirmbtn.setTag(null);
                                return;
                            }
                            restClient.hideProgDialog();
                            // Any other status ends the booking: one error message, status 9 with
                            // its own text, then the pending id is cleared and the local row
                            // deleted.
                            if (nodrivercheck) {
                                nodrivercheck = false;
                                String emessage = getString(R.string.text_no_driver_found);
                                if (bookingDetail.getStatus() == 9)
                                    emessage = "Credit card doesn't have sufficient balance.";
                                restClient.showErrorDialog(emessage);
                            }
                            notificationModalDetail = null;
                            tv_confirmbtn.setTag(null);
                            databaseHandler.deleteBooking(bookingDetail.getBookingid());
                        }
                    }
                }
            }


        } else if (request_type == 11) {
            // 11: check fare
            restClient.hideProgDialog();
            if (!Utils.checkValidString(res)) {
                restClient.showBlankresponse("Error in Check Fare", 200);
                return;
            }
            try {
                CheckFareModalRest checkFareModalRest = new Gson().fromJson(res, CheckFareModalRest.class);
                // A rejected check also clears the promo text so the rider does not confirm with a
                // code the server refused.
                if (checkFareModalRest.isError()) {
                    restClient.showErrorDialog(checkFareModalRest.getMessage());
                    et_promocode.setText("");
                    return;
                }
                CheckFareModalRest.CheckFareData checkFareData = checkFareModalRest.getData();
                if (checkFareData == null) {
                    restClient.showErrorDialog(res);
                    return;
                }

                // The modal saved by callcheckFare identifies the request; a promo request flips
                // the apply button, and any successful check replaces both current fields before
                // the screen is redrawn.
                CheckFareModal checkFareModal = (CheckFareModal) tv_cancelbtn.getTag();
                if (checkFareModal.isForpromocode()) {
                    int isapply = Integer.parseInt((String) tv_applybtn.getTag());
                    if (isapply == 1) {
                        tv_applybtn.setTag("0");
                        tv_applybtn.setText(R.string.text_remove);
                        restClient.showToast(getString(R.string.text_promocode_apply_success));//"Promo applied successfully."
                    } else {
                        et_promocode.setText("");
                        tv_applybtn.setTag("1");
                        tv_applybtn.setText(R.string.text_apply);
                        restClient.showToast(getString(R.string.text_promo_remove_success));
                    }
                }
                this.checkFareModal = checkFareModal;
                this.checkFareData = checkFareData;
                setdata();
            } catch (JsonSyntaxException jse) {
                restClient.showErrorDialog(res);
            }
        } else if (request_type == 69) {
            // 69: public IP lookup
            if (!Utils.checkValidString(res)) {
                return;
            }
            restClient.hideProgDialog();
            // Stores the address for later bookings; an empty reply leaves the stored value as it
            // was.
            MapHandler.setIP(res);
        }


    }

    @Override
    public void onFailResponse(int request_type, int statusCode, Object response) {
        // The progress dialog is closed for every request type, but only fare checks and bookings
        // show the failure.
        restClient.hideProgDialog();
        if (request_type == 13) {
            restClient.showFailresponse("Error ", statusCode, response);
        } else if (request_type == 11) {
            restClient.showFailresponse("Error ", statusCode, response);
        }
    }

    @Override
    public void onRestError(int request_type, Exception e) {
        restClient.hideProgDialog();
        if (request_type == 13) {
            // Unknown host and closed connection are shown as a lost internet connection; other
            // exceptions go to RestClient with the same label for both request types.
            if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
                String message = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(message);
            } else {
                restClient.showExcption("Error in cab booking", e);
            }
        } else if (request_type == 11) {
            if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
                String message = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(message);
            } else {
                restClient.showExcption("Error in cab booking", e);
            }
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * Notifications for the pending booking drive the outcome: accept switches to the map,
     * driver_cancelled only clears nodrivercheck, payment_failed shows the message once, and the
     * pending id is then cleared. Other notifications are kept for replay and, when a driver
     * cancelled or a payment failed, shown in a single message dialog.
     */
    @Override
    public void notificationReceive(NotificationModal.NotificationModalDetail modalDetail) {
        notificationModalDetail = modalDetail;
        String nottype = modalDetail.getNotification_type();
        String noti_message = modalDetail.getNotificationAlertMessage();

        // The tag is compared as a string with the notification's booking id; a null tag means no
        // booking is pending.
        if (tv_confirmbtn.getTag() != null && ((String) tv_confirmbtn.getTag()).equals(modalDetail.getBooking_id())) {
            restClient.hideProgDialog();
            if (nottype.equalsIgnoreCase("accept")) {
                goTomap();
            } else if (nottype.equalsIgnoreCase("driver_cancelled")) {
                if (nodrivercheck) {
                    nodrivercheck = false;
                }
            } else if (nottype.equalsIgnoreCase("payment_failed")) {
                if (nodrivercheck) {
                    nodrivercheck = false;
                    restClient.showErrorDialog(noti_message);
                }
            }
            notificationModalDetail = null;
            tv_confirmbtn.setTag(null);
        } else {
            // A previous message dialog is dismissed first so at most one of these stays on
            // screen.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            if (mActivity != null) {
                if (nottype.equalsIgnoreCase("driver_cancelled") || nottype.equalsIgnoreCase("payment_failed")) {
                    messageDialog = new MessageDialog(mActivity, noti_message, new MessageDialog.MessageDialogListner() {
                        @Override
                        public void buttonClick(Dialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    return;
                }
            }
        }
    }

    /**
     * Synchronized with the gotomap flag so notifications, polls and the booking reply, whichever
     * comes first, trigger showAfterRequestSent only once per booking; the flag is reset when a
     * new booking reply arrives.
     */
    private synchronized void goTomap() {
        if (!gotomap && mActivity != null) {
            gotomap = true;
            mapHandler.showAfterRequestSent();
        }
    }

    /**
     * Static with a weak reference so queued delayed polls do not keep the fragment alive; its one
     * message runs callgetBookingdetail on the thread that created the handler, here the thread
     * running onCreateView.
     */
    private static class BookingCheckHandler extends Handler {
        public static final int EVENT_CALL_BOOKING_DETAIL = 1;
        WeakReference<RideDetail_Frag> fragmentReference;

        public BookingCheckHandler(WeakReference<RideDetail_Frag> fragmentReference) {
            this.fragmentReference = fragmentReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RideDetail_Frag mainActivity = fragmentReference.get();
            // A collected fragment makes the message a no-op.
            if (mainActivity != null) {

                switch (msg.what) {
                    case EVENT_CALL_BOOKING_DETAIL:
                        mainActivity.callgetBookingdetail();
                        break;
                }
            }
        }
    }

    /**
     * Stores the pickup and drop locations given to setData as history entries, skipping either
     * one that is null.
     */
    private void savePickupDrop() {
        if (pickupLocation != null) {
            myApplication.getDatabaseHandler().AddPickupEntry(pickupLocation);
        }
        if (dropLocation != null) {
            myApplication.getDatabaseHandler().AddDropEntry(dropLocation);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            // The keyboard action on the promo field acts exactly like tapping the apply button,
            // including its remove mode; on the name field it moves focus to email.
            case R.id.et_promocode:

                Utils.hideKeyboard(mActivity);
                tv_applybtn.performClick();
                return true;
            case R.id.et_name:
                et_email.requestFocus();
                return true;
        }
        return false;
    }
}
