/*
 * Shows the cancelled-rides tab. It receives bookings from RideHistory_Frag, keeps only those with
 * a positive converted charge, and lists them with an empty-state view. Pull-to-refresh asks the
 * parent to reload the cancelled list.
 */
package com.renbevo.muve.sidemenus.myrides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.sidemenus.myrides.adapters.CancelledRideHistory_Adapter;
import com.renbevo.muve.utilities.LeftmenuHandler;

import java.util.ArrayList;

public class RideHistory_canceled extends BaseFragment {


    View v;
    ListView lv_data;
    LeftmenuHandler leftmenuHandler;
    CancelledRideHistory_Adapter adapter;
    /**
     * The adapter reads this same list, so it is refilled in place.
     */
    ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList = new ArrayList<>();
    CustomTextview tv_emptyview;
    private SwipeRefreshLayout swipe_refresh_layout;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    public void setBookingHistoryArrayList(ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList) {
        this.bookingHistoryArrayList.clear();

        if(bookingHistoryArrayList.size()>0)
        {
            for(BookingHistoryRest.BookingHistory history : bookingHistoryArrayList)
            {
                // Each total fare goes through getConvertedCharge and is cast to float. Only
                // results above zero are kept: a booking converting to 0 is left out, while one
                // converting to 2.5 stays.
                float cancelAmount= (float) history.getConvertedCharge(history.getTotal_fare());
                if(cancelAmount>0)
                  this.bookingHistoryArrayList.add(history);
            }
        }

        // Before findViews runs, the list still fills, and the adapter built over it later shows
        // it.
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls return the same view with its listeners already set.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_ridehistory_canceled,container,false);
            findViews();
        }

        return v;
    }

    public void setRefreshing(boolean isRefreshing)
    {
        if(swipe_refresh_layout==null)
            return;

        swipe_refresh_layout.setRefreshing(isRefreshing);
    }

    private void findViews() {

        swipe_refresh_layout = v.findViewById(R.id.swipe_refresh_layout);
        // The parent must be RideHistory_Frag. A pull reloads only the cancelled list.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((RideHistory_Frag)getParentFragment()).callCancceled();
            }
        });
        lv_data = v.findViewById(R.id.lv_data);
        tv_emptyview = v.findViewById(R.id.tv_emptyview);
        lv_data.setEmptyView(tv_emptyview);

        adapter = new CancelledRideHistory_Adapter(getActivity(), bookingHistoryArrayList);
        lv_data.setAdapter(adapter);

    }
}
