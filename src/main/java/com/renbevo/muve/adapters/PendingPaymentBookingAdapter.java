/*
 * Lists bookings that still await payment, each row showing id, date, pickup and optional drop
 * address, and total fare. getView builds a row through ViewHolder.getView the first time, keeps
 * the holder in the row's tag, and calls setData on every bind. Each pay button shares one click
 * listener passed in by the caller, and the row's position is stored as the button's tag so that
 * listener can tell which booking was tapped.
 */
package com.renbevo.muve.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class PendingPaymentBookingAdapter extends BaseAdapter {

    Context _context;
    List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> list;
    View.OnClickListener itemClick;
    /**
     * The inflater field is declared after the constructor but assigned here, before any getView
     * call can use it.
     */
    public PendingPaymentBookingAdapter(Context context,List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> list, View.OnClickListener listener) {
        _context=context;
        this.list=list;
        this.itemClick=listener;
        inflater=LayoutInflater.from(_context);
    }
    LayoutInflater inflater;

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // New rows are inflated and wired inside the holder; recycled rows reuse the holder stored
        // in their tag.
        if(convertView==null){
            ViewHolder vh=new ViewHolder();
            View v=vh.getView();
            v.setTag(vh);
            convertView=v;
        }
        ViewHolder vh=(ViewHolder)convertView.getTag();
        vh.setData(position);
        return convertView;
    }

    class ViewHolder{
        TextView tv_bookingid;
        TextView tv_datetime;
        TextView tv_pickupaddress;
        TextView tv_dropaddress;
        TextView tv_fare;
        TextView tv_paybtn;
        LinearLayout ll_droplay;
        /**
         * Inflates the row with no parent and keeps references to its child views for later binds.
         */
        public View getView(){
            View view=inflater.inflate(R.layout.item_adapter_pendingpayment,null);
            tv_bookingid=(TextView)view.findViewById(R.id.tv_bookingid);
            tv_datetime=(TextView)view.findViewById(R.id.tv_datetime);
            tv_pickupaddress=(TextView)view.findViewById(R.id.tv_pickupaddress);
            tv_dropaddress=(TextView)view.findViewById(R.id.tv_dropaddress);
            tv_fare=(TextView)view.findViewById(R.id.tv_fare);
            tv_paybtn=(TextView)view.findViewById(R.id.tv_paybtn);
            ll_droplay=(LinearLayout)view.findViewById(R.id.ll_droplay);
            return view;
        }

        public void setData(int position){
            // The tag is rewritten on each bind because a recycled button may now belong to
            // another position; it holds the position as an Integer.
            tv_paybtn.setTag(position);
            tv_paybtn.setOnClickListener(itemClick);
            CheckFareModalRest.CheckFareData.PendingPaymentBooking pb=list.get(position);
            tv_bookingid.setText(pb.getBookingid());
            // The server's booking date string is converted for display by
            // Utils.getDateTimeFromServerString.
            tv_datetime.setText(Utils.getDateTimeFromServerString(pb.getBooking_date()));
            tv_pickupaddress.setText(pb.getPickup_address());
            // The drop section is shown only when Utils.checkValidString accepts the drop address,
            // and hidden otherwise so recycled rows do not show a stale address.
            if(Utils.checkValidString(pb.getDrop_address())){
                ll_droplay.setVisibility(View.VISIBLE);
                tv_dropaddress.setText(pb.getDrop_address());
            }
            else{
                ll_droplay.setVisibility(View.GONE);
            }

            // The total fare is shown with the currency symbol added by Utils.addCurruncySymbol.
            tv_fare.setText(Utils.addCurruncySymbol(_context,pb.getTotal_fare()));

        }
    }
}
