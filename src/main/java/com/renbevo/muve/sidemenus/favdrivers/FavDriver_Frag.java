/*
 * Shows the user's favourite drivers in a list and lets each one be removed. onCreateView builds
 * the view and its helpers once, and asks for the list (request 35) every time it runs.
 * onSuccessResponse fills the list in place and redraws it; a remove reply (request 36) shows a
 * toast and loads the list again. The un-favourite listener reaches the adapter through the
 * ItemClicks callback. Every reply callback hides the progress dialog that is shown before each
 * request.
 */
package com.renbevo.muve.sidemenus.favdrivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.BaseApiModal;
import com.renbevo.muve.modals.FavDriverModalRest;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.favdrivers.adapters.FavDriverAdapter;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Favourite drivers screen of the side menu. It loads the list from the server (request 35) and
 * removes a driver from it with the row's un-favourite icon (request 36), then loads the list
 * again.
 */
public class FavDriver_Frag extends BaseFragment implements ApiHitListener {
    /**
     * The inflated view is kept in this field, so later onCreateView calls reuse it instead of
     * building a new one.
     */
    View v;
    LeftmenuHandler leftmenuHandler;
    RestClient restClient;
    ListView lv_favdrivers;
    TextView tv_emptyview;
    FavDriverAdapter adapter;
    /**
     * The adapter is given this same instance, so replies clear and refill it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    ArrayList<FavDriverModalRest.FavDriverModal> list = new ArrayList<>();

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) return null;
        // The handler is fetched from the host each time, which replaces any value from
        // setLeftmenuHandler; the cast throws when the host is not MainActivity.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();
        // Inflating only when v is null stops restClient, the adapter and the list binding from
        // being rebuilt when the view is created again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_favdriver, container, false);
            findViews();
        }
        leftmenuHandler.setHeader("FAVOURITE DRIVERS");
        // This runs on every view creation, so coming back to the screen reloads the list from the
        // server.
        getFavDrivers();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is first created with this fragment as listener in findViews; onDetach clears
        // the listener and onResume puts it back.
        if (restClient != null)
            restClient.setApiHitListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Responses that arrive after detach are not delivered to this fragment.
        if (restClient != null)
            restClient.setApiHitListener(null);
    }

    private void findViews() {
        restClient = new RestClient(getActivity(), this);
        lv_favdrivers = (ListView) v.findViewById(R.id.lv_favdrivers);
        tv_emptyview = (TextView) v.findViewById(R.id.tv_emptyview);
        lv_favdrivers.setEmptyView(tv_emptyview);
        adapter = new FavDriverAdapter(getActivity(), list, new ItemClicks() {
            @Override
            public View.OnClickListener getUnfavDriverClick() {
                return unfavDriverClick;
            }
        });
        lv_favdrivers.setAdapter(adapter);
    }

    /** The adapter puts the row position in the icon's tag. */
    View.OnClickListener unfavDriverClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must hold an Integer; the cast unboxes it.
            int position = (int) view.getTag();
            // A position can be out of date after a reload, for example a tag of 3 when only 2
            // drivers are left, so such clicks are ignored.
            if (position < 0 || position >= list.size()) {
                return;
            }
            restClient.showProgDialog();
            restClient.removeFavDriver(list.get(position).getDriver_id());
        }
    };

    private void getFavDrivers() {
        restClient.showProgDialog();
        restClient.getFavDrivers();
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        // Hiding the dialog first means it is closed whichever way the reply is handled below.
        restClient.hideProgDialog();
        String result = (String) response;
        // Text that is not valid JSON is reported as a failure with status 200, since the HTTP
        // request itself succeeded.
        if (!Utils.checkValidJSON(result)) {
            restClient.showFailresponse("Error", 200, response);
            return;
        }
        if (requestCode == 35) {
            FavDriverModalRest favDriverModalRest = new Gson().fromJson(result, FavDriverModalRest.class);
            if (favDriverModalRest.isError()) {
                restClient.showErrorDialog(favDriverModalRest.getMessage());
                return;
            }
            // The list is cleared even when the reply has no data, so a null data field leaves the
            // empty view showing.
            list.clear();
            if (favDriverModalRest.getData() != null) {
                list.addAll(favDriverModalRest.getData());
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 36) {
            BaseApiModal baseApiModal = new Gson().fromJson(result, BaseApiModal.class);
            if (baseApiModal.isError()) {
                restClient.showErrorDialog(baseApiModal.getMessage());
                return;
            }
            restClient.showToast(baseApiModal.getMessage());
            // Reloading makes the removed driver disappear; it shows the progress dialog again
            // until request 35 answers.
            getFavDrivers();
        }
    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", statusCode, response);
    }

    @Override
    public void onRestError(int requestCode, Exception exception) {
        restClient.hideProgDialog();
        // getResources needs an attached fragment, so no message is shown after detach.
        if (getActivity() == null) return;
        // These two exception types are taken as a lost connection and get the internet message;
        // any other exception is shown as it is.
        if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
            restClient.showErrorDialog(getResources().getString(R.string.internetmsg));
        } else {
            restClient.showExcption("Error", exception);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * The adapter calls this to get the click listener for each row's un-favourite icon.
     */
    public interface ItemClicks {
        View.OnClickListener getUnfavDriverClick();
    }
}
