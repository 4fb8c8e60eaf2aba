/*
 * Shows the upcoming-rides tab in the same way as the past tab: the parent RideHistory_Frag loads
 * bookings into it and controls its refresh spinner, and a pull asks the parent to reload. While
 * its view exists it also listens for notifications through MyApplication. It drops a booking when
 * a notification reports the driver cancelled it or its payment failed.
 */
package com.renbevo.muve.sidemenus.myrides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.sidemenus.myrides.adapters.UpcomingRideHistory_Adapter;
import com.renbevo.muve.utilities.LeftmenuHandler;

import java.util.ArrayList;

public class RideHIstroy_Upcoming extends BaseFragment implements NotificationListner {

    View v;
    ListView lv_data;
    LeftmenuHandler leftmenuHandler;
    UpcomingRideHistory_Adapter adapter;
    /**
     * Shared with the adapter, so refills and removals change it in place and are shown after
     * notifyDataSetChanged.
     */
    ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList = new ArrayList<>();
    CustomTextview tv_emptyview;
    MyApplication myApplication;

    private SwipeRefreshLayout swipe_refresh_layout;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    /**
     * Replaces the whole contents. An empty argument leaves the tab empty, so the empty view
     * shows.
     */
    public void setBookingHistoryArrayList(ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList) {
        this.bookingHistoryArrayList.clear();
        if(bookingHistoryArrayList.size()>0)
        this.bookingHistoryArrayList.addAll(bookingHistoryArrayList);
        if(adapter!=null)
        adapter.notifyDataSetChanged();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (v == null) {
            v = inflater.inflate(R.layout.frag_ridehistory_upcoming, container, false);
            findViews();
        }

        // Registration runs on every onCreateView, including when the cached view is returned. It
        // is paired with removal in onDestroyView, so the listener is attached only while a view
        // exists.
        myApplication = (MyApplication) getActivity().getApplication();
        myApplication.addNotificationListner(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView before the view is torn down.
        myApplication.removeNotificationListner(this);
        super.onDestroyView();

    }

    public void setRefreshing(boolean isRefreshing)
    {
        if(swipe_refresh_layout==null)
            return;

        swipe_refresh_layout.setRefreshing(isRefreshing);
    }

    private void findViews() {

        swipe_refresh_layout = v.findViewById(R.id.swipe_refresh_layout);
        // The cast requires RideHistory_Frag as parent. A pull reloads only the upcoming list.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((RideHistory_Frag)getParentFragment()).callUpcoming();
            }
        });
        lv_data = v.findViewById(R.id.lv_data);
        tv_emptyview = v.findViewById(R.id.tv_emptyview);
        lv_data.setEmptyView(tv_emptyview);
        adapter = new UpcomingRideHistory_Adapter(getActivity(), bookingHistoryArrayList);
        lv_data.setAdapter(adapter);

    }

    @Override
    public void notificationReceive(NotificationModal.NotificationModalDetail detail) {

        // Notifications can arrive while the fragment is detached. With no activity or no detail,
        // nothing changes.
        if (getActivity() == null || detail == null)
            return;

        String notification_type = detail.getNotification_type();

        // Types are matched ignoring case. Any other type leaves the list unchanged.
        if (notification_type.equalsIgnoreCase("driver_cancelled")
                || notification_type.equalsIgnoreCase("payment_failed")) {
            if (bookingHistoryArrayList == null || bookingHistoryArrayList.size() <= 0)
                return;

            for (int i = 0; i < bookingHistoryArrayList.size(); i++) {

                long booking_id = bookingHistoryArrayList.get(i).getBooking_id();
                // The notification carries the id as a string, so the long id is compared in
                // decimal form, e.g. 42 matches "42". Only the first match is removed.
                if (String.valueOf(booking_id).equals(detail.getBooking_id())) {
                    bookingHistoryArrayList.remove(i);
                    break;
                }

            }

            // Runs whether or not a booking matched.
            if (adapter != null)
                adapter.notifyDataSetChanged();


        }


    }
}
