package com.renbevo.muve.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.SendOtpResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

/**
 * The number screen of EnterMobileNumberActivity, opened from VerifyMobileNumberActivity for a
 * result: the new number gets an OTP, then the number, code, OTP and social user go back as
 * extras ("mobileNumber", "mobile_code", "otp", "socialuser").
 */
public class ChangeMobileNumberActivity extends Activity implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {

    LinearLayout ll_nextlay;
    RestClient restClient;
    TextView tv_country_code;
    EditText et_mobilenumber;
    String socialuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entermobilenumber);
        findViews();
        setData();
    }

    private void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            socialuser = bundle.getString("socialuser");
            // The current number and code are the starting values.
            String mobile_code = bundle.getString("mobile_code");
            if (Utils.checkValidString(mobile_code)) {
                tv_country_code.setText(mobile_code);
            }
            String mobileNumber = bundle.getString("mobileNumber");
            if (Utils.checkValidString(mobileNumber)) {
                et_mobilenumber.setText(mobileNumber);
            }
        }
    }

    private void findViews() {
        restClient = new RestClient(this, this);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        et_mobilenumber = (EditText) findViewById(R.id.et_mobilenumber);
        et_mobilenumber.setOnEditorActionListener(this);
        et_mobilenumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        ll_nextlay = (LinearLayout) findViewById(R.id.ll_nextlay);
        ll_nextlay.setOnClickListener(this);
    }

    private String getMobileNumber() {
        return Utils.getFormatedNumber(et_mobilenumber.getText().toString().trim());
    }

    private void goTonext() {
        String country_code = tv_country_code.getText().toString().trim();
        String mobilenumber = getMobileNumber();
        if (checkValidNumber(country_code, mobilenumber)) {
            Utils.hideKeyboard(this);
            restClient.showProgDialog();
            restClient.sendOtp(mobilenumber, country_code);
        }
    }

    private boolean checkValidNumber(String countryCode, String mobileNumber) {
        if (!Utils.checkValidString(countryCode)) {
            restClient.showErrorDialog(getString(R.string.text_validation_country_code));
            return false;
        }
        if (!Utils.checkValidString(mobileNumber)) {
            restClient.showErrorDialog(getString(R.string.text_validation_mobilenumber));
            return false;
        }
        if (!Utils.isPhoneNumber(mobileNumber) || !Utils.checkValidPhoneNumber(mobileNumber)) {
            restClient.showErrorDialog(getString(R.string.text_validation_invalid_mobilenumber));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nextlay) {
            goTonext();
        }
    }

    @Override
    public void onSuccessResponse(int reqstcode, Object JSONRESP) {
        restClient.hideProgDialog();
        String jsonResp = (String) JSONRESP;
        if (Utils.checkValidJSON(jsonResp)) {
            if (reqstcode == 37) {
                SendOtpResponseModal sendOtpResponseModal = new Gson().fromJson(jsonResp, SendOtpResponseModal.class);
                if (sendOtpResponseModal.isError()) {
                    restClient.showErrorDialog(sendOtpResponseModal.getMessage());
                    return;
                }
                String otp = sendOtpResponseModal.getOtp();
                if (otp == null) {
                    restClient.showErrorDialog("OTP not received. Please try again.");
                    return;
                }
                Toast.makeText(this, "Please wait until OTP is received.", Toast.LENGTH_LONG).show();
                returnNewNumber(otp);
            }
        } else {
            restClient.showFailresponse("Error", 200, JSONRESP);
        }
    }

    private void returnNewNumber(String otp) {
        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", getMobileNumber());
        bundle.putString("mobile_code", tv_country_code.getText().toString().trim());
        bundle.putString("otp", otp);
        bundle.putString("socialuser", socialuser);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    public void onFailResponse(int reqstcode, int reposcode, Object failresp) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in send OTP", reposcode, failresp);
    }

    @Override
    public void onRestError(int reqstcode, Exception exceptn) {
        restClient.hideProgDialog();
        if (exceptn instanceof UnknownHostException || exceptn instanceof ConnectionClosedException) {
            restClient.showErrorDialog(getResources().getString(R.string.internetmsg));
        } else {
            restClient.showExcption("Error in send OTP", exceptn);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.et_mobilenumber && actionId == EditorInfo.IME_ACTION_DONE) {
            ll_nextlay.performClick();
            return true;
        }
        return false;
    }
}
