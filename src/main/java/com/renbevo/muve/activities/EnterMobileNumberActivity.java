/*
 * Collects a country code and a mobile number, validates them and asks the server for an OTP
 * through RestClient. The RestClient is built with this activity as its listener, so the reply
 * comes back through the ApiHitListener callbacks; each callback hides the progress dialog that
 * goTonext opened. A successful reply forwards the number, country code, OTP and the incoming
 * socialuser extra to VerifyMobileNumberActivity. Pressing Done on the keyboard follows the same
 * path as tapping the next layout.
 */
package com.renbevo.muve.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class EnterMobileNumberActivity extends Activity implements View.OnClickListener, ApiHitListener ,TextView.OnEditorActionListener{


    RelativeLayout rl_country_change_lay;
    LinearLayout ll_nextlay;
    RestClient restClient;
    TextView tv_country_code;
    EditText et_mobilenumber;
    /**
     * Raw value of the "socialuser" extra; it is never parsed here, only passed on unchanged to
     * the verification screen.
     */
    String socialuser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_entermobilenumber);
        // findViews must run after setContentView, because findViewById only resolves views once
        // the layout is inflated.
        findViews();
        setData();

    }
    /**
     * Clears the system UI visibility flags on API 14 and later, and tints the status bar with the
     * brand colour on API 21 and later.
     */
    private void setupStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);

        }
        int color = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
    private void setData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // With no extras, socialuser stays null, and null is what goes into the next screen's
            // bundle.
            socialuser = bundle.getString("socialuser");
        }
    }
    private void findViews(){
        // The activity is both the context and the listener, so sendOtp results arrive in
        // onSuccessResponse, onFailResponse, onRestError or networkNotAvailable.
        restClient = new RestClient(this,this);
        rl_country_change_lay = (RelativeLayout) findViewById(R.id.rl_country_change_lay);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        et_mobilenumber = (EditText) findViewById(R.id.et_mobilenumber);
        et_mobilenumber.setOnEditorActionListener(this);
        // setFilters replaces any filters from the layout, so the 10-character cap is the only
        // input filter on this field.
        et_mobilenumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        ll_nextlay = (LinearLayout) findViewById(R.id.ll_nextlay);
        ll_nextlay.setOnClickListener(this);
    }

    private void goTonext() {
        String country_code = tv_country_code.getText().toString().trim();
        String mobilenumber = et_mobilenumber.getText().toString().trim();
        // The number is normalised before validation, so the checks see the formatted value and
        // not the raw typed text.
        mobilenumber = Utils.getFormatedNumber(mobilenumber);
        if (checkValidNumber(country_code,mobilenumber)){
            mobilenumber = Utils.getFormatedNumber(mobilenumber);
            Utils.hideKeyboard(EnterMobileNumberActivity.this);
            // The progress dialog opens before the request, and every listener callback closes it
            // first.
            restClient.showProgDialog();
            restClient.sendOtp(mobilenumber,country_code);
        }
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one error dialog
     * at a time. For example, an empty country code reports the country-code message even when the
     * number is also empty.
     */
    private boolean checkValidNumber(String countryCode ,String mobileNumber){
        if (! Utils.checkValidString(countryCode)){
            String errormsg = getString(R.string.text_validation_country_code);
            restClient.showErrorDialog(errormsg);
            return false;
        }
        if (! Utils.checkValidString(mobileNumber)){
            String errormsg = getString(R.string.text_validation_mobilenumber);
            restClient.showErrorDialog(errormsg);
            return false;
        }
        // Now check mobileNumber is numbers

        if (! Utils.isPhoneNumber(mobileNumber)){
            String errormsg = getString(R.string.text_validation_invalid_mobilenumber);
            restClient.showErrorDialog(errormsg);
            return false;
        }
        // Both format checks show the same invalid-number message, so the user cannot tell which
        // one failed.
        if (!Utils.checkValidPhoneNumber(mobileNumber)) {
            String errormsg = getString(R.string.text_validation_invalid_mobilenumber);
            restClient.showErrorDialog(errormsg);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_nextlay :
                goTonext();
                break;
        }
    }

    @Override
    public void onSuccessResponse(int reqstcode, Object JSONRESP) {
        restClient.hideProgDialog();
        String  jsonResp = (String) JSONRESP;
        if (Utils.checkValidJSON(jsonResp)){
            if (reqstcode == 37){
                SendOtpResponseModal sendOtpResponseModal = new Gson().fromJson(jsonResp, SendOtpResponseModal.class);
                // A server error flag shows the server's message, and a missing OTP shows a retry
                // message. Only when both checks pass does the screen advance.
                if(sendOtpResponseModal.isError()){
                    restClient.showErrorDialog(sendOtpResponseModal.getMessage());
                    return;
                }
                String otp = sendOtpResponseModal.getOtp();
                if(otp == null){
                    restClient.showErrorDialog("OTP not received. Please try again.");
                    return;
                }
                Toast.makeText(this,"Please wait until OTP is received.",Toast.LENGTH_LONG).show();
                goToVerifyMobileNumber(otp);
            }
        }else {
            restClient.showFailresponse("Error",200, JSONRESP);
        }
    }

    @Override
    public void onFailResponse(int reqstcode, int reposcode, Object failresp) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in send OTP",reposcode,failresp);
    }

    @Override
    public void onRestError(int reqstcode, Exception exceptn) {
        restClient.hideProgDialog();
        // Unknown-host and closed-connection errors show the internet message, and any other
        // exception goes to showExcption.
        if (exceptn instanceof UnknownHostException || exceptn instanceof ConnectionClosedException){
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        }else {
            restClient.showExcption("Error in send OTP",exceptn);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * The code and number are read again from the views when the reply arrives, so an edit made
     * while the request was in flight changes what is forwarded.
     */
    void goToVerifyMobileNumber(String otp ){

        String country_code = tv_country_code.getText().toString().trim();
        String mobilenumber = et_mobilenumber.getText().toString().trim();
        mobilenumber = Utils.getFormatedNumber(mobilenumber);
        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber",mobilenumber);
        bundle.putString("mobile_code",country_code);
        bundle.putString("otp",otp);
        bundle.putString("socialuser",socialuser);
        Intent intent = new Intent(EnterMobileNumberActivity.this, VerifyMobileNumberActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()){
            case R.id.et_mobilenumber :
                if( actionId == EditorInfo.IME_ACTION_DONE)
                {
                    ll_nextlay.performClick();
                    return true;
                }
                break;
        }
        return false;

    }
}
