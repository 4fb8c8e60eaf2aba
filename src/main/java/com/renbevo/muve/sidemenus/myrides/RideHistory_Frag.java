/*
 * Hosts the My Rides screen: a ViewPager of past, upcoming and cancelled tabs filled by three
 * RestClient requests. Selecting a tab, the delayed first load, or a pull in a child tab calls
 * callCompleted, callUpcoming or callCancceled. Each of these turns on that tab's spinner and
 * sends the request in the user's language. Replies come back through the ApiHitListener methods
 * with code 16 for upcoming, 17 for completed and 18 for cancelled. HandleResponse stops the
 * matching spinner, parses the JSON with Gson and passes the bookings to the child at the matching
 * pager index.
 */
package com.renbevo.muve.sidemenus.myrides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.ViewPagerAdapter;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.BookingHistoryRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class RideHistory_Frag extends BaseFragment implements ApiHitListener {

    View v;
    TabLayout tabLayout;
    ViewPager viewpager;
    ViewPagerAdapter adapter;
    LeftmenuHandler leftmenuHandler;
    RestClient restClient;
    Ridermodal.UserDetail userDetail;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be MainActivity. The header is set on every call, while the pager
        // is built only once.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();


        if (v == null) {
            v = inflater.inflate(R.layout.frag_history, container, false);
            findVIews();
        }

        if(leftmenuHandler!=null)
            leftmenuHandler.setHeader("MY RIDES");


        return v;
    }


    private void findVIews() {

        // The user detail is read once here, and its language is reused for every later request.
        userDetail = AppPrefs.getuserDetail(getActivity());
        restClient = new RestClient(getActivity(),this);

        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        viewpager = (ViewPager) v.findViewById(R.id.viewpager);

        // Every selection starts a new request, so switching to a tab always reloads it.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                handlePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupTabs();

        // ViewPager does not report its first page through onPageSelected, so the past tab is
        // loaded here. The delay lets onCreateView return first; until then isVisible() is false
        // and the spinner helpers do nothing.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePosition(0);
            }
        }, 100);

    }

    private void setupTabs() {

        setupViewPager(viewpager);
        tabLayout.setupWithViewPager(viewpager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.include_history_tab);
            }
        }


    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // This order fixes the indices used everywhere else: 0 past, 1 upcoming, 2 cancelled.
        adapter.addFrag(new RideHIstory_Completed(), "PAST");
        adapter.addFrag(new RideHIstroy_Upcoming(), "UPCOMING");
        adapter.addFrag(new RideHistory_canceled(), "CANCELLED");
        viewPager.setAdapter(adapter);

    }

    private void handlePosition(int position) {
        // Positions outside 0 to 2 start no request.
        switch (position) {
            case 0:
                callCompleted();
                break;

            case 1:
                callUpcoming();
                break;

            case 2:
                callCancceled();
                break;
        }
    }


    public void callUpcoming() {
        setUpcomingRefreshing(true);
        restClient.upcomingBooking(userDetail.getLanguage());
    }

    public void callCompleted() {
        setCompletedRefreshing(true);
        restClient.completedBooking(userDetail.getLanguage());
    }

    public void callCancceled() {
        setCancelledRefreshing(true);
        restClient.cancledBooking(userDetail.getLanguage());
    }


    public void setUpcomingRefreshing(boolean loadings) {

        // Skipped while detached or not visible, so spinners are only changed on a shown screen.
        if (getActivity() == null || !isVisible())
            return;

        RideHIstroy_Upcoming upcoming_frag = (RideHIstroy_Upcoming) adapter.getItem(1);
        upcoming_frag.setRefreshing(loadings);
    }

    public void setCompletedRefreshing(boolean loadings) {
        if (getActivity() == null || !isVisible())
            return;

        RideHIstory_Completed completed_frag = (RideHIstory_Completed) adapter.getItem(0);
        completed_frag.setRefreshing(loadings);
    }

    public void setCancelledRefreshing(boolean loadings) {
        if (getActivity() == null || !isVisible())
            return;

        RideHistory_canceled cancel_frag = (RideHistory_canceled) adapter.getItem(2);
        cancel_frag.setRefreshing(loadings);
    }

    // Response From rest client
    @Override
    public void onSuccessResponse(int requestCode, Object result) {
        // Failure bodies are handled exactly like success bodies, so a failed request can still
        // update its list.
        restClient.hideProgDialog();
        String response = (String) result;
        HandleResponse(requestCode, response);

    }

    @Override
    public void onFailResponse(int requestCode, int responseCode, Object result) {

        restClient.hideProgDialog();
        String response = (String) result;
        HandleResponse(requestCode, response);

    }

    @Override
    public void onRestError(int requestCode, Exception e) {

        // When not visible, the progress dialog and spinners are left as they are.
        if(!isVisible())
            return;

        restClient.hideProgDialog();
        // The failed request's tab is not looked up, so all three spinners are stopped.
        setUpcomingRefreshing(false);
        setCompletedRefreshing(false);
        setCancelledRefreshing(false);
        // Unknown hosts and closed connections show the internetmsg text. Other errors get a
        // per-request label, where any code other than 16 or 17 is labelled cancelled.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String message = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(message);
        } else {
            String errmsg = "";
            if (requestCode == 16)
                errmsg = "Error in Upcoming";
            else if (requestCode == 17)
                errmsg = "Error in Completed";
            else
                errmsg = "Error in Cancelled";

            restClient.showExcption(errmsg, e);
        }
    }

    @Override
    public void networkNotAvailable() {

        setUpcomingRefreshing(false);
        setCompletedRefreshing(false);
        setCancelledRefreshing(false);
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }

    private void HandleResponse(int requestCode, String response) {


        // Only the answering tab's spinner stops. An unknown code stops none and, below, changes
        // no list.
        if (requestCode == 16)
            setUpcomingRefreshing(false);
        else if (requestCode == 17)
            setCompletedRefreshing(false);
        else if (requestCode == 18)
            setCancelledRefreshing(false);

        String errorInfo = "";
        if (requestCode == 16)
            errorInfo = "Error in Upcoming";
        else if (requestCode == 17)
            errorInfo = "Error in Completed";
        else
            errorInfo = "Error in Cancelled";


        // A body that fails Utils.checkValidJSON is reported with status 200 and changes no list.
        if (!Utils.checkValidJSON(response)) {
            restClient.showFailresponse(errorInfo, 200, response);
            return;
        }

        Gson gson = new Gson();
        BookingHistoryRest rest = gson.fromJson(response, BookingHistoryRest.class);
        // The message is shown, but the data is still applied. Missing data becomes an empty list,
        // which clears that tab.
        if (rest.isError())
            restClient.showErrorDialog(rest.getMessage());

        ArrayList<BookingHistoryRest.BookingHistory> bookingHistoryArrayList = rest.getData();
        if (bookingHistoryArrayList == null)
            bookingHistoryArrayList = new ArrayList<>();

        if (requestCode == 16) {
            RideHIstroy_Upcoming upcoming = (RideHIstroy_Upcoming) adapter.getmFragmentList().get(1);
            upcoming.setBookingHistoryArrayList(bookingHistoryArrayList);
        } else if (requestCode == 17) {

            RideHIstory_Completed completed = (RideHIstory_Completed) adapter.getmFragmentList().get(0);
            completed.setBookingHistoryArrayList(bookingHistoryArrayList);
        } else if (requestCode == 18) {
            RideHistory_canceled cancelled = (RideHistory_canceled) adapter.getmFragmentList().get(2);
            cancelled.setBookingHistoryArrayList(bookingHistoryArrayList);
        }
    }
}
