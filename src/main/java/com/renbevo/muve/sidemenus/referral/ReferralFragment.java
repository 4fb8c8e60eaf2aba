/*
 * Shows the driver's referral earnings summary and lets the driver open an earnings breakdown or
 * share their referral code. onAttach stores the host as a MainActivity. A RestClient is built
 * with this fragment as its listener. Each onResume shows a progress dialog and requests the
 * summary, and the reply arrives in onSuccessResponse. That method parses it into a
 * ReferralSummary, keeps it in referralSummary and fills the ticker views. The kept summary is
 * what shareReferralLink reads, so sharing does nothing until one request has succeeded.
 * setLeftmenuHandler must be called before the view is created, because onCreateView sets the menu
 * header through it.
 */
package com.renbevo.muve.sidemenus.referral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.robinhood.ticker.TickerView;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.ErrorDialog;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.referral.model.ReferralSummary;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

public class ReferralFragment extends Fragment implements View.OnClickListener, ApiHitListener {

    private MainActivity mActivity;
    private RestClient mRestClient;
    /**
     * Supplied by the caller through setLeftmenuHandler; onCreateView dereferences it and
     * loadBreakdownFragment passes it on, so it must be set first.
     */
    private LeftmenuHandler leftmenuHandler;
    private TickerView mTxtNoOfReferees;
    private TickerView mTxtTotalTrips;
    private TickerView mTxtTotalEarnings;
    private TickerView mTxtMonthlyReferralEarnings;
    private TextView mTxtCurrentMonth;
    private TickerView mTxtPaidByMuve;
    private TickerView mTxtBalance;
    /**
     * Last parsed summary, null until the first successful request with code 81; shareReferralLink
     * returns early while it is null.
     */
    private ReferralSummary referralSummary;
    private TextView txtReferralCode;

    public ReferralFragment() {
    }

    public static ReferralFragment newInstance() {
        ReferralFragment fragment = new ReferralFragment();
        return fragment;
    }

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestClient = new RestClient(mActivity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_referral, container, false);
        rootview.findViewById(R.id.conLayoutEarningBreakdown).setOnClickListener(this);
        rootview.findViewById(R.id.btnMuveWithFriends).setOnClickListener(this);
        txtReferralCode = rootview.findViewById(R.id.txtReferralCode);
        mTxtNoOfReferees = rootview.findViewById(R.id.txtNoOfReferees);
        mTxtTotalTrips = rootview.findViewById(R.id.txtTotalTrips);
        mTxtTotalEarnings = rootview.findViewById(R.id.txtTotalEarnings);
        mTxtCurrentMonth = rootview.findViewById(R.id.txtCurrentMonth);
        mTxtPaidByMuve = rootview.findViewById(R.id.txtPaidByMuve);
        mTxtBalance = rootview.findViewById(R.id.txtBalance);
        mTxtMonthlyReferralEarnings = rootview.findViewById(R.id.txtMonthlyReferralEarnings);
        mRestClient = new RestClient(mActivity, this);
        setCurrentMonth();
        // Needs leftmenuHandler to be non-null at this point.
        leftmenuHandler.setHeader("REFERRAL EARNINGS");
        return rootview;
    }

    private void setCurrentMonth() {
        mTxtCurrentMonth.setText(StringUtil.formatMonthValue());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the breakdown screen or the share chooser
        // fetches the figures again.
        loadReferralData();
    }

    private void loadReferralData() {
        mRestClient.showProgDialog();
        mRestClient.getReferralEarningSummary();
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreateView have this fragment as their listener, so
        // any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.conLayoutEarningBreakdown:
                loadBreakdownFragment();
                break;
            case R.id.btnMuveWithFriends:
                shareReferralLink();
        }
    }

    private void loadBreakdownFragment() {
        // mActivity stays null until onAttach has run.
        if (mActivity != null) {
            EarningsBreakdownFragment fragment = EarningsBreakdownFragment.newInstance();
            fragment.setLeftmenuHandler(leftmenuHandler);
            mActivity.addFragment(fragment, true, false, 0);
        }
    }

    @Override
    public void onSuccessResponse(int requestCode, Object result) {
        // The dialog is hidden before branching, so it is dismissed whether the body parses or
        // not.
        mRestClient.hideProgDialog();
        String response = (String) result;
        // A body that is not valid JSON is shown as-is in an ErrorDialog, and none of the views
        // change.
        if (Utils.checkValidJSON(response)) {
            switch (requestCode) {
                // referral earning summary request
                case 81:
                    // The parsed summary is stored as well as displayed, so the share button can
                    // use the same data later.
                    referralSummary = new Gson().fromJson(response, ReferralSummary.class);
                    setValues(referralSummary.getData());
                    break;
            }
        } else {
            new ErrorDialog(mActivity, response).show();
        }
    }

    public void setValues(ReferralSummary.SummaryData data) {
        // The code shown is "R-" followed by the driver value, so a driver value of 42 displays
        // "R-42"; shareReferralLink builds the same string and the two must stay in step.
        txtReferralCode.setText("R-" + data.getDriver());
        mTxtNoOfReferees.setText(data.getRefcount());
        mTxtTotalTrips.setText(data.getTripcount());
        mTxtPaidByMuve.setText(data.getPaidByMuve());
        mTxtBalance.setText(data.getBalance());
        mTxtTotalEarnings.setText(data.getAmount());
        // When the monthly figure is null, the ticker keeps whatever text it already had; the
        // value is not a String, so toString is needed.
        if (data.getMonthlyEarning() != null)
            mTxtMonthlyReferralEarnings.setText(data.getMonthlyEarning().toString());
    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object body) {
        // Each of these error callbacks hides the progress dialog before reporting, so the spinner
        // started in loadReferralData never stays on screen.
        mRestClient.hideProgDialog();
        mRestClient.showFailresponse("Error in summary", errorCode, body);
    }

    @Override
    public void onRestError(int requestCode, Exception error) {
        mRestClient.hideProgDialog();
        mRestClient.showExcption("Error in Rating", error);
    }

    @Override
    public void networkNotAvailable() {
        mRestClient.hideProgDialog();
        mRestClient.netNotAvail();
    }

    private void shareReferralLink() {
        // Returns silently when no summary has loaded yet.
        if (referralSummary == null) return;
        ReferralSummary.SummaryData mData = referralSummary.getData();
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            StringBuilder stringBuilder = new StringBuilder();
            String refCode = "R-" + mData.getDriver();
            String name = mData.getFullName();
            // The shared text is two lines: a notice with the driver's full name, then the link
            // string formatted with the referral code.
            stringBuilder.append(getString(R.string.driver_share_referral_link_notice, name))
                    .append("\n")
                    .append(getString(R.string.share_referral_link, refCode));
            share.putExtra(Intent.EXTRA_SUBJECT, "MUVE");
            share.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
            // A chooser is used so the user picks which app receives the plain-text message.
            startActivity(Intent.createChooser(share, getString(R.string.share_method)));

        } catch (Exception e) {
        }
    }
}
