/*
 * Binds a list of completed bookings to Android list rows, reusing each row view through a holder
 * kept in the row's tag. getView creates or recovers that holder and calls setData. setData fills
 * in the booking id, date, vehicle, addresses, total fare and a payment label, then starts an
 * asynchronous Ion image load. Each booking carries its own show-receipt flag, so an expanded
 * receipt survives row recycling: the toggle flips the flag, and setData rebuilds or clears the
 * receipt to match. addFullReceipt builds the receipt from freshly inflated rows of up to three
 * label/value items, followed by an optional full-width paid-text row.
 */
package com.renbevo.muve.sidemenus.myrides.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

public class CompletedRideHistory_Adapter extends BaseAdapter {
    /**
     * The list is the caller's own instance, not a copy, so show-receipt flags set on its items
     * here are also visible to whoever holds it.
     */
    Context _context;
    LayoutInflater inflater;
    ArrayList<BookingHistoryRest.BookingHistory> list;

    public CompletedRideHistory_Adapter(Context context, ArrayList<BookingHistoryRest.BookingHistory> ilist) {
        this._context = context;
        this.list = ilist;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list counts as zero rows, so the adapter can be attached before any data is supplied.
     */
    public int getCount() {
        ArrayList<BookingHistoryRest.BookingHistory> arrayList = this.list;
        return arrayList == null ? 0 : arrayList.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    /**
     * Ids are simply positions, so they are not stable if items are inserted or removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * A new row view is inflated only when the list passes no convertView. Its holder is stored in
     * the tag, so the findViewById lookups run once per row view rather than on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position);
        return convertView;
    }

    /**
     * Caches the child views of one row. One holder lives as long as its row view and is rebound
     * to a different booking each time setData runs.
     */
    class ViewHolder implements View.OnClickListener {
        ImageView car_image;
        LinearLayout ll_from_lay;
        LinearLayout ll_from_to_lay;
        LinearLayout ll_full_receipt_lay;
        LinearLayout ll_less_receipt_lay;
        LinearLayout ll_to_lay;
        LinearLayout ll_to_your_cause;
        LinearLayout ll_total_amount;
        LinearLayout ll_vehicle_color_lay;
        LinearLayout ll_vehicle_data;
        ProgressBar pb_car_image;
        RelativeLayout rl_btns_lay;
        RelativeLayout rl_car_image;
        RelativeLayout rl_from_to_lay;
        RelativeLayout rl_less_receipt_lay;
        RelativeLayout rl_vehicle_detail_lay;
        TextView tv_bookingid;
        TextView tv_cancel_trip;
        TextView tv_charges_total_amount;
        TextView tv_datetime;
        TextView tv_dropaddress;
        TextView tv_payment_method;
        TextView tv_pickupaddress;
        TextView tv_show_hide_receipt;
        TextView tv_vehicle_color;
        TextView vehicle_name;
        TextView vehicle_number_plate;
        TextView view_vehicle_color;

        ViewHolder() {
        }

        /**
         * Inflates without a parent and fills every field. It must run before setData, which uses
         * these fields without checking them.
         */
        public View getView() {
            View view = CompletedRideHistory_Adapter.this.inflater.inflate(R.layout.item_adapter_bookinghistory, (ViewGroup) null);
            this.tv_bookingid = (TextView) view.findViewById(R.id.tv_bookingid);
            this.rl_vehicle_detail_lay = (RelativeLayout) view.findViewById(R.id.rl_vehicle_detail_lay);
            this.rl_car_image = (RelativeLayout) view.findViewById(R.id.rl_car_image);
            this.car_image = (ImageView) view.findViewById(R.id.car_image);
            this.pb_car_image = (ProgressBar) view.findViewById(R.id.pb_car_image);
            this.ll_vehicle_data = (LinearLayout) view.findViewById(R.id.ll_vehicle_data);
            this.vehicle_number_plate = (TextView) view.findViewById(R.id.vehicle_number_plate);
            this.vehicle_name = (TextView) view.findViewById(R.id.vehicle_name);
            this.ll_vehicle_color_lay = (LinearLayout) view.findViewById(R.id.ll_vehicle_color_lay);
            this.view_vehicle_color = (TextView) view.findViewById(R.id.view_vehicle_color);
            this.tv_vehicle_color = (TextView) view.findViewById(R.id.tv_vehicle_color);
            this.tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
            this.rl_from_to_lay = (RelativeLayout) view.findViewById(R.id.rl_from_to_lay);
            this.ll_from_to_lay = (LinearLayout) view.findViewById(R.id.ll_from_to_lay);
            this.ll_from_lay = (LinearLayout) view.findViewById(R.id.ll_from_lay);
            this.tv_pickupaddress = (TextView) view.findViewById(R.id.tv_pickupaddress);
            this.ll_to_lay = (LinearLayout) view.findViewById(R.id.ll_to_lay);
            this.tv_dropaddress = (TextView) view.findViewById(R.id.tv_dropaddress);
            this.rl_less_receipt_lay = (RelativeLayout) view.findViewById(R.id.rl_less_receipt_lay);
            this.ll_less_receipt_lay = (LinearLayout) view.findViewById(R.id.ll_less_receipt_lay);
            this.ll_total_amount = (LinearLayout) view.findViewById(R.id.ll_total_amount);
            this.tv_charges_total_amount = (TextView) view.findViewById(R.id.tv_charges_total_amount);
            this.ll_to_your_cause = (LinearLayout) view.findViewById(R.id.ll_to_your_cause);
            this.tv_payment_method = (TextView) view.findViewById(R.id.tv_payment_method);
            this.ll_full_receipt_lay = (LinearLayout) view.findViewById(R.id.ll_full_receipt_lay);
            this.rl_btns_lay = (RelativeLayout) view.findViewById(R.id.rl_btns_lay);
            this.tv_show_hide_receipt = (TextView) view.findViewById(R.id.tv_show_hide_receipt);
            this.tv_cancel_trip = (TextView) view.findViewById(R.id.tv_cancel_trip);
            return view;
        }

        public void setData(int pos) {
            String paymentMode;
            // The booking is looked up again on each bind. The listener below captures this h, so
            // a recycled row toggles the booking it currently shows, not the one it first showed.
            BookingHistoryRest.BookingHistory h = CompletedRideHistory_Adapter.this.list.get(pos);
            // Completed rides never show the cancel action, while the receipt toggle is always
            // shown.
            this.tv_cancel_trip.setVisibility(View.GONE);
            this.tv_show_hide_receipt.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space for the plate and colour, so rows with
            // and without a vehicle keep the same layout.
            if (h.isHasVehicle()) {
                this.vehicle_number_plate.setVisibility(View.VISIBLE);
                this.ll_vehicle_color_lay.setVisibility(View.VISIBLE);
            } else {
                this.vehicle_number_plate.setVisibility(View.INVISIBLE);
                this.ll_vehicle_color_lay.setVisibility(View.INVISIBLE);
            }
            this.tv_show_hide_receipt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag lives on the booking, not the view. Collapsing hides the receipt
                    // and removes its items, so reopening rebuilds it from the booking's current
                    // data.
                    if (h.isShowReceipt()) {
                        h.setShowReceipt(false);
                        ViewHolder.this.ll_full_receipt_lay.setVisibility(View.GONE);
                        ViewHolder.this.tv_show_hide_receipt.setText("Show Receipt");
                        if (ViewHolder.this.ll_full_receipt_lay.getChildCount() > 0) {
                            ViewHolder.this.ll_full_receipt_lay.removeAllViews();
                            return;
                        }
                        return;
                    }
                    h.setShowReceipt(true);
                    ViewHolder.this.ll_full_receipt_lay.setVisibility(View.VISIBLE);
                    ViewHolder.this.tv_show_hide_receipt.setText("Hide Receipt");
                    ViewHolder.this.addFullReceipt(h);
                }
            });
            // Falls back to a placeholder under the web_url string unless Utils.checkValidString
            // accepts the booking's car type icon.
            String carImagePath = _context.getString(R.string.web_url) + "img/noimage.png";
            if (Utils.checkValidString(h.getCar_type_icon())) {
                carImagePath = h.getCar_type_icon();
            }
            String tv_BookingId = String.valueOf(h.getBooking_id());
            String bookingTime = h.getFormatedBookingDate();
            String licenseno = h.getCar_license_plate_no();
            String vehicleName = h.getVehicleName();
            int car_color_code = h.getCar_color_code();
            String car_color_name = h.getCar_color_name();
            String pickupaddress = h.getPickupaddress();
            String dropaddress = h.getDropaddress();
            // The fare goes through getConvertedCharge, then getDecimaledValue, then
            // Utils.addCurruncySymbol. Every receipt amount below uses the same steps.
            float tripTotalFare = h.getConvertedCharge(h.getTotal_fare());
            this.tv_bookingid.setText(tv_BookingId);
            this.tv_datetime.setText(bookingTime);
            this.vehicle_number_plate.setText(licenseno);
            this.vehicle_name.setText(vehicleName);
            this.view_vehicle_color.setBackgroundColor(car_color_code);
            this.tv_vehicle_color.setText(car_color_name);
            this.tv_pickupaddress.setText(pickupaddress);
            this.tv_dropaddress.setText(dropaddress);
            TextView textView = this.tv_charges_total_amount;
            Context context = CompletedRideHistory_Adapter.this._context;
            textView.setText(Utils.addCurruncySymbol(context, h.getDecimaledValue(tripTotalFare)));
            String paymentMethod = h.getPayment_method();
            // 65535 matches none of the cases, so any method outside the four exact literals,
            // including other letter cases, gets an empty label. The hash only selects a candidate
            // and equals confirms it. For example, "CC" reaches case 2144, passes equals, sets c
            // to 3 and becomes "Card", while "cash" matches no case and yields "".
            char c = 65535;
            switch (paymentMethod.hashCode()) {
                case 2061107:
                    if (paymentMethod.equals("CASH")) {
                        c = 0;
                        break;
                    }
                    break;
                case 2144:
                    if (paymentMethod.equals("CC")) {
                        c = 3;
                        break;
                    }
                    break;
                case 1529354309:
                    if (paymentMethod.equals("CORPORATE")) {
                        c = 2;
                        break;
                    }
                    break;
                case -1741862919:
                    if (paymentMethod.equals("WALLET")) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                paymentMode = "Cash";
            } else if (c == 1) {
                paymentMode = "Wallet";
            } else if (c == 2) {
                paymentMode = "Corporate";
            } else if (c != 3) {
                paymentMode = "";
            } else {
                paymentMode = "Card";
            }
            this.tv_payment_method.setText(paymentMode);
            // Reapplies this booking's flag because the recycled row may still hold another
            // booking's expanded receipt. Collapsed rows are emptied so no stale items remain.
            if (h.isShowReceipt()) {
                this.ll_full_receipt_lay.setVisibility(View.VISIBLE);
                this.tv_show_hide_receipt.setText("Hide Receipt");
                addFullReceipt(h);
            } else {
                this.ll_full_receipt_lay.setVisibility(View.GONE);
                this.tv_show_hide_receipt.setText("Show Receipt");
                if (this.ll_full_receipt_lay.getChildCount() > 0) {
                    this.ll_full_receipt_lay.removeAllViews();
                }
            }
            // The spinner is shown before each load and hidden when the row's latest load
            // completes, whether or not it succeeded. Loads from an earlier binding are ignored.
            this.pb_car_image.setVisibility(View.VISIBLE);
            // A new object on each bind has a unique identity. The callback compares by reference,
            // so only the callback from the latest bind still finds its own tag on car_image.
            final Object loadTag = new Object();
            this.car_image.setTag(loadTag);
            Ion.with(CompletedRideHistory_Adapter.this._context).load(carImagePath).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                public void onCompleted(Exception e, Bitmap profile_image) {
                    if (ViewHolder.this.car_image.getTag() != loadTag) {
                        return;
                    }
                    ViewHolder.this.pb_car_image.setVisibility(View.GONE);
                    // A null bitmap, meaning the load failed, shows the launcher icon. On success
                    // the image goes through Utils.getCircleimg, sized by profile_pic_size_drawer,
                    // with one colour value and one 1dp width passed as single-element arrays.
                    if (profile_image != null) {
                        Bitmap roundPic = Utils.getCircleimg(profile_image, CompletedRideHistory_Adapter.this._context.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer), new int[]{1344801340}, new int[]{Utils.dp2px(CompletedRideHistory_Adapter.this._context, 1.0f)});
                        ViewHolder.this.car_image.setImageBitmap(roundPic);
                    } else {
                        ViewHolder.this.car_image.setImageResource(R.drawable.ic_launcher_round);
                    }
                }
            });
        }

        /**
         * Clears the container first, so calls from both setData and the toggle never stack
         * duplicate items. Before each item is added, a row that already holds three items is
         * attached and replaced with a fresh one. Distance and Time always appear. Discount, Toll,
         * Tip and Waiting charge appear only when their converted amount is above zero. Example:
         * with a positive discount and tip and zero toll and waiting, row one gets Distance, Time
         * and Discount. Tip finds it full, so row one is attached and Tip starts row two, which
         * the final non-empty check attaches.
         */
        private void addFullReceipt(BookingHistoryRest.BookingHistory h) {
            LinearLayout ll_receipt_item_set;
            if (this.ll_full_receipt_lay.getChildCount() > 0) {
                this.ll_full_receipt_lay.removeAllViews();
            }
            LinearLayout ll_receipt_item_set2 = getReceiptItemsLayout();
            if (ll_receipt_item_set2.getChildCount() == 3) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set2);
                ll_receipt_item_set2 = getReceiptItemsLayout();
            }
            ll_receipt_item_set2.addView(getReceiptItemLay("Distance", h.getDistanceText()));
            if (ll_receipt_item_set2.getChildCount() == 3) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set2);
                LinearLayout ll_receipt_item_set3 = getReceiptItemsLayout();
                ll_receipt_item_set2 = ll_receipt_item_set3;
            }
            ll_receipt_item_set2.addView(getReceiptItemLay("Time", h.getTimetext()));
            if (ll_receipt_item_set2.getChildCount() == 3) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set2);
                LinearLayout ll_receipt_item_set3 = getReceiptItemsLayout();
                ll_receipt_item_set = ll_receipt_item_set3;
            } else {
                ll_receipt_item_set = ll_receipt_item_set2;
            }
            if (ll_receipt_item_set.getChildCount() == 3) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                ll_receipt_item_set = getReceiptItemsLayout();
            }
            // Amounts of zero or below are left out entirely rather than shown as zero.
            float discount = h.getConvertedCharge(h.getPromocode_amount());
            if (discount > 0.0f) {
                if (ll_receipt_item_set.getChildCount() == 3) {
                    this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                    ll_receipt_item_set = getReceiptItemsLayout();
                }
                ll_receipt_item_set.addView(getReceiptItemLay("Discount", Utils.addCurruncySymbol(CompletedRideHistory_Adapter.this._context, h.getDecimaledValue(discount))));
            }
            float toll_charges = h.getConvertedCharge(h.getToll_charges());
            if (toll_charges > 0.0f) {
                if (ll_receipt_item_set.getChildCount() == 3) {
                    this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                    ll_receipt_item_set = getReceiptItemsLayout();
                }
                ll_receipt_item_set.addView(getReceiptItemLay("Toll", Utils.addCurruncySymbol(CompletedRideHistory_Adapter.this._context, h.getDecimaledValue(toll_charges))));
            }
            float tip_amount = h.getConvertedCharge(h.getTip_amount());
            if (tip_amount > 0.0f) {
                if (ll_receipt_item_set.getChildCount() == 3) {
                    this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                    ll_receipt_item_set = getReceiptItemsLayout();
                }
                ll_receipt_item_set.addView(getReceiptItemLay("Tip", Utils.addCurruncySymbol(CompletedRideHistory_Adapter.this._context, h.getDecimaledValue(tip_amount))));
            }
            float additional_waiting_charge = h.getConvertedCharge(h.getAdditional_waiting_charge());
            if (additional_waiting_charge > 0.0f) {
                if (ll_receipt_item_set.getChildCount() == 3) {
                    this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                    ll_receipt_item_set = getReceiptItemsLayout();
                }
                ll_receipt_item_set.addView(getReceiptItemLay("Waiting charge", Utils.addCurruncySymbol(CompletedRideHistory_Adapter.this._context, h.getDecimaledValue(additional_waiting_charge))));
            }
            // After the last optional item, a full row is attached first. The next check attaches
            // any partly filled row and skips an empty one, so no blank, margin-only row appears.
            if (ll_receipt_item_set.getChildCount() == 3) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set);
                ll_receipt_item_set = getReceiptItemsLayout();
            }
            if (ll_receipt_item_set.getChildCount() > 0) {
                this.ll_full_receipt_lay.addView(ll_receipt_item_set);
            }
            // A non-null paid text always gets its own last row holding one full-width item.
            String payedText = h.getPayedText();
            if (payedText != null) {
                LinearLayout ll_receipt_item_set4 = getReceiptItemsLayout();
                ll_receipt_item_set4.addView(getReceiptCardItemLay(payedText));
                this.ll_full_receipt_lay.addView(ll_receipt_item_set4);
            }
        }

        /**
         * Each call inflates a new row at full width (-1) and wrapped height (-2). The 5dp margins
         * sit on the left, top and right only, so stacked rows are spaced from the ones above
         * them.
         */
        private LinearLayout getReceiptItemsLayout() {
            LinearLayout ll_receipt_item_set = (LinearLayout) LayoutInflater.from(CompletedRideHistory_Adapter.this._context).inflate(R.layout.layout_full_receipt_item, (ViewGroup) null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            int margin = Utils.dp2px(CompletedRideHistory_Adapter.this._context, 5.0f);
            lp.setMargins(margin, margin, margin, 0);
            ll_receipt_item_set.setLayoutParams(lp);
            return ll_receipt_item_set;
        }

        private View getReceiptItemLay(String itemName, String itemValue) {
            View receiptItem = LayoutInflater.from(CompletedRideHistory_Adapter.this._context).inflate(R.layout.item_full_receipt, (ViewGroup) null);
            TextView tv_item_name = (TextView) receiptItem.findViewById(R.id.tv_item_name);
            TextView tv_item_value = (TextView) receiptItem.findViewById(R.id.tv_item_value);
            tv_item_name.setText(itemName);
            tv_item_value.setText(itemValue);
            // Zero width with a weight of 1 makes the items in a row share its width equally, for
            // example three items each taking a third.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
            lp.setMargins(0, 0, 0, 0);
            receiptItem.setLayoutParams(lp);
            return receiptItem;
        }

        private View getReceiptCardItemLay(String cardText) {
            View receiptItem = LayoutInflater.from(CompletedRideHistory_Adapter.this._context).inflate(R.layout.item_receipt_card, (ViewGroup) null);
            TextView tv_card = (TextView) receiptItem.findViewById(R.id.tv_card);
            tv_card.setText(cardText);
            // Unlike the label/value items, the paid-text item spans the full row width with no
            // weight.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, 0, 0, 0);
            receiptItem.setLayoutParams(lp);
            return receiptItem;
        }

        public void onClick(View v) {
        }
    }
}
