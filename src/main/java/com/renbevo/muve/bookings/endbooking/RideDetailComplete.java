/*
 * Shows the receipt for one booking read from the local database and then runs its payment.
 * onAttach stores the host activity. onCreateView builds the view once: findViews loads the
 * booking and binds the widgets, and setDatadb fills them in. Both the OK and Pay buttons lead to
 * callPayment, which may first ask for a tip, and then startBookingpayment opens the payment
 * dialog. When that dialog reports success, the record is marked paid and goToRating deletes it,
 * then either goes back (trip status 7) or opens a rating screen. All these steps share
 * bookingFinalmodal and the tag stored on tv_cc_paywith.
 */
package com.renbevo.muve.bookings.endbooking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveNex.CustomTextview;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.DriverTipDialog;
import com.renbevo.muve.dialogs.EwayPayCreditCardDialog;
import com.renbevo.muve.dialogs.PaymentMethodSelectionDialogSL;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class RideDetailComplete extends BaseFragment implements View.OnClickListener {
    LayoutInflater inflater;
    /**
     * Cached root view. onCreateView inflates and fills it only while it is null, so a later call
     * returns the same view with whatever state it already has, such as a hidden pay button.
     */
    View v;
    /**
     * Set in onAttach by casting the context, so attaching this fragment to any host other than
     * MainActivity throws ClassCastException.
     */
    private MainActivity mActivity;
    LeftmenuHandler leftmenuHandler;
    MapHandler mapHandler;
    MyApplication myApplication;

    CustomTextview tv_okbtn;
    CustomTextview tv_cabtype;
    ImageView iv_car_pic;
    CustomTextview tv_platenumber;
    CustomTextview tv_pickupaddress;
    CustomTextview tv_dropaddress;
    CustomTextview tv_date;
    CustomTextview tv_totaldistance;
    CustomTextview tv_totaltime;
    CustomTextview tv_amount_payable;
    LinearLayout ll_basefarelay;
    LinearLayout ll_meterchargelay;
    LinearLayout ll_timechargelay;
    LinearLayout ll_servicechargelay;
    TextView tv_cancelledcharges;
    LinearLayout ll_cancelchargelay;
    LinearLayout ll_previouscancellationfeelay;
    TextView tv_previouscancellationfee;
    TextView tv_nightcharges;
    TextView tv_nighttitle;
    LinearLayout ll_nightchargeslay;
    TextView tv_peakcharges;
    TextView tv_peaktitle;
    LinearLayout ll_peakchargeslay;

    TextView tv_timecharges;
    TextView tv_servicecharges;
    LinearLayout ll_main_minimum_chargeslay;
    LinearLayout ll_tolldetails;
    TextView tv_metercharges;
    TextView tv_pickupcharges;
    TextView tv_actual_fare;
    TextView tv_minimum_fare;

    TextView tv_promocode_amount;
    LinearLayout ll_promocodeamountlay;

    TextView tv_tollcharges;
    LinearLayout ll_tollchargeslay;

    TextView tv_surcharge_title;
    TextView tv_surcharge;
    LinearLayout ll_surchargeslay;

    LinearLayout ll_free_ride_lay;
    LinearLayout ll_walletpaylay;
    LinearLayout ll_faredetail_lay;
    TextView tv_free_ride;
    TextView tv_walletpay;

    ImageView iv_showall_fare;

    TextView tv_cc_paywith;
    TextView tv_cc_change_btn;
    LinearLayout ll_paywith_lay;
    CustomTextview tv_final_bill;
    LinearLayout ll_time_distance_wrapper;

    CustomTextview tv_paybtn;

    TextView tv_surcharge_message;

    private LinearLayout mLilPaidWithCash;
    private LinearLayout mLilPaidWithCorporate;

    /**
     * Must be called before the view is created, because findViews looks up the booking by this
     * id. Until then the id stays the empty default.
     */
    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    String bookingId = "";

    /**
     * The booking being shown. When it is null, setDatadb fills nothing and startBookingpayment
     * does nothing.
     */
    NotificationModal.NotificationModalDetail bookingFinalmodal;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // mActivity is already set here because Android calls onAttach before onCreateView.
        inflater = paramLayoutInflater;
        leftmenuHandler = mActivity.getLeftmenuHandler();
        mapHandler = mActivity.getMapHandler();
        myApplication = (MyApplication) mActivity.getApplication();
        // Inflate, bind and fill only on the first call. The header and the hidden menu are
        // applied on every call, because onDestroyView shows the menu again each time the view is
        // torn down.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_ride_detail_complete_new, paramViewGroup, false);
            findViews();
            setDatadb();

            mapHandler.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        leftmenuHandler.setHeader("RECEIPT");
        leftmenuHandler.setMenuVisiblity(false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the setMenuVisiblity(false) from onCreateView.
        leftmenuHandler.setMenuVisiblity(true);
    }

    private void findViews() {
        // The booking is read before any widget is filled, so setDatadb, which runs right after
        // findViews, can use it.
        bookingFinalmodal = myApplication.getDatabaseHandler().getsingleBooking(bookingId);
        tv_surcharge_message = (TextView) v.findViewById(R.id.tv_surcharge_message);
        ll_paywith_lay = (LinearLayout) v.findViewById(R.id.ll_paywith_lay);
        tv_cc_paywith = (TextView) v.findViewById(R.id.tv_cc_paywith);
        tv_cc_change_btn = (TextView) v.findViewById(R.id.tv_cc_change_btn);
        // The change button opens the payment method picker through onClick.
        tv_cc_change_btn.setOnClickListener(this);


        tv_cabtype = (CustomTextview) v.findViewById(R.id.tv_cabtype);
        iv_car_pic = (ImageView) v.findViewById(R.id.iv_car_pic);
        tv_platenumber = (CustomTextview) v.findViewById(R.id.tv_platenumber);
        tv_pickupaddress = (CustomTextview) v.findViewById(R.id.tv_pickupaddress);
        tv_dropaddress = (CustomTextview) v.findViewById(R.id.tv_dropaddress);
        tv_date = (CustomTextview) v.findViewById(R.id.tv_date);
        tv_totaldistance = (CustomTextview) v.findViewById(R.id.tv_totaldistance);
        tv_totaltime = (CustomTextview) v.findViewById(R.id.tv_totaltime);

        tv_final_bill = (CustomTextview) v.findViewById(R.id.tv_final_bill);
        tv_amount_payable = (CustomTextview) v.findViewById(R.id.tv_amount_payable);
        ll_faredetail_lay = (LinearLayout) v.findViewById(R.id.ll_faredetail_lay);
        ll_basefarelay = (LinearLayout) v.findViewById(R.id.ll_basefarelay);
        ll_meterchargelay = (LinearLayout) v.findViewById(R.id.ll_meterchargelay);
        ll_timechargelay = (LinearLayout) v.findViewById(R.id.ll_timechargelay);
        ll_servicechargelay = (LinearLayout) v.findViewById(R.id.ll_servicechargelay);
        ll_cancelchargelay = (LinearLayout) v.findViewById(R.id.ll_cancelchargelay);

        ll_nightchargeslay = (LinearLayout) v.findViewById(R.id.ll_nightchargeslay);
        ll_peakchargeslay = (LinearLayout) v.findViewById(R.id.ll_peakchargeslay);
        ll_main_minimum_chargeslay = (LinearLayout) v.findViewById(R.id.ll_main_minimum_chargeslay);

        ll_time_distance_wrapper = (LinearLayout) v.findViewById(R.id.ll_time_distance_wrapper);

        tv_peakcharges = (TextView) v.findViewById(R.id.tv_peakcharges);
        tv_peaktitle = (TextView) v.findViewById(R.id.tv_peaktitle);
        tv_nightcharges = (TextView) v.findViewById(R.id.tv_nightcharges);
        tv_nighttitle = (TextView) v.findViewById(R.id.tv_nighttitle);

        tv_metercharges = (TextView) v.findViewById(R.id.tv_metercharges);
        tv_timecharges = (TextView) v.findViewById(R.id.tv_timecharges);
        tv_servicecharges = (TextView) v.findViewById(R.id.tv_servicecharges);
        tv_cancelledcharges = (TextView) v.findViewById(R.id.tv_cancelledcharges);
        tv_pickupcharges = (TextView) v.findViewById(R.id.tv_pickupcharges);
        tv_actual_fare = (TextView) v.findViewById(R.id.tv_actual_fare);
        tv_minimum_fare = (TextView) v.findViewById(R.id.tv_minimum_fare);
        ll_promocodeamountlay = (LinearLayout) v.findViewById(R.id.ll_promocodeamountlay);
        ll_tollchargeslay = (LinearLayout) v.findViewById(R.id.ll_tollchargeslay);
        ll_tolldetails = (LinearLayout) v.findViewById(R.id.ll_tolldetails);

        ll_surchargeslay = (LinearLayout) v.findViewById(R.id.ll_surchargeslay);
        ll_free_ride_lay = (LinearLayout) v.findViewById(R.id.ll_free_ride_lay);
        ll_walletpaylay = (LinearLayout) v.findViewById(R.id.ll_walletpaylay);

        mLilPaidWithCorporate = (LinearLayout) v.findViewById(R.id.lilPaidWithCorporate);
        mLilPaidWithCash = (LinearLayout) v.findViewById(R.id.lilPaidWithCash);

        tv_promocode_amount = (TextView) v.findViewById(R.id.tv_promocode_amount);
        tv_tollcharges = (TextView) v.findViewById(R.id.tv_tollcharges);
        tv_surcharge_title = (TextView) v.findViewById(R.id.tv_surcharge_title);
        tv_surcharge = (TextView) v.findViewById(R.id.tv_surcharge);
        tv_free_ride = (TextView) v.findViewById(R.id.tv_free_ride);
        tv_walletpay = (TextView) v.findViewById(R.id.tv_walletpay);
        ll_previouscancellationfeelay = (LinearLayout) v.findViewById(R.id.ll_previouscancellationfeelay);
        tv_previouscancellationfee = (TextView) v.findViewById(R.id.tv_previouscancellationfee);

        iv_showall_fare = (ImageView) v.findViewById(R.id.iv_showall_fare);
        iv_showall_fare.setOnClickListener(this);

        // Adding Listener
        tv_okbtn = (CustomTextview) v.findViewById(R.id.tv_okbtn);
        // The OK button and the Pay button below both route to callPayment.
        tv_okbtn.setOnClickListener(this);
        // Pay Btn
        tv_paybtn = (CustomTextview) v.findViewById(R.id.tv_paybtn);
        tv_paybtn.setOnClickListener(this);
    }

    private void setDatadb() {
        if (bookingFinalmodal != null) {
            // Ion loads the cab photo asynchronously. If a bitmap arrives, it is cropped to a
            // circle sized by the 40dp dimension; if the result is null, a placeholder image is
            // shown instead.
            Ion.with(mActivity).load(bookingFinalmodal.getCab_photo()).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception paramAnonymousException, Bitmap paramAnonymousBitmap) {
                    if (paramAnonymousBitmap != null) {
                        Bitmap imgbmp = Utils.getCircleimg(paramAnonymousBitmap, mActivity.getResources().getDimensionPixelSize(R.dimen._40dp));
                        iv_car_pic.setImageBitmap(imgbmp);
                        return;
                    }
                    iv_car_pic.setImageResource(R.mipmap.profile_place_holder);
                }
            });
            this.tv_cabtype.setText(bookingFinalmodal.getCab_name());
            this.tv_pickupaddress.setText(bookingFinalmodal.getPikupaddress());
            this.tv_dropaddress.setText(bookingFinalmodal.getDropaddress());
            this.tv_platenumber.setText(bookingFinalmodal.getPlate_number());

            // The date is formatted only when the server string passes the validity check;
            // otherwise the field is cleared.
            if (Utils.checkValidString(bookingFinalmodal.getBooking_date())) {
                this.tv_date.setText(Utils.getDateTimeFromServerString(bookingFinalmodal.getBooking_date()));
            } else {
                this.tv_date.setText("");
            }
            this.tv_totaldistance.setText(bookingFinalmodal.getDistanceText());
            this.tv_totaltime.setText(bookingFinalmodal.getTimetext());

            // Two amounts are shown: the final fare as the amount payable and the subtotal as the
            // final bill. The payable text may be recomputed further down when the final fare is
            // zero.
            float finalfare = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getFinalfare());
            float subtotal = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getSubtotal());

            tv_amount_payable.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(finalfare)));
            tv_final_bill.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(subtotal)));

            String surchareMessageTemplate = getResources().getString(R.string.text_surcharge_message);
            // The surcharge message appears only when the converted surcharge value is above zero.
            // It is built from the raw string plus "%", so a value of "1.5" is formatted into the
            // template as "1.5%".
            float surhargePercentage = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getSurcharge_value());
            boolean isSuchargeAvailable = (surhargePercentage > 0);
            if(isSuchargeAvailable){
                String mSurchargePercentage = bookingFinalmodal.getSurcharge_value() + "%";
                String message = String.format(surchareMessageTemplate, mSurchargePercentage);
                tv_surcharge_message.setText(message);
            } else {
                tv_surcharge_message.setVisibility(View.GONE);
            }

            // Either condition alone hides the pay button: nothing left to pay, or the booking is
            // already marked paid.
            if (finalfare <= 0) {
                tv_paybtn.setVisibility(View.GONE);
            }
            if (bookingFinalmodal.getPayedSuccess() == 1) {
                tv_paybtn.setVisibility(View.GONE);
            }

            // Set Payment Method
            setPaymentMethod();

            // Status 7 is handled as a cancelled trip. Only the cancellation charge is shown (and
            // only when it is above zero); the time and distance wrapper and every fare breakdown
            // row are hidden.
            boolean isCancelled = (bookingFinalmodal.getTripStatus() == 7);
            if (isCancelled) {
                float cancellationcharge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getCancellation_charge());
                if (cancellationcharge > 0) {
                    ll_cancelchargelay.setVisibility(View.VISIBLE);
                    tv_cancelledcharges.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(cancellationcharge)));
                } else {
                    ll_cancelchargelay.setVisibility(View.GONE);
                }
                ll_time_distance_wrapper.setVisibility(View.GONE);
                ll_basefarelay.setVisibility(View.GONE);
                ll_meterchargelay.setVisibility(View.GONE);
                ll_timechargelay.setVisibility(View.GONE);
                ll_nightchargeslay.setVisibility(View.GONE);
                ll_peakchargeslay.setVisibility(View.GONE);
                ll_main_minimum_chargeslay.setVisibility(View.GONE);
                ll_promocodeamountlay.setVisibility(View.GONE);
                ll_tollchargeslay.setVisibility(View.GONE);
                ll_surchargeslay.setVisibility(View.GONE);
                ll_walletpaylay.setVisibility(View.GONE);
                ll_free_ride_lay.setVisibility(View.GONE);
                tv_surcharge_message.setVisibility(View.GONE);
                ll_servicechargelay.setVisibility(View.GONE);
            } else {
                ll_time_distance_wrapper.setVisibility(View.VISIBLE);
                ll_cancelchargelay.setVisibility(View.GONE);
                // The time charge row is always hidden for trips that were not cancelled. The time
                // fare is added into the meter charge below instead, so a km charge of 12.00 plus
                // a time fare of 3.50 shows a meter charge of 15.50.
                ll_timechargelay.setVisibility(View.GONE);

                float basefare = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getBasefare());
                ll_basefarelay.setVisibility(View.VISIBLE);
                tv_pickupcharges.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(basefare)));

                float meterfare = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getKmcharges()) + bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getTimefare());
                ll_meterchargelay.setVisibility(View.VISIBLE);
                tv_metercharges.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(meterfare)));

                // Service Charge
                float serviceCharge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getAdmin_charge());
                if(serviceCharge > 0){
                    ll_servicechargelay.setVisibility(View.VISIBLE);
                    tv_servicecharges.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(serviceCharge)));
                } else {
                    ll_servicechargelay.setVisibility(View.GONE);
                }

                // Night Charge if any
                float nightcharge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getNight_charge());
                if(nightcharge > 0){
                    ll_nightchargeslay.setVisibility(View.VISIBLE);
                    tv_nightcharges.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(nightcharge)));

                    // When a night percent string is present, the title gets " (<percent>%)"
                    // appended. For example, "20" adds " (20%)" after the night charges label.
                    if (Utils.checkValidString(bookingFinalmodal.getNightcharge_percent())) {
                        tv_nighttitle.setText (getString(R.string.text_night_charges) + " (" + bookingFinalmodal.getNightcharge_percent()+ "%" + ")");
                    } else {
                        tv_nighttitle.setText (R.string.text_night_charges);
                    }
                } else {
                    ll_nightchargeslay.setVisibility(View.GONE);
                }

                // Peak Charge if any
                float peak_hour_charge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getPeak_hour_charge());
                if(peak_hour_charge > 0){
                    ll_peakchargeslay.setVisibility(View.VISIBLE);
                    tv_peakcharges.setText(Utils.addCurruncySymbol(mActivity, bookingFinalmodal.getDecimaledValue(peak_hour_charge)));
                    // Check Percentage
                    if (Utils.checkValidString(bookingFinalmodal.getPeakcharge_percent())) {
                        tv_peaktitle.setText (getString(R.string.text_peak_charges) + " (" + bookingFinalmodal.getPeakcharge_percent()+ "%" + ")");
                    } else {
                        tv_peaktitle.setText (R.string.text_peak_charges);
                    }
                } else {
                    ll_peakchargeslay.setVisibility(View.GONE);
                }

                float actual_fare = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getActual_fare());
                float minimum_charge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getMinimum_charge());

                // The minimum fare row appears only when the actual fare is strictly below the
                // minimum. With an actual fare of 8.00 and a minimum of 10.00, both amounts are
                // shown; at exactly 10.00 the row is hidden.
                if (actual_fare < minimum_charge) {
                    ll_main_minimum_chargeslay.setVisibility(View.VISIBLE);
                    tv_actual_fare.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(actual_fare)));
                    tv_minimum_fare.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(minimum_charge)));
                } else {
                    ll_main_minimum_chargeslay.setVisibility(View.GONE);
                }

                float promocodeval = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getPromocodeval());

                if (promocodeval > 0) {
                    ll_promocodeamountlay.setVisibility(View.VISIBLE);
                    tv_promocode_amount.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(promocodeval)));
                } else {
                    ll_promocodeamountlay.setVisibility(View.GONE);
                }

                float toll_charges = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getToll_charges());
                if (toll_charges > 0) {
                    ll_tollchargeslay.setVisibility(View.VISIBLE);
                    tv_tollcharges.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(toll_charges)));
                } else {
                    ll_tollchargeslay.setVisibility(View.GONE);
                }

                // RESET
                ll_tolldetails.removeAllViews();
                // MANAGE SINGLE TOLL VIEW
                if(bookingFinalmodal.getTolls() != null && bookingFinalmodal.getTolls().size() > 0){
                    for(BookingHistoryRest.BookingHistory.SingleToll singleToll : bookingFinalmodal.getTolls()){
                        float mTollPriceValue = bookingFinalmodal.getConvertedCharge(singleToll.getPrice());
                        // The row is inflated without a parent, so its XML root layout params are
                        // dropped and explicit MATCH_PARENT/WRAP_CONTENT params are passed to
                        // addView. addView throws IllegalStateException for a child that already
                        // has a parent, which is why the parent check below detaches it first.
                        View singleToolView = inflater.inflate(R.layout.include_single_toll_view1,null);
                        TextView txtTollName = (TextView)singleToolView.findViewById(R.id.tv_tollname);
                        TextView txtTollPrice = (TextView)singleToolView.findViewById(R.id.tv_tollcharges);
                        txtTollName.setText(singleToll.getName());
                        txtTollPrice.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(mTollPriceValue)));
                        // LAYOUT PARAMS
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if(singleToolView.getParent() != null)
                            ((ViewGroup)singleToolView.getParent()).removeView(singleToolView);
                        // ADD VIEW
                        ll_tolldetails.addView(singleToolView,layoutParams);
                    }
                }

                float previous_ride_cancellation_fee = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getPrevious_ride_cancellation_fee());
                if (previous_ride_cancellation_fee > 0) {
                    ll_previouscancellationfeelay.setVisibility(View.VISIBLE);
                    tv_previouscancellationfee.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(previous_ride_cancellation_fee)));
                } else {
                    ll_previouscancellationfeelay.setVisibility(View.GONE);
                }

                float toll_surcharge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getToll_surcharge());
                float tip_surcharge = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getTip_surcharge());
                // Tip and toll surcharges are shown as one row, so 0.50 plus 1.20 shows 1.70. The
                // title reads "CC surcharge" whenever a surcharge value string is present, and the
                // default surcharge label otherwise.
                float surcharge = tip_surcharge + toll_surcharge;
                if (surcharge > 0) {
                    ll_surchargeslay.setVisibility(View.VISIBLE);
                    tv_surcharge.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(surcharge)));

                    if(Utils.checkValidString(bookingFinalmodal.getSurcharge_value())){
                        tv_surcharge_title.setText("CC surcharge");
                    } else {
                        tv_surcharge_title.setText(R.string.text_surchagre);
                    }
                } else {
                    ll_surchargeslay.setVisibility(View.GONE);
                }

                float wallet_pay = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getWallet_pay());
                if (wallet_pay > 0) {
                    ll_walletpaylay.setVisibility(View.VISIBLE);
                    tv_walletpay.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(wallet_pay)));
                } else {
                    ll_walletpaylay.setVisibility(View.GONE);
                }

                float free_ride = bookingFinalmodal.getConvertedCharge(bookingFinalmodal.getFree_ride());
                if (free_ride > 0) {
                    ll_free_ride_lay.setVisibility(View.VISIBLE);
                    tv_free_ride.setText(R.string.text_caps_yes);
                } else {
                    ll_free_ride_lay.setVisibility(View.GONE);
                }

                // A free ride overrides the earlier choices and hides the wallet and promo rows.
                // The payment method switch below can still make the wallet row visible again for
                // WALLET bookings.
                if (ll_free_ride_lay.getVisibility() == View.VISIBLE) {
                    ll_walletpaylay.setVisibility(View.GONE);
                    ll_promocodeamountlay.setVisibility(View.GONE);
                }

                // When the final fare is exactly zero, the payable text becomes subtotal minus
                // promo, floored at zero. A subtotal of 20 with a promo of 25 shows 0; with a
                // promo of 5 it shows 15.
                if (finalfare == 0) {
                    float amount_payable = subtotal - promocodeval;
                    if (amount_payable <= 0) {
                        amount_payable = 0;
                    }
                    tv_amount_payable.setText(Utils.addCurruncySymbol(mActivity,bookingFinalmodal.getDecimaledValue(amount_payable)));
                }
                // The fare detail block is hidden in every non-cancelled case.
                ll_faredetail_lay.setVisibility(View.GONE);

                // Paid With
                switch (bookingFinalmodal.getPayment_method()){
                    case "CASH" : {
                        mLilPaidWithCash.setVisibility(View.VISIBLE);
                        break;
                    }case "WALLET" : {
                        ll_walletpaylay.setVisibility(View.VISIBLE);
                        break;
                    }

                    case "CORPORATE" :{
                        mLilPaidWithCorporate.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * SET PAYMENT METHOD
     */
    public void setPaymentMethod(){

        // This method is public, so it guards on its own against a missing activity or booking
        // instead of relying on setDatadb.
        if(mActivity == null)
            return;

        if(bookingFinalmodal == null)
            return;

        if("CC".equals(bookingFinalmodal.getPayment_method())){

            // Shows the last eight characters of the card number, so a 16-character number shows
            // characters 9 to 16. A number shorter than eight characters makes substring throw
            // StringIndexOutOfBoundsException.
            String amountPaidWith = "Paid with " + bookingFinalmodal.getCard_number().substring(bookingFinalmodal.getCard_number().length()-8);
            tv_cc_paywith.setText(amountPaidWith);

            // The card is rebuilt from the booking's stored card fields and kept as the tag of
            // tv_cc_paywith. showPaymentMethod reads that tag back as the current selection. Only
            // the CC branch shows the pay-with row, which is where the change button sits.
            CreditCardModal creditCardModal = new CreditCardModal();
            creditCardModal.setId(bookingFinalmodal.getCc_id());
            creditCardModal.setNumber(bookingFinalmodal.getCard_number());
            creditCardModal.setExpiryMonth(bookingFinalmodal.getCardExpiryMonth());
            creditCardModal.setExpiryYear(bookingFinalmodal.getCardExpiryYear());
            creditCardModal.setFirstName(bookingFinalmodal.getCard_name());
            creditCardModal.setName(bookingFinalmodal.getCard_name());
            creditCardModal.setCard_type(bookingFinalmodal.getCard_type());

            tv_cc_paywith.setTag(creditCardModal);

            // Hide Surcharge Notification, Show Pay With
            tv_surcharge_message.setVisibility(View.GONE);
            ll_paywith_lay.setVisibility(View.VISIBLE);

        } else if("CASH".equals(bookingFinalmodal.getPayment_method())){

            tv_cc_paywith.setText("Paid with Cash");

            // The cash and wallet tags carry only their flags, with no card id or number.
            CreditCardModal creditCardModal = new CreditCardModal();
            creditCardModal.setCash(true);
            creditCardModal.setWallet(false);

            tv_cc_paywith.setTag(creditCardModal);

            // Hide Surcharge Notification & Pay With
            tv_surcharge_message.setVisibility(View.GONE);
            ll_paywith_lay.setVisibility(View.GONE);

        } else if("WALLET".equals(bookingFinalmodal.getPayment_method())){

            tv_cc_paywith.setText("Paid with Points");

            CreditCardModal creditCardModal = new CreditCardModal();
            creditCardModal.setWallet(true);
            creditCardModal.setCash(false);
            tv_cc_paywith.setTag(creditCardModal);

            // Hide Surcharge Notification & Pay With
            tv_surcharge_message.setVisibility(View.GONE);
            ll_paywith_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View paramView) {
        // Routing uses the clicked view's id. OK and Pay share the same payment path.
        switch (paramView.getId()) {
            case R.id.tv_cc_change_btn : {
                showPaymentMethod();
                break;
            } case R.id.tv_okbtn : {
                callPayment();
                break;
            } case R.id.tv_paybtn: {
                callPayment();
                break;
            }
        }
    }

    /**
     * SHOW PAYMENT METHOD
     */
    private void showPaymentMethod(){
        // The picker opens only while the fragment is attached and visible.
        if(mActivity == null)
            return;
        if(!isVisible())
            return;

        // The tag is null when setPaymentMethod found a method other than CC, CASH or WALLET, and
        // the picker then receives no current selection.
        CreditCardModal selectedCard = (tv_cc_paywith.getTag() == null) ? null : (CreditCardModal)tv_cc_paywith.getTag();

        PaymentMethodSelectionDialogSL.PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner = new PaymentMethodSelectionDialogSL.PaymentMethodSelectionDialogListner() {

            @Override
            public void onNewCardSelected(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPaymentMethodSelected(Dialog dialog, CreditCardModal creditCardModal) {
                dialog.dismiss();

                // Picking wallet or cash changes only the label and the tag, not the booking's
                // payment method. Picking a card also writes its id into the booking, which
                // startBookingpayment reads through getCc_id when the method is CC. The surcharge
                // message is shown only for a card.
                if(creditCardModal.isWallet()){
                    tv_cc_paywith.setText("Pay with Points");
                    tv_cc_paywith.setTag(creditCardModal);

                    // Hide Surcharge Notification
                    tv_surcharge_message.setVisibility(View.GONE);

                } else if (creditCardModal.isCash()){
                    tv_cc_paywith.setText("Pay with Cash");
                    tv_cc_paywith.setTag(creditCardModal);

                    // Hide Surcharge Notification
                    tv_surcharge_message.setVisibility(View.GONE);

                } else {
                    String ccNo = "Pay with " + creditCardModal.getNumber();
                    tv_cc_paywith.setText(ccNo);

                    // Set Tag
                    tv_cc_paywith.setTag(creditCardModal);
                    // Set Value
                    if(bookingFinalmodal != null)
                        bookingFinalmodal.setCc_id(creditCardModal.getId());

                    // Show Surcharge Notification
                    tv_surcharge_message.setVisibility(View.VISIBLE);

                }
            }
        };

        PaymentMethodSelectionDialogSL paymentMethodSelectionDialogSL = new PaymentMethodSelectionDialogSL(mActivity,selectedCard, paymentMethodSelectionDialogListner);
    }

    /**
     * Get all Credit Card of Riders
     * @return the non-wallet cards and the ref data
     */
    public Object[] getRiderCards(){
        // Reads the cached card list JSON from the "creditcards" preference and returns a
        // two-element array: element 0 is a List<CreditCardModal> and element 1 is the RefData,
        // which may be null. Invalid JSON, a parse failure or an error flag all give an empty list
        // and null RefData.
        List<CreditCardModal> creditCardModalList = new ArrayList<>();
        AvgRatingModalrest.RefData refData = null;
        // Get String From Prefs
        String jsonstr = AppPrefs.getStringKeyvaluePrefs(mActivity, "creditcards");
        if (Utils.checkValidJSON(jsonstr)) {
            Gson gson = new Gson();
            CreditCardResponse creditCardResponse = null;
            try {
                creditCardResponse = gson.fromJson(jsonstr, CreditCardResponse.class);
            } catch (JsonSyntaxException ignored) {}
            if (creditCardResponse != null) {
                if (!creditCardResponse.isError()) {
                    // Update List
                    refData = creditCardResponse.getRefdata();
                    List<CreditCardModal> responseCreditCardModals = creditCardResponse.getData();
                    if (responseCreditCardModals != null && responseCreditCardModals.size() > 0) {
                        // Remove All
                        creditCardModalList.clear();
                        // Add Non Wallet Card
                        for (CreditCardModal creditCardModal : responseCreditCardModals) {
                            // Wallet entries are filtered out, so only real cards are returned.
                            if (!creditCardModal.isWallet())
                                creditCardModalList.add(creditCardModal);
                        }
                    }
                }
            }
        }

        return new Object[]{creditCardModalList,refData};
    }

    /**
     * SAVE CARD LIST
     * @param updatedList
     * @param refData
     */
    private void saveUpdatedList(List<CreditCardModal> updatedList,AvgRatingModalrest.RefData refData){
        // Writes the list back under the same "creditcards" key that getRiderCards reads, with the
        // error flag cleared so getRiderCards accepts it. RefData is set only when one is given.
        CreditCardResponse creditCardResponse = new CreditCardResponse();
        creditCardResponse.setError(false);
        creditCardResponse.setData(updatedList);
        if(refData != null)
            creditCardResponse.setRefdata(refData);
        // Save Updated Cards
        Gson gson = new Gson();
        String ccRespStr = gson.toJson(creditCardResponse);

        AppPrefs.setStringKeyvaluePrefs(mActivity, "creditcards",ccRespStr);
    }

    /**
     * Call Payment gateways
     */
    public void callPayment() {
        // The booking is reloaded if it is missing, so a payment started before the view was
        // filled still has data.
        if (bookingFinalmodal == null)
            bookingFinalmodal = myApplication.getDatabaseHandler().getsingleBooking(bookingId);

        // Without a booking, the fallback status 100 sends control down the tip path.
        // startBookingpayment then returns at once because the booking is still null.
        int tripStatus = (bookingFinalmodal != null) ? bookingFinalmodal.getTripStatus() : 100;
        if (tripStatus == 7) {
            startBookingpayment("0");
        } else {
            DriverTipDialog driverTipDialog = new DriverTipDialog(mActivity, new DriverTipDialog.DriverTipDialogListner() {
                @Override
                public void onTipAdded(Dialog dialog, String amount) {
                    dialog.dismiss();
                    startBookingpayment(amount);
                }
            });

            // Cash and corporate bookings skip the tip prompt and pay with a tip of "0". The tip
            // dialog is still built but never shown in that case.
            if(bookingFinalmodal != null && ("CASH".equals(bookingFinalmodal.getPayment_method()) || "CORPORATE".equals(bookingFinalmodal.getPayment_method()))){
                startBookingpayment("0");
            }else{
                driverTipDialog.show();
            }
        }
    }

    public void startBookingpayment(String tip_amount) {
        if (bookingFinalmodal == null)
            return;

        // Maps the payment method to the id the payment dialog expects. CC uses the stored card
        // id, which showPaymentMethod may have changed; CASH becomes -2, WALLET -1 and CORPORATE
        // -3; any other method keeps "0". A null method throws NullPointerException in the switch.
        String mPaymentMethodId = "0";
        String paymentMethod = bookingFinalmodal.getPayment_method();
        switch (paymentMethod) {
            case "CC" : {
                mPaymentMethodId = bookingFinalmodal.getCc_id();
                break;
            }
            case "CASH" : {
                mPaymentMethodId = "-2";
                break;
            }
            case "WALLET" : {
                mPaymentMethodId = "-1";
                break;
            }
            case "CORPORATE":{
                mPaymentMethodId = "-3";
                break;
            }
        }
        // The payment dialog receives the method id, booking id, final fare string and tip amount.
        // On success the local record is marked paid first, and then bookingPaySuccess updates the
        // screen.
        EwayPayCreditCardDialog ewayPayCreditCardDialog = new EwayPayCreditCardDialog(mActivity, mPaymentMethodId, bookingId, bookingFinalmodal.getFinalfare(), tip_amount, new EwayPayCreditCardDialog.EwayPayCreditCardListner() {
            @Override
            public void onTripPaySuccess(Dialog dialog, String bookingId, String dateTime) {
                // Dismiss
                dialog.dismiss();
                // Update Success
                myApplication.getDatabaseHandler().updateBookingPaySuccess(bookingId);
                bookingPaySuccess(bookingId);
            }

            @Override
            public void onWalletRechargeSuccess(Dialog dialog, String amount) {

            }
        });

    }

    /**
     * BOOKING PAY SUCCESS
     */
    public void bookingPaySuccess(String bookingId) {

        // A success is ignored when there is no booking or when the id belongs to a different
        // booking. This also guarantees that goToRating, which reads bookingFinalmodal without any
        // null check, has a booking.
        if (bookingFinalmodal == null || bookingFinalmodal.getBooking_id() == null)
            return;

        if (!bookingFinalmodal.getBooking_id().equals(bookingId))
            return;

        // The in-memory flag is updated too, so canUserBack sees the payment without reloading the
        // record.
        bookingFinalmodal.setPayedSuccess(1);

        if (mActivity != null) {
            // runOnUiThread makes sure the view changes and the fragment navigation happen on the
            // main thread, whichever thread this is called from.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_paybtn.setVisibility(View.GONE);
                    ll_paywith_lay.setVisibility(View.GONE);
                    // GO TO RATING
                    goToRating();
                }
            });
        }
    }

    public boolean canUserBack(){
        if(mActivity == null)
            return false;
        // True only when an activity is attached and the booking is both cancelled (status 7) and
        // paid.
        return (bookingFinalmodal != null && bookingFinalmodal.getTripStatus() == 7 && bookingFinalmodal.getPayedSuccess() == 1);
    }

    /**
     * GO TO RATING
     */
    public void goToRating(){

        // The local booking is deleted before leaving the screen. A failure is only logged, so
        // navigation still goes ahead.
        try {
            myApplication.getDatabaseHandler().deleteBooking(bookingId);
        } catch (Exception e) {
            Utils.printLog("Booking deletion failed after cancelled by driver. bookingId = " + bookingId);
        }

        boolean isFinalChargeApplied = bookingFinalmodal.getCancellation_charges_applied().equals("Y");
        // Cancelled trips go straight back. Any other trip opens the rating fragment with the
        // driver's id, favourite flag, name, image and rating, and then asks the map handler to
        // hide its top fragment.
        if (bookingFinalmodal.getTripStatus() == 7) {
            mActivity.onBackPressed();
        } else {
            Rating_Frag rating_frag = new Rating_Frag();
            rating_frag.setBookingId(bookingFinalmodal.getBooking_id());
            rating_frag.setupDriverDeatil(bookingFinalmodal.getDriver_id(),bookingFinalmodal.getIsfavdriver(), bookingFinalmodal.getName(), bookingFinalmodal.getImage(), bookingFinalmodal.getRating());
            mActivity.addFragment(rating_frag, true,true,0);
            mapHandler.hideTopFragment();
        }
    }

}
