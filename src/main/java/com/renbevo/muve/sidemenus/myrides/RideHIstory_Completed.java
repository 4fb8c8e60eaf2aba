/*
 * Shows the past-rides tab: a list of completed bookings with an empty-state view and
 * pull-to-refresh. The parent RideHistory_Frag fetches the data, pushes it in through
 * setBookingHistoryArrayList and drives the spinner through setRefreshing. A pull asks the parent
 * to fetch again.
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
import com.renbevo.muve.sidemenus.myrides.adapters.CompletedRideHistory_Adapter;
import com.renbevo.muve.utilities.LeftmenuHandler;

import java.util.ArrayList;

public class RideHIstory_Completed extends BaseFragment {


    View v;
    ListView lv_data;
    LeftmenuHandler leftmenuHandler;
    CompletedRideHistory_Adapter adapter;
    /**
     * The adapter is built over this same list object, so new data is copied into it rather than
     * replacing it.
     */
    ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList= new ArrayList<>();
    CustomTextview tv_emptyview;

    private SwipeRefreshLayout swipe_refresh_layout;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    public void setBookingHistoryArrayList(ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList) {
        this.bookingHistoryArrayList.clear();
        if(bookingHistoryArrayList.size()>0)
        this.bookingHistoryArrayList.addAll(bookingHistoryArrayList);

        // Data that arrives before the view exists is still kept, and it shows once findViews
        // builds the adapter over this list.
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and then reused, so findViews and its listeners are set
        // up on the first call only.
        if(v==null)
        {
            v= inflater.inflate(R.layout.frag_ridehistory_completed,container,false);
            findViews();

        }

        return v;
    }

    public void setRefreshing(boolean isRefreshing)
    {
        // Calls made before the view is built are ignored.
        if(swipe_refresh_layout==null)
            return;

        swipe_refresh_layout.setRefreshing(isRefreshing);
    }

    private void findViews() {

        swipe_refresh_layout=  v.findViewById( R.id.swipe_refresh_layout );
        // The cast requires this fragment to be a child of RideHistory_Frag. A pull reloads only
        // the completed list.
        swipe_refresh_layout.setOnRefreshListener(() -> ((RideHistory_Frag)getParentFragment()).callCompleted());

        tv_emptyview= v.findViewById(R.id.tv_emptyview);
        lv_data= v.findViewById(R.id.lv_data);
        lv_data.setEmptyView(tv_emptyview);
        adapter=new CompletedRideHistory_Adapter(getActivity(),bookingHistoryArrayList);
        lv_data.setAdapter(adapter);

    }
}
