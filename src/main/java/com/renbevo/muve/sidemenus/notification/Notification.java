/*
 * Fragment that fetches notifications from the server and shows them in a swipe-to-refresh list.
 * onCreateView caches the inflated view and runs init on every call. init wires the refresh
 * gesture, a RestClient, and an adapter over the shared list, then a request is sent. RestClient
 * answers through the ApiHitListener callbacks, each of which hides progress and stops the refresh
 * spinner. A successful response with the expected request code is parsed with Gson, and its data
 * replaces the list contents. The listener is reattached in onResume and cleared in onDetach.
 */
package com.renbevo.muve.sidemenus.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.NotificationResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.notification.adapters.NotificationAdapter;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class Notification extends BaseFragment implements ApiHitListener {
    private View view;

    LeftmenuHandler leftmenuHandler;
    NotificationAdapter adapter;
    /**
     * This one instance is handed to the adapter in init, so notifyData changes it in place
     * instead of replacing it.
     */
    List<NotificationResponseModal.NotificationData> list = new ArrayList<>();
    RestClient restClient;
    ListView lv_notification;
    TextView tv_no_pomotion;
    private SwipeRefreshLayout swipe_refresh_layout;


    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    /**
     * Does nothing until init has created the adapter. Null or empty data clears the list, which
     * brings up the empty view.
     */
    public void notifyData(List<NotificationResponseModal.NotificationData> datalist) {

        if (adapter != null) {
            list.clear();

            if (datalist != null && datalist.size() > 0)
                list.addAll(datalist);

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getActivity() == null) return null;

        // The cast assumes the host activity is MainActivity.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();

        // The view is kept across onCreateView calls, but init still runs each time and creates a
        // new RestClient and adapter.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_notification, container, false);

        init();
        getNotifications();
        leftmenuHandler.setHeader("NOTIFICATIONS");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (restClient != null)
            restClient.setApiHitListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (restClient != null)
            restClient.setApiHitListener(null);
    }

    public void setRefreshing(boolean flag) {
        // Guarded because callbacks can run before init has found the layout.
        if (swipe_refresh_layout == null) return;
        swipe_refresh_layout.setRefreshing(flag);
    }

    private void init() {

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });

        restClient = new RestClient(getActivity(), this);

        lv_notification = view.findViewById(R.id.lv_notification);
        tv_no_pomotion = view.findViewById(R.id.tv_no_pomotion);

        // The ListView shows this text by itself whenever the adapter has no rows.
        lv_notification.setEmptyView(tv_no_pomotion);

        adapter = new NotificationAdapter(getActivity(), list);
        lv_notification.setAdapter(adapter);
    }


    @Override
    public void onSuccessResponse(int RequestCount, Object responseObj) {
        // Progress and spinner are cleared first, so every outcome ends with them hidden.
        restClient.hideProgDialog();
        setRefreshing(false);

        // The cast assumes the RestClient delivers response bodies as strings.
        String respObj = (String) responseObj;
        // 52 is the request code of the notification list call
        if (RequestCount == 52) {
            if (Utils.checkValidJSON(respObj)) {
                NotificationResponseModal responseModal = new Gson().fromJson(respObj, NotificationResponseModal.class);
                if (responseModal.isError()) {
                    restClient.showErrorDialog(responseModal.getMessage());
                } else {
                    notifyRooozPromotions(responseModal);
                }
            } else {
                // A body that is not valid JSON is reported with status 200, since the HTTP call
                // itself succeeded.
                restClient.showFailresponse("Error", 200, responseObj);
            }
        }

    }

    private void notifyRooozPromotions(NotificationResponseModal responseModal) {
        // Results are dropped when the fragment has no activity or is not visible, so the list is
        // not updated off-screen.
        if (getActivity() == null) return;

        if (!isVisible())
            return;

        notifyData(responseModal.getData());

    }

    @Override
    public void onFailResponse(int RequestCount, int HttpStatusCode, Object msgObject) {
        restClient.hideProgDialog();
        setRefreshing(false);
        restClient.showFailresponse("Error", HttpStatusCode, msgObject);
    }

    @Override
    public void onRestError(int RequestCount, Exception exception) {
        restClient.hideProgDialog();
        setRefreshing(false);

        // An unknown host or closed connection gets the no-internet message; any other exception
        // gets the generic exception dialog.
        if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else
            restClient.showExcption("Error", exception);
    }

    @Override
    public void networkNotAvailable() {
        setRefreshing(false);
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    public void getNotifications() {
        // The spinner is turned on before the request, and whichever callback answers turns it
        // off.
        setRefreshing(true);
        restClient.getNotifications();
    }


}
