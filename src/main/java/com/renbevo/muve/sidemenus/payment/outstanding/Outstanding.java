/*
 * Shows pending payment bookings handed in from outside, with the header "PENDING PAYMENTS" and
 * the activity's back button shown in place of the menu button. The caller must set the bookings
 * list and the row click listener through the setters before the view is first created. findViews
 * builds the adapter from those fields only once, because the inflated view is cached in v and
 * reused by later onCreateView calls. After changing the list in place, the caller calls
 * notifyData to redraw it.
 */
package com.renbevo.muve.sidemenus.payment.outstanding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.outstanding.adapters.OutStandingListAdapter;
import com.renbevo.muve.utilities.LeftmenuHandler;

import java.util.List;

public class Outstanding extends BaseFragment {
    /**
     * The root view is kept across view destruction, so the adapter and list survive a return from
     * the back stack.
     */
    View v;

    LeftmenuHandler leftmenuHandler;
    TextView tv_emptyview;
    ListView lv_outstanding;
    RestClient restClient;
    ImageView iv_menubtn,iv_menubackbtn;
    OutStandingListAdapter adapter;
    /**
     * This is the same list object the adapter displays, so in-place edits show up after
     * notifyData.
     */
    List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> pendingPaymentBookingList;
    View.OnClickListener pendingItemClick;

    public void setPendingPaymentBookingList(List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> pendingPaymentBookingList) {
        this.pendingPaymentBookingList = pendingPaymentBookingList;
    }

    public void setPendingItemClick(View.OnClickListener pendingItemClick) {
        this.pendingItemClick = pendingItemClick;
    }

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler1)
    {
        this.leftmenuHandler = leftmenuHandler1;
    }


    /**
     * Before the view exists the adapter is null and this does nothing.
     */
    public void notifyData()
    {
        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity is cast to MainActivity, and the handler is fetched again each time
        // the view is created.
        setLeftmenuHandler(((MainActivity)getActivity()).getLeftmenuHandler());

        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_outstandinglist, container, false);
            findViews();
        }

        // The toolbar buttons belong to the activity, and onDestroyView swaps them back.
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        leftmenuHandler.setHeader("PENDING PAYMENTS");
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }

    private void findViews()
    {
        restClient = new RestClient(getActivity());
        tv_emptyview =(TextView) v.findViewById(R.id.tv_emptyview);
        lv_outstanding = (ListView)v.findViewById(R.id.lv_outstanding);
        // The empty text shows whenever the adapter reports no rows.
        lv_outstanding.setEmptyView(tv_emptyview);

        // The adapter takes the field values as they are now, so a list reference set later
        // through the setter never reaches it.
        adapter = new OutStandingListAdapter(getActivity(),pendingPaymentBookingList,pendingItemClick);
        lv_outstanding.setAdapter(adapter);

        // These buttons are looked up in the activity's layout, not in this fragment's view.
        iv_menubtn =(ImageView)getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn =(ImageView)getActivity().findViewById(R.id.iv_menubackbtn);

    }


}
