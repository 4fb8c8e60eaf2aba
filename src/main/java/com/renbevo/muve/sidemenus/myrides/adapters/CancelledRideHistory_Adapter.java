/*
 * Fills list rows with booking history entries, one row per element of the supplied list, and
 * builds each row's receipt on demand. getView inflates a row only when no recycled view is
 * offered, keeps a Holder as the view's tag, and has that Holder rebind every widget through
 * setData on each call. Whether the receipt is open is stored on the BookingHistory object itself,
 * so the state survives row recycling and is restored on the next bind. The car icon loads
 * asynchronously through Ion, and a tag check drops results for rows that have been rebound since.
 */
package com.renbevo.muve.sidemenus.myrides.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.BookingHistoryRest.BookingHistory;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

/**
 * Adapter over a caller-owned list; getCount tolerates a null list, while getItem and
 * Holder.setData index the list directly and expect positions below getCount.
 */
public class CancelledRideHistory_Adapter extends BaseAdapter {

    Context _context;
    ArrayList<BookingHistory> list;
    LayoutInflater inflater;

    public CancelledRideHistory_Adapter(Context context, ArrayList<BookingHistory> list) {
        this._context = context;
        this.list = list;
        // The inflater is created once from the constructor's context and reused for every row;
        // the receipt helpers obtain their own inflater per call instead.
        inflater = LayoutInflater.from(_context);

    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks for an item and getItem is
        // not reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to a booking if the list is
        // reordered or changed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Only a fresh row is inflated and gets its Holder; recycled rows keep the Holder they
        // were tagged with, so the findViewById lookups run once per row view.
        if (view == null) {
            Holder holder = new Holder();
            view = holder.getView();
            view.setTag(holder);
        }

        // The cast assumes any convertView came from this adapter and therefore carries a Holder
        // tag.
        Holder holder = (Holder) view.getTag();

        holder.setData(position);

        return view;
    }

    /**
     * Caches the widgets of one row view; setData must fully reset every widget because the same
     * Holder is reused for different positions.
     */
    class Holder implements OnClickListener {
        RelativeLayout rl_vehicle_detail_lay, rl_car_image, rl_from_to_lay, rl_less_receipt_lay, rl_btns_lay;
        LinearLayout ll_vehicle_data, ll_vehicle_color_lay, ll_from_to_lay
                , ll_from_lay, ll_to_lay, ll_less_receipt_lay, ll_to_your_cause, ll_full_receipt_lay, ll_total_amount;

        TextView tv_bookingid, tv_datetime,
                vehicle_number_plate, vehicle_name;
        TextView view_vehicle_color, tv_vehicle_color;

        TextView tv_pickupaddress, tv_dropaddress
                , tv_charges_total_amount, tv_payment_method,
                tv_show_hide_receipt, tv_cancel_trip;

        ImageView car_image;
        ProgressBar pb_car_image;


        /**
         * Inflates the row layout with no parent and resolves every child view once; the caller
         * then stores this Holder as the view's tag.
         */
        public View getView() {
            View view = inflater.inflate(R.layout.item_adapter_bookinghistory, null);

            tv_bookingid = (TextView) view.findViewById(R.id.tv_bookingid);
            rl_vehicle_detail_lay = (RelativeLayout) view.findViewById(R.id.rl_vehicle_detail_lay);
            rl_car_image = (RelativeLayout) view.findViewById(R.id.rl_car_image);
            car_image = (ImageView) view.findViewById(R.id.car_image);
            pb_car_image = (ProgressBar) view.findViewById(R.id.pb_car_image);

            ll_vehicle_data = (LinearLayout) view.findViewById(R.id.ll_vehicle_data);
            vehicle_number_plate = (TextView) view.findViewById(R.id.vehicle_number_plate);
            vehicle_name = (TextView) view.findViewById(R.id.vehicle_name);
            ll_vehicle_color_lay = (LinearLayout) view.findViewById(R.id.ll_vehicle_color_lay);
            view_vehicle_color = (TextView) view.findViewById(R.id.view_vehicle_color);
            tv_vehicle_color = (TextView) view.findViewById(R.id.tv_vehicle_color);
            tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
            rl_from_to_lay = (RelativeLayout) view.findViewById(R.id.rl_from_to_lay);
            ll_from_to_lay = (LinearLayout) view.findViewById(R.id.ll_from_to_lay);
            ll_from_lay = (LinearLayout) view.findViewById(R.id.ll_from_lay);


            tv_pickupaddress = (TextView) view.findViewById(R.id.tv_pickupaddress);
            ll_to_lay = (LinearLayout) view.findViewById(R.id.ll_to_lay);
            tv_dropaddress = (TextView) view.findViewById(R.id.tv_dropaddress);
            rl_less_receipt_lay = (RelativeLayout) view.findViewById(R.id.rl_less_receipt_lay);

            ll_less_receipt_lay = (LinearLayout) view.findViewById(R.id.ll_less_receipt_lay);
            ll_total_amount = (LinearLayout) view.findViewById(R.id.ll_total_amount);
            tv_charges_total_amount = (TextView) view.findViewById(R.id.tv_charges_total_amount);
            ll_to_your_cause = (LinearLayout) view.findViewById(R.id.ll_to_your_cause);
            tv_payment_method = (TextView) view.findViewById(R.id.tv_payment_method);
            ll_full_receipt_lay = (LinearLayout) view.findViewById(R.id.ll_full_receipt_lay);
            rl_btns_lay = (RelativeLayout) view.findViewById(R.id.rl_btns_lay);
            tv_show_hide_receipt = (TextView) view.findViewById(R.id.tv_show_hide_receipt);
            tv_cancel_trip = (TextView) view.findViewById(R.id.tv_cancel_trip);

            return view;
        }

        public void setData(int position) {

            // Declared final so the toggle listener and the image callback below capture the
            // booking bound in this call.
            final BookingHistory bookingHistory = list.get(position);

            // Both visibilities are set on every bind because a recycled row may carry another
            // state; in this adapter the cancel action is always hidden and the receipt toggle
            // always shown.
            tv_cancel_trip.setVisibility(View.GONE);
            tv_show_hide_receipt.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the plate and color area's space, so rows with and
            // without a vehicle keep the same layout.
            if (bookingHistory.isHasVehicle()) {
                vehicle_number_plate.setVisibility(View.VISIBLE);
                ll_vehicle_color_lay.setVisibility(View.VISIBLE);
            } else {
                vehicle_number_plate.setVisibility(View.INVISIBLE);
                ll_vehicle_color_lay.setVisibility(View.INVISIBLE);
            }

            // A new listener replaces the previous one on each bind, so a click always toggles the
            // booking currently shown; the flag is written to the model so the branch at the end
            // of setData restores it after recycling.
            tv_show_hide_receipt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookingHistory.isShowReceipt()) {
                        bookingHistory.setShowReceipt(false);
                        ll_full_receipt_lay.setVisibility(View.GONE);
                        tv_show_hide_receipt.setText("Show Receipt");
                        // Clearing the children when hiding means the next show rebuilds the
                        // receipt from scratch instead of appending to old rows.
                        if (ll_full_receipt_lay.getChildCount() > 0)
                            ll_full_receipt_lay.removeAllViews();
                    } else {
                        bookingHistory.setShowReceipt(true);
                        ll_full_receipt_lay.setVisibility(View.VISIBLE);
                        tv_show_hide_receipt.setText("Hide Receipt");
                        addFullReceipt(bookingHistory);
                    }

                }
            });


            // Fallback icon URL built from the web_url string resource; it is replaced only when
            // Utils.checkValidString accepts the booking's own icon URL.
            String car_type_icon = _context.getString(R.string.web_url) + "img/noimage.png";

            if (Utils.checkValidString(bookingHistory.getCar_type_icon()))
                car_type_icon = bookingHistory.getCar_type_icon();

            String formatedBookingDate = bookingHistory.getFormatedBookingDate();
            String car_license_plate_no = bookingHistory.getCar_license_plate_no();
            String vehicleName = bookingHistory.getVehicleName();
            int car_color_code = bookingHistory.getCar_color_code();
            String car_color_name = bookingHistory.getCar_color_name();
            String pickupaddress = bookingHistory.getPickupaddress();
            String dropaddress = bookingHistory.getDropaddress();
            // The converted total is used both for the displayed amount and, further down, for the
            // buttons row's visibility.
            float totalTripAmount = bookingHistory.getConvertedCharge(bookingHistory.getTotal_fare());

            tv_bookingid.setText(String.valueOf(bookingHistory.getBooking_id()));
            tv_datetime.setText(formatedBookingDate);
            vehicle_number_plate.setText(car_license_plate_no);
            vehicle_name.setText(vehicleName);
            // The color code is used directly as a packed ARGB int for the swatch background.
            view_vehicle_color.setBackgroundColor(car_color_code);
            tv_vehicle_color.setText(car_color_name);
            tv_pickupaddress.setText(pickupaddress);
            tv_dropaddress.setText(dropaddress);
            tv_charges_total_amount.setText(
                    Utils.addCurruncySymbol(_context
                            , bookingHistory.getDecimaledValue(totalTripAmount)));

            String paymentMode = "";
            // getPayment_method must not return null, since a switch on a null String throws
            // NullPointerException; codes other than the three listed leave the payment text
            // empty.
            switch (bookingHistory.getPayment_method()) {
                case "CC":
                    paymentMode = "Card";
                    break;

                case "CASH":
                    paymentMode = "Cash";
                    break;

                case "WALLET":
                    paymentMode = "Wallet";
                    break;
                default:

            }

            tv_payment_method.setText(paymentMode);

            // The buttons row shows only for a positive converted total; for example a total of 0
            // hides it.
            if (totalTripAmount > 0)
                rl_btns_lay.setVisibility(View.VISIBLE);
            else
                rl_btns_lay.setVisibility(View.GONE);

            // Re-applies the receipt state stored on the model, so a row scrolled away with its
            // receipt open comes back open and rebuilt.
            if (bookingHistory.isShowReceipt()) {
                ll_full_receipt_lay.setVisibility(View.VISIBLE);
                tv_show_hide_receipt.setText("Hide Receipt");
                addFullReceipt(bookingHistory);
            } else {
                ll_full_receipt_lay.setVisibility(View.GONE);
                tv_show_hide_receipt.setText("Show Receipt");
                if (ll_full_receipt_lay.getChildCount() > 0)
                    ll_full_receipt_lay.removeAllViews();
            }

            // The spinner, image and tag are reset before starting the load so a recycled row
            // never shows the previous booking's picture while this one loads.
            pb_car_image.setVisibility(View.VISIBLE);
            car_image.setImageDrawable(null);
            car_image.setTag(bookingHistory);
            Ion.with(_context)
                    .load(car_type_icon)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {

                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Identity comparison against the tag set above: if the row was
                            // rebound to another booking before this load finished, the result is
                            // dropped and the newer load owns the spinner.
                            if (car_image.getTag() != bookingHistory)
                                return;
                            pb_car_image.setVisibility(View.GONE);
                            if (result != null) {
                                // The loaded bitmap goes to Utils.getCircleimg with the pixel size
                                // of the profile_pic_size_drawer dimension plus one-element arrays
                                // holding a color value and 1dp converted to pixels.
                                int imageSize = _context.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer);
                                Bitmap circleimg = Utils.getCircleimg(
                                        result
                                        , imageSize
                                        , new int[]{0x50280A3C}
                                        , new int[]{Utils.dp2px(_context, 1.0f)});

                                car_image.setImageBitmap(circleimg);
                            } else
                                car_image.setImageResource(R.drawable.ic_launcher_round);
                        }
                    });
        }

        /**
         * Lays out the receipt as rows of at most three items: Booking Fee if positive,
         * Cancellation Fee always, Free Ride if positive, Total always, Tip if positive. With all
         * five, row one is Booking Fee, Cancellation Fee and Free Ride, and row two is Total and
         * Tip. With only the two fixed items, they share one row. An optional paid-by row follows
         * last.
         */
        private void addFullReceipt(BookingHistory bookingHistory) {

            // Removing old rows first keeps repeated calls, from the toggle and from every bind,
            // from stacking duplicate receipts.
            if (ll_full_receipt_lay.getChildCount() > 0)
                ll_full_receipt_lay.removeAllViews();


            // each receipt row holds at most three items; a full row is added and a new one started
            LinearLayout receiptItemsLay = getReceiptItemsLayout();

            // Each amount goes through getConvertedCharge before the positive test, so the test
            // applies to the converted value.
            float booking_fee = bookingHistory.getConvertedCharge(bookingHistory.getAdmin_charge());

            if (booking_fee > 0) {
                if (receiptItemsLay.getChildCount() == 3) {
                    ll_full_receipt_lay.addView(receiptItemsLay);
                    receiptItemsLay = getReceiptItemsLayout();
                }

                View receiptBookingFeeItemLay = getReceiptItemLay(
                        "Booking Fee"
                        , Utils.addCurruncySymbol(_context, bookingHistory.getDecimaledValue(booking_fee))
                        , 1.0f);

                receiptItemsLay.addView(receiptBookingFeeItemLay);
            }


            // Unlike the other fees, the cancellation fee is added even when it converts to zero.
            float cancel_charge = bookingHistory.getConvertedCharge(bookingHistory.getCancel_charge());

            if (receiptItemsLay.getChildCount() == 3) {
                ll_full_receipt_lay.addView(receiptItemsLay);
                receiptItemsLay = getReceiptItemsLayout();
            }

            View receiptCancellationFeeItemLay = getReceiptItemLay(
                    "Cancellation Fee"
                    , Utils.addCurruncySymbol(_context, bookingHistory.getDecimaledValue(cancel_charge))
                    , 1.3f);

            receiptItemsLay.addView(receiptCancellationFeeItemLay);


            float free_ride = bookingHistory.getConvertedCharge(bookingHistory.getFree_ride());

            // The Free Ride item is added only for a positive converted amount, so its value text
            // comes out as YES.
            if (free_ride > 0) {
                if (receiptItemsLay.getChildCount() == 3) {
                    ll_full_receipt_lay.addView(receiptItemsLay);
                    receiptItemsLay = getReceiptItemsLayout();
                }

                View receiptFreeRideItemLay = getReceiptItemLay(
                        "Free Ride"
                        , (free_ride > 0 ? "YES" : "NO")
                        , 1.0f);

                receiptItemsLay.addView(receiptFreeRideItemLay);
            }


            // This check runs before Total so Total starts a new row when the current one already
            // holds three items.
            if (receiptItemsLay.getChildCount() == 3) {
                ll_full_receipt_lay.addView(receiptItemsLay);
                receiptItemsLay = getReceiptItemsLayout();
            }

            float total_amount = bookingHistory.getConvertedCharge(bookingHistory.getTotal_fare());

            View receiptTotalItemLay = getReceiptItemLay(
                    "Total"
                    , Utils.addCurruncySymbol(_context, bookingHistory.getDecimaledValue(total_amount))
                    , 0.7f);

            receiptItemsLay.addView(receiptTotalItemLay);


            float tip_amount = bookingHistory.getConvertedCharge(bookingHistory.getTip_amount());
            if (tip_amount > 0) {
                if (receiptItemsLay.getChildCount() == 3) {
                    ll_full_receipt_lay.addView(receiptItemsLay);
                    receiptItemsLay = getReceiptItemsLayout();
                }

                View receiptTipItemLay = getReceiptItemLay(
                        "Tip"
                        , Utils.addCurruncySymbol(_context, bookingHistory.getDecimaledValue(tip_amount))
                        , 1.0f);

                receiptItemsLay.addView(receiptTipItemLay);
            }


            // Flushes the last, partly filled row, which the full-row checks above never add.
            if (receiptItemsLay.getChildCount() > 0)
                ll_full_receipt_lay.addView(receiptItemsLay);


            String payedText = bookingHistory.getPayedText();

            // A null paid text skips the card row; otherwise it gets a row of its own after all
            // fee rows.
            if (payedText != null) {
                LinearLayout receiptItemLay = getReceiptItemsLayout();

                View receiptCardItemLay = getReceiptCardItemLay(payedText);
                receiptItemLay.addView(receiptCardItemLay);
                ll_full_receipt_lay.addView(receiptItemLay);
            }
        }

        /**
         * Creates one horizontal container for receipt items, with 5dp converted to pixels as
         * left, top and right margin and no bottom margin.
         */
        private LinearLayout getReceiptItemsLayout() {

            LinearLayout receiptItemsLayout = (LinearLayout)
                    LayoutInflater.from(_context)
                            .inflate(R.layout.layout_full_receipt_item, null);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);

            // LinearLayout.LayoutParams is used because these rows are added to
            // ll_full_receipt_lay, which is a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);

            int margin = Utils.dp2px(_context, 5.0f);

            params.setMargins(margin, margin, margin, 0);

            receiptItemsLayout.setLayoutParams(params);

            return receiptItemsLayout;
        }

        /**
         * Width 0 with a weight makes items share the row by weight: Cancellation Fee at 1.3 and
         * Total at 0.7 alone in a row get 1.3/2.0 = 65% and 35% of the width.
         */
        private View getReceiptItemLay(String topTile, String bottomValue, float weight) {

            View itemLay = LayoutInflater.from(_context)
                    .inflate(R.layout.item_full_receipt, null);

            TextView tv_item_name = (TextView) itemLay.findViewById(R.id.tv_item_name);
            TextView tv_item_value = (TextView) itemLay.findViewById(R.id.tv_item_value);

            tv_item_name.setText(topTile);
            tv_item_value.setText(bottomValue);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0
                    , ViewGroup.LayoutParams.WRAP_CONTENT
                    , weight);

            layoutParams.setMargins(0, 0, 0, 0);
            itemLay.setLayoutParams(layoutParams);

            return itemLay;
        }

        /**
         * Unlike fee items, the card item takes the full row width and has no weight, since it is
         * the only child of its row.
         */
        private View getReceiptCardItemLay(String payedText) {

            View itemLay = LayoutInflater.from(_context)
                    .inflate(R.layout.item_receipt_card, null);

            TextView tv_card = (TextView) itemLay.findViewById(R.id.tv_card);
            tv_card.setText(payedText);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 0, 0);
            itemLay.setLayoutParams(layoutParams);

            return itemLay;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
