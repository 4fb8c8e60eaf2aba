/*
 * Loads the rider's wallet transactions from the server and lists them, with pull-to-refresh
 * reloading them. On the first onCreateView the views are wired and a history request goes out
 * through RestClient. RestClient answers through the ApiHitListener callbacks, and each callback
 * hides the progress dialog and stops the refresh spinner. A successful response to request 60 is
 * parsed with Gson and copied into walletTransactionList, the same list the adapter holds, and
 * then the adapter is notified. Failures, connection errors and a missing network are shown
 * through RestClient dialogs.
 */
package com.renbevo.muve.sidemenus.payment.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.WalletHistoryResponse;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.wallet.adapters.WalletListAdapter;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WalletHistory_Frag extends BaseFragment implements ApiHitListener
{
    /**
     * Cached, so inflating, wiring and the first fetch happen once per instance, and coming back
     * to this fragment does not fetch again.
     */
    View v;

    LeftmenuHandler leftmenuHandler;
    ImageView iv_menubtn,iv_menubackbtn;
    TextView tv_emptyview;
    ListView lv_history;
    RestClient restClient;
    private SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Created once and never replaced, only cleared and refilled, because the adapter keeps this
     * reference.
     */
    List<WalletHistoryResponse.WalletTransaction> walletTransactionList = new ArrayList<>();
    WalletListAdapter walletListAdapter;

    private Ridermodal.UserDetail userDetail;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler1)
    {
        this.leftmenuHandler = leftmenuHandler1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        userDetail = AppPrefs.getuserDetail(getActivity());

        setLeftmenuHandler(((MainActivity)getActivity()).getLeftmenuHandler());

        if (v == null)
        {
            v = inflater.inflate(R.layout.fragment_wallet_history, container, false);
            findViews();
            getWalletHistory();
        }

        // Shows the back button in place of the menu button, and onDestroyView restores them.
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }

    public void setRefreshing(boolean status) {

        // Calls made before findViews has found the layout are ignored.
        if(swipe_refresh_layout==null)
        {
            return;
        }
        swipe_refresh_layout.setRefreshing(status);
    }

    private void findViews()
    {
        swipe_refresh_layout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWalletHistory();
            }
        });

        iv_menubtn =(ImageView)getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn =(ImageView)getActivity().findViewById(R.id.iv_menubackbtn);

        // This fragment is passed as the listener, so responses return to the callbacks below.
        restClient = new RestClient(getActivity(),this);
        lv_history =(ListView)v.findViewById(R.id.lv_history);
        tv_emptyview =(TextView) v.findViewById(R.id.tv_emptyview);


        lv_history.setEmptyView(tv_emptyview);

        walletListAdapter = new WalletListAdapter(getActivity(),walletTransactionList);
        lv_history.setAdapter(walletListAdapter);
    }

    public void getWalletHistory()
    {
        // The spinner stays on until one of the callbacks turns it off.
        setRefreshing(true);
        restClient.getWalletHistory();
    }

    @Override
    public void onSuccessResponse(int requestId, Object response) {

        restClient.hideProgDialog();
        setRefreshing(false);
        String responseString = (String)response;

        // 60: wallet history request
        if(requestId==60)
        {

            // Text that is not JSON falls to the else branch, which reports a failure with status
            // 200.
            if(Utils.checkValidJSON(responseString))
            {
                WalletHistoryResponse walletHistoryResponse = null;
                try
                {
                    Gson gson = new Gson();
                    walletHistoryResponse = gson.fromJson(responseString,WalletHistoryResponse.class);
                }catch (JsonSyntaxException ex){}

                List<WalletHistoryResponse.WalletTransaction> walletTransactionList1=null;
                // A null model gets the generic failure dialog. A model flagged isError shows the
                // server's own message, and the list is left untouched in both cases.
                if(walletHistoryResponse==null)
                {
                    restClient.showFailresponse("Error", 200,response);
                    return;
                }else if(walletHistoryResponse.isError())
                {
                    restClient.showErrorDialog(walletHistoryResponse.getMessage());
                    return;
                }else
                {
                 walletTransactionList1=walletHistoryResponse.getData();
                }


                // Clearing first makes a refresh replace the rows instead of appending to them.
                // Null or empty data leaves the list empty, so the empty view appears.
                walletTransactionList.clear();
                if(walletTransactionList1!=null&&walletTransactionList1.size()>0)
                {
                    walletTransactionList.addAll(walletTransactionList1);
                }

                if(walletListAdapter!=null)
                {
                    walletListAdapter.notifyDataSetChanged();
                }

            }else
            {
                restClient.showFailresponse("Error", 200,response);
            }

        }
    }

    @Override
    public void onFailResponse(int requestId, int status, Object response) {
        restClient.hideProgDialog();
        setRefreshing(false);
        restClient.showFailresponse("Error", status,response);
    }

    @Override
    public void onRestError(int requestId, Exception ex) {
        restClient.hideProgDialog();
        setRefreshing(false);
        // An unknown host or closed connection shows the internet message. Any other exception
        // goes to the generic exception dialog.
        if(ex instanceof UnknownHostException || ex instanceof ConnectionClosedException)
        {
            // getActivity is null if the fragment was detached before the error arrived.
            if (getActivity() != null) {
                String msg = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(msg);
            }
        }else {
            restClient.showExcption("Error", ex);
        }
    }

    @Override
    public void networkNotAvailable() {
        // Also stops the spinner, since no response callback will follow.
        setRefreshing(false);
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }
}
