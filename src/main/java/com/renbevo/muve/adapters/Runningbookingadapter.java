/*
 * Shows a read-only list of running bookings built from NotificationModalDetail entries: ride
 * type, booking id, date, pickup and optional drop address, driver name, plate number and rating.
 * getView inflates a row through ViewHolder.getView on first use, keeps the holder in the row's
 * tag and calls setData on every bind. No click handling is attached, so taps on rows are left to
 * the hosting list.
 */
package com.renbevo.muve.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

public class Runningbookingadapter extends BaseAdapter {


    ArrayList<NotificationModal.NotificationModalDetail> list;
    Context _context;
    LayoutInflater inflater;
    public Runningbookingadapter(Context context,ArrayList<NotificationModal.NotificationModalDetail> list) {
        _context = context;
        this.list = list;
        inflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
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
        // Only a new row is inflated; a recycled row reuses the holder saved in its tag, so
        // findViewById runs once per row view.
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

        TextView tv_bookingtype;
        TextView tv_bookingid;
        TextView tv_datetime;
        TextView tv_pickupaddress;
        TextView tv_dropaddress;
        TextView tv_drivername;
        TextView tv_platenumber;
        RatingBar rb_ratingbar;
        LinearLayout ll_droplay;
        /**
         * Inflates the row layout with no parent and caches each child view for later binds.
         */
        public View getView(){
            View view=inflater.inflate(R.layout.item_adapter_runningbooking,null);
            tv_bookingtype=(TextView)view.findViewById(R.id.tv_bookingtype);
            tv_bookingid=(TextView)view.findViewById(R.id.tv_bookingid);
            tv_datetime=(TextView)view.findViewById(R.id.tv_datetime);
            tv_pickupaddress=(TextView)view.findViewById(R.id.tv_pickupaddress);
            tv_dropaddress=(TextView)view.findViewById(R.id.tv_dropaddress);

            tv_drivername=(TextView)view.findViewById(R.id.tv_drivername);
            tv_platenumber=(TextView)view.findViewById(R.id.tv_platenumber);
            rb_ratingbar=(RatingBar)view.findViewById(R.id.rb_ratingbar);
            ll_droplay=(LinearLayout)view.findViewById(R.id.ll_droplay);
            return view;
        }

        public void setData(int position) {
            NotificationModal.NotificationModalDetail notDetail=(NotificationModal.NotificationModalDetail)list.get(position);
            tv_bookingtype.setText(notDetail.getRide_type());
            tv_bookingid.setText(notDetail.getBooking_id());
            // The server's booking date string is converted for display by
            // Utils.getDateTimeFromServerString.
            tv_datetime.setText(Utils.getDateTimeFromServerString(notDetail.getBooking_date()));
            tv_pickupaddress.setText(notDetail.getPikupaddress());
            // The drop section is shown only when Utils.checkValidString accepts the drop address,
            // and hidden otherwise so a recycled row does not keep a previous address.
            if(Utils.checkValidString(notDetail.getDropaddress())){
                ll_droplay.setVisibility(View.VISIBLE);
                tv_dropaddress.setText(notDetail.getDropaddress());
            }
            else{
                ll_droplay.setVisibility(View.GONE);
            }
            // Driver name, plate number and rating are set on every bind, so each recycled row
            // fully replaces the previous booking's details.
            tv_drivername.setText(notDetail.getName());
            tv_platenumber.setText(notDetail.getPlate_number());
            rb_ratingbar.setRating(notDetail.getRating());
        }
    }
}
