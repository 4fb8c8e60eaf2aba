/*
 * Shows a list of upcoming ride bookings as rows, one per entry in a list the caller owns and that
 * this adapter changes in place. getView inflates a row once through ViewHolder, stores the holder
 * in the row's tag, and rebinds recycled rows through setData. setData fills the text, hides the
 * receipt parts, shows the cancel button only when the booking allows it, and loads the car icon
 * with Ion. A per-bind token stops a late image from landing on a row that now shows another
 * booking. Tapping cancel opens a confirm dialog. Success removes the booking, an error disables
 * its cancel option, and both refresh the adapter.
 */
package com.renbevo.muve.sidemenus.myrides.adapters;

import android.app.Dialog;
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
import com.renbevo.muve.dialogs.RideCancelConfirmDialog;
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

public class UpcomingRideHistory_Adapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<BookingHistoryRest.BookingHistory> list;
    Context _context;

    public UpcomingRideHistory_Adapter(Context context,
                                       ArrayList<BookingHistoryRest.BookingHistory> list) {
        this._context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list shows empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so this relies on callers passing a position below getCount().
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not the booking id, so ids shift when a booking is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row builds a holder; a recycled row already carries its holder in the tag
        // read below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.getView();
            convertView.setTag(viewHolder);
        }
        // The cast assumes every convertView was created by this adapter with a ViewHolder tag.
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.setData(position);
        return convertView;
    }

    /**
     * Caches one row's child views and also serves as the click listener for that row's cancel
     * button.
     */
    class ViewHolder implements View.OnClickListener {

        TextView tv_bookingid, tv_cancel_trip, tv_datetime, tv_charges_total_amount,
                tv_show_hide_receipt, tv_payment_method,
                tv_pickupaddress, tv_dropaddress;

        RelativeLayout rl_vehicle_detail_lay, rl_from_to_lay, rl_car_image,
                rl_less_receipt_lay, rl_btns_lay;

        ImageView car_image;

        TextView vehicle_name, vehicle_number_plate, tv_vehicle_color, view_vehicle_color;

        LinearLayout ll_vehicle_color_lay, ll_from_lay, ll_to_lay, ll_to_your_cause,
                ll_total_amount, ll_from_to_lay, ll_less_receipt_lay, ll_full_receipt_lay,
                ll_vehicle_data;

        ProgressBar pb_car_image;

        public View getView() {
            // Inflating with a null parent means layout params on the row layout's root are not
            // resolved against the list.
            View view = inflater.inflate(R.layout.item_adapter_bookinghistory, null);

            tv_bookingid = view.findViewById(R.id.tv_bookingid);

            rl_vehicle_detail_lay = view.findViewById(R.id.rl_vehicle_detail_lay);
            rl_car_image = view.findViewById(R.id.rl_car_image);
            car_image = view.findViewById(R.id.car_image);
            pb_car_image = view.findViewById(R.id.pb_car_image);

            ll_vehicle_data = view.findViewById(R.id.ll_vehicle_data);
            vehicle_number_plate = view.findViewById(R.id.vehicle_number_plate);
            vehicle_name = view.findViewById(R.id.vehicle_name);
            ll_vehicle_color_lay = view.findViewById(R.id.ll_vehicle_color_lay);
            view_vehicle_color = view.findViewById(R.id.view_vehicle_color);
            tv_vehicle_color = view.findViewById(R.id.tv_vehicle_color);

            tv_datetime = view.findViewById(R.id.tv_datetime);

            rl_from_to_lay = view.findViewById(R.id.rl_from_to_lay);
            ll_from_to_lay = view.findViewById(R.id.ll_from_to_lay);
            ll_from_lay = view.findViewById(R.id.ll_from_lay);
            tv_pickupaddress = view.findViewById(R.id.tv_pickupaddress);

            ll_to_lay = view.findViewById(R.id.ll_to_lay);
            tv_dropaddress = view.findViewById(R.id.tv_dropaddress);

            rl_less_receipt_lay = view.findViewById(R.id.rl_less_receipt_lay);
            ll_less_receipt_lay = view.findViewById(R.id.ll_less_receipt_lay);

            ll_total_amount = view.findViewById(R.id.ll_total_amount);
            tv_charges_total_amount = view.findViewById(R.id.tv_charges_total_amount);
            ll_to_your_cause = view.findViewById(R.id.ll_to_your_cause);
            tv_payment_method = view.findViewById(R.id.tv_payment_method);
            ll_full_receipt_lay = view.findViewById(R.id.ll_full_receipt_lay);

            rl_btns_lay = view.findViewById(R.id.rl_btns_lay);
            tv_show_hide_receipt = view.findViewById(R.id.tv_show_hide_receipt);
            tv_cancel_trip = view.findViewById(R.id.tv_cancel_trip);

            return view;
        }

        public void setData(final int position) {

            // The position is stored on the button because the holder is reused across positions,
            // and onClick must read the row of the latest bind.
            tv_cancel_trip.setTag(position);
            tv_cancel_trip.setOnClickListener(this);

            BookingHistoryRest.BookingHistory history = list.get(position);

            // Visibility is reset on every bind because recycled rows keep earlier state. Receipt
            // toggle and receipt section are removed, while plate and color keep their space as
            // INVISIBLE.
            tv_show_hide_receipt.setVisibility(View.GONE);

            vehicle_number_plate.setVisibility(View.INVISIBLE);
            ll_vehicle_color_lay.setVisibility(View.INVISIBLE);

            rl_less_receipt_lay.setVisibility(View.GONE);

            // The server-provided cancel_allowed flag alone decides whether this booking can be
            // cancelled from the row.
            if (history.isCancel_allowed())
                tv_cancel_trip.setVisibility(View.VISIBLE);
            else
                tv_cancel_trip.setVisibility(View.GONE);

            String image = history.getCar_type_icon();
            // An invalid icon string falls back to a placeholder path appended to the web_url
            // string resource.
            if (Utils.checkValidString(image))
                image = history.getCar_type_icon();
            else
                image = _context.getString(R.string.web_url) + "img/noimage.png";

            String formated_datetime = history.getFormatedBookingDate();
            String vehicle_model = history.getCar_type();
            String pickupaddress = history.getPickupaddress();
            String dropoffaddress = history.getDropaddress();

            tv_bookingid.setText(String.valueOf(history.getBooking_id()));
            tv_datetime.setText(formated_datetime);
            vehicle_name.setText(vehicle_model);
            tv_pickupaddress.setText(pickupaddress);
            tv_dropaddress.setText(dropoffaddress);

            // The spinner shows until the matching image callback below hides it.
            pb_car_image.setVisibility(View.VISIBLE);

            // A new object per bind, compared by identity in the callback. If a row is bound to
            // booking A, then rebound to B before A's image arrives, the tag holds B's token, so
            // A's result returns early and leaves B's spinner and image alone.
            final Object loadToken = new Object();
            car_image.setTag(loadToken);

            Ion.with(_context).load(image).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap bitmap) {
                    if (car_image.getTag() != loadToken)
                        return;
                    pb_car_image.setVisibility(View.GONE);

                    if (bitmap != null) {
                        // The bitmap is cropped to a circle sized by the profile_pic_size_drawer
                        // dimension, with a 1dp border in the given color.
                        Bitmap circleimage = Utils.getCircleimg(bitmap, _context.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer), new int[]{0x50280A3C}, new int[]{Utils.dp2px(_context, 1.0F)});
                        car_image.setImageBitmap(circleimage);
                    } else {
                        // A null bitmap, as when loading fails, shows the launcher icon instead.
                        car_image.setImageResource(R.drawable.ic_launcher_round);
                    }
                }
            });

        }

        @Override
        public void onClick(View v) {
            // Only the cancel button is registered with this listener, so other views never reach
            // here.
            if (v == tv_cancel_trip) {
                int position = (int) v.getTag();
                BookingHistoryRest.BookingHistory history = list.get(position);

                // The dialog gets the booking id as a string and reports the outcome through the
                // listener below.
                RideCancelConfirmDialog cancelConfirm = new RideCancelConfirmDialog(_context, String.valueOf(history.getBooking_id()), new RideCancelConfirmDialog.RideCancelConfirmListner() {
                    @Override
                    public void RideCancelsuccess(Dialog dialog, String message) {
                        // Removes the entry at the index read when the button was tapped, then
                        // notifyDataSetChanged redraws the rows.
                        list.remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void RideCancelerror(Dialog dialog, String message) {
                        // The booking stays listed, but its cancel flag is cleared, so the next
                        // bind hides the button.
                        list.get(position).setCancel_allowed(false);
                        notifyDataSetChanged();
                    }
                });
                cancelConfirm.show();
            }
        }
    }


}
