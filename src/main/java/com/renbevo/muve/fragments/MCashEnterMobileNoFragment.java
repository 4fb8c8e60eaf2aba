/*
 * Collects a mobile number for a payment flow, filling it in from prefs. On Proceed it validates
 * the number, requests an iframe URL from the server and opens it in an iFrameFragment. mActivity
 * is set in onAttach and must exist before onCreateView builds the RestClient with this fragment
 * as its listener. The number typed at Proceed is held in a field until the success response, and
 * only then is it saved back to prefs, so a failed attempt does not replace the stored number. The
 * failure callbacks only hide the progress dialog.
 */
package com.renbevo.muve.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torveNex.CustomEditText;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.mcash.iFrameFragment;
import com.renbevo.muve.modals.MCashResponse;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

public class MCashEnterMobileNoFragment extends Fragment implements View.OnClickListener, ApiHitListener {

    private MainActivity mActivity;
    private RestClient mRestClient;
    private CustomEditText mEdtMCashMobileNo;
    private String mIFrameUrl;
    /**
     * Set in checkMobileNoValidity and read in onSuccessResponse, which saves it only after the
     * server reports success.
     */
    private String mMcashMobileNo;

    private static final String BASE_URL = "mcash/payForServices";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcash_enter_mobile_no, container, false);
        mEdtMCashMobileNo = view.findViewById(R.id.edtMCashMobileNo);
        View cancel = view.findViewById(R.id.txtBtnMCashEnterMobileNoCancel);
        cancel.setOnClickListener(this);
        View proceed = view.findViewById(R.id.txtBtnMCashEnterMobileNoProceed);
        proceed.setOnClickListener(this);
        // A null listener still makes the inner dialog view clickable, so taps on it are consumed
        // instead of reaching the root, whose click closes this screen.
        view.findViewById(R.id.mCashEnterMobileDialog).setOnClickListener(null);
        view.findViewById(R.id.mCashEnterMobileRoot).setOnClickListener(this);
        mRestClient = new RestClient(mActivity, this);
        setMobileNo();
        return view;
    }

    private void setMobileNo() {
        String mobileNo = AppPrefs.getStringKeyvaluePrefs(mActivity, "mcash_mobile_no");
        // A null pref leaves the field empty; any stored value, even an empty string, is written
        // into the field.
        if (mobileNo != null)
            mEdtMCashMobileNo.setText(mobileNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBtnMCashEnterMobileNoCancel:
            // Cancel and taps on the backdrop outside the dialog both pop this fragment.
            case R.id.mCashEnterMobileRoot:
                mActivity.onBackPressed();
                break;
            case R.id.txtBtnMCashEnterMobileNoProceed:
                checkMobileNoValidity();
                break;
        }

    }

    private void checkMobileNoValidity() {
        mMcashMobileNo = mEdtMCashMobileNo.getText().toString().trim();
        if (Utils.validateMobileNo(mMcashMobileNo)) {
            Utils.hideKeyboard(mActivity);
            generateUrl();
        } else {
            // An invalid entry is cleared before the toast, so the user starts again from an empty
            // field.
            mEdtMCashMobileNo.setText("");
            Toast.makeText(mActivity, "Please enter a valid mobile number.", Toast.LENGTH_SHORT).show();
        }
    }

    private void generateUrl() {
        String uuId = "";
        String siteUrl = "";
        String myReference = "";
        String myUserId = "";
        String password = "";
        String appId = "";
        String apiPassword = "";

        // The URL is the web_url string, the base path and seven segments, each after a slash in
        // fixed order; the RestClient request below sends it and replies through this fragment's
        // callbacks.
        String url = mActivity.getString(R.string.web_url) + BASE_URL + "/" + uuId + "/" + siteUrl + "/" + myReference + "/" + myUserId + "/" + password + "/" + appId + "/" + apiPassword;
        mRestClient.getIFrameUrlFromMobitel(url);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object responseBody) {
        mRestClient.hideProgDialog();
        String response = (String) responseBody;
        // Responses that fail checkValidString, carry a request code other than 79, or fail
        // checkValidJSON are ignored apart from hiding the progress dialog.
        if (Utils.checkValidString(response)) {
            if (requestCode != 79)
                return;
            if (Utils.checkValidJSON(response)) {
                Gson gson = new Gson();
                MCashResponse mCashResponse;
                try {
                    mCashResponse = gson.fromJson(response, MCashResponse.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    mCashResponse = null;
                }
                // Both a Gson syntax error and a null parse result land here, show an error and
                // leave the screen.
                if (mCashResponse == null) {
                    mRestClient.showErrorDialog("Error getting transaction details.");
                    mActivity.onBackPressed();
                    return;
                }
                // Only status 1000 continues to the iframe; every other code goes through
                // displayErrorMsg, which also leaves the screen.
                if (mCashResponse.getStatusCode() != 1000) {
                    displayErrorMsg(mCashResponse.getStatusCode());
                    return;
                }
                loadIFrame(mCashResponse.getUrl());
                AppPrefs.setStringKeyvaluePrefs(mActivity, "mcash_mobile_no", mMcashMobileNo);
            }
        }
    }

    private void displayErrorMsg(int statusCode) {
        // Codes 1011 and 1020 get their own dialogs; any other code shows no message, but the
        // screen is still popped.
        switch (statusCode) {
            case 1011:
                mRestClient.showErrorDialog("Invalid mobile no.");
                break;
            case 1020:
                mRestClient.showErrorDialog("Invalid something .......");
                break;
        }
        mActivity.onBackPressed();
    }

    private void loadIFrame(String url) {
        iFrameFragment frag = iFrameFragment.newInstance(url);
        mActivity.addFragment(frag, true, false, 0);
    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object responseBody) {
        mRestClient.hideProgDialog();
    }

    @Override
    public void onRestError(int requestCode, Exception ex) {
        mRestClient.hideProgDialog();
    }

    @Override
    public void networkNotAvailable() {
        mRestClient.hideProgDialog();
    }

}
