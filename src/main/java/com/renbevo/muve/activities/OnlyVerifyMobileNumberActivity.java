/*
 * Confirms a rider's mobile number by OTP and then hands the rider data back to the calling
 * screen. onCreate sets up the status bar and binds the views. It then reads the launch extras,
 * parses the JSON user detail into userDetail and shows the phone number in the prompt. The done
 * button sends a verify request and the resend link sends a resend request, both through
 * RestClient. Replies come back through the ApiHitListener callbacks, keyed by request code. A
 * successful verification returns the user detail, referral data and social flag to the caller
 * with RESULT_OK; while userDetail is null, both requests are skipped.
 */
package com.renbevo.muve.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveNex.PinView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.SendOtpResponseModal;
import com.renbevo.muve.modals.VerifyOtpResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class OnlyVerifyMobileNumberActivity extends Activity implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {


    public static final int ONLY_VERIFY_MOBILE_REQUEST = 155;

    RestClient restClient;
    TextView tv_verifymsg, tv_resendcode;
    LinearLayout ll_donelay;

    /**
     * Sent with every verify and resend request; stays "V" unless the launch extras carry a
     * non-empty verificationType.
     */
    private String verificationType = "V";
    /**
     * Null until setData parses the extras; verifyOtp, resendOtp and returnResult all return early
     * while it is null, so the screen does nothing if the extras were missing or malformed.
     */
    Ridermodal.UserDetail userDetail;

    public static final int ONLY_VERIFY_OTP = 156;
    PinView pin_view;

    /**
     * Neither the referral string nor the social flag is used on this screen; both are only
     * carried from the launch extras into the result intent.
     */
    String referralData;
    boolean fromSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // The layout must be set before findViews looks up its views, and findViews must run
        // before setData, because setData writes into tv_verifymsg.
        setContentView(R.layout.activity_onlyverifymobilenumber);
        findViews();
        setData();
    }

    private void setupStatusBar() {
        // Clearing all system UI visibility flags gives the status bar its default look; on
        // Lollipop and later it is also tinted with the brand colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        int color = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    private void restOtpData() {
        // Clears the PIN entry so the user types a fresh code after a rejected code or a resend.
        pin_view.setText("");
    }

    private void setData() {
        Bundle b = getIntent().getExtras();
        if (b == null)
            return;
        String userDetailModal = b.getString("userDetail");
        // Either string may be absent; a null or empty verificationType keeps the default.
        String vrtype = b.getString("verificationType");

        if (vrtype != null && !vrtype.equals(""))
            verificationType = vrtype;

        referralData = b.getString("referralmodal");
        fromSocial = b.getBoolean("fromSocial");


        // Without a usable user detail, the prompt keeps its layout text and userDetail stays
        // null.
        if (!Utils.checkValidString(userDetailModal))
            return;
        try {

            // If parsing throws, userDetail is never assigned, so the catch below leaves the
            // screen in the same inert state as missing data.
            userDetail = new Gson().fromJson(userDetailModal, Ridermodal.UserDetail.class);

            String country_mobile_code = "";

            if (Utils.checkValidString(userDetail.getCountry_mobile_code()))
                country_mobile_code = userDetail.getCountry_mobile_code();

            String str = getResources().getString(R.string.verify_msg);
            // Show the number in local format instead of with the +94 prefix
            String mobileNumber = "";
            // Every "+94" in the string becomes "0", so "+94771234567" displays as "0771234567";
            // only the displayed text changes, and requests still send getPhone() unchanged.
            if (userDetail.getPhone().contains("+94"))
                mobileNumber = userDetail.getPhone().replace("+94", "0");
            else
                mobileNumber = userDetail.getPhone();


            // verify_msg is a format string whose placeholder receives the display number.
            tv_verifymsg.setText(String.format(str, mobileNumber));
        } catch (JsonSyntaxException je) {
            tv_verifymsg.setText("");
            return;
        }

    }

    private void findViews() {
        restClient = new RestClient(this, this);
        tv_verifymsg = (TextView) findViewById(R.id.tv_verifymsg);
        tv_resendcode = (TextView) findViewById(R.id.tv_resendcode);

        tv_resendcode.setOnClickListener(this);

        ll_donelay = (LinearLayout) findViewById(R.id.ll_donelay);
        ll_donelay.setOnClickListener(this);


        pin_view = (PinView) findViewById(R.id.pin_view);
        pin_view.setAnimationEnable(true);
        // The PIN entry shows four code cells.
        pin_view.setItemCount(4);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_donelay:
                verifyOtp();
                break;
            case R.id.tv_resendcode:
                resendOtp();
                break;
            default:
                break;
        }
    }

    private String getEnteredOtp() {
        String otp = pin_view.getText().toString();
        return otp;
    }

    private void verifyOtp() {

        if (userDetail == null)
            return;

        String otp = getEnteredOtp();

        // An empty PIN shows a validation dialog without calling the server; otherwise the
        // keyboard is hidden and a progress dialog stays up until one of the listener callbacks
        // hides it.
        if (!Utils.checkValidString(otp)) {
            restClient.showErrorDialog(getString(R.string.text_validation_otp));
        } else {
            Utils.hideKeyboard(this);
            restClient.showProgDialog();
            // The empty string fills the new-password argument, which this flow does not set; the
            // two-factor flag comes from the parsed user detail.
            restClient.verifyOtp(otp, verificationType, userDetail.getCountry_mobile_code(),
                    userDetail.getPhone(), "", userDetail.getDo_twofactor());
        }
    }

    private void resendOtp() {
        if (userDetail == null)
            return;
        Utils.hideKeyboard(this);
        restClient.showProgDialog();
        restClient.reSendOtp(userDetail.getCountry_mobile_code(), userDetail.getPhone(), verificationType);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        // Each callback hides the progress dialog first, because each request opened one.
        restClient.hideProgDialog();
        // The reply is expected as a raw JSON string; anything that fails checkValidJSON is
        // reported as a failure with status 200.
        String traceResponse = (String) response;
        if (Utils.checkValidJSON(traceResponse)) {


            Gson gson = new Gson();
            switch (requestCode) {

                // Request code 39 is handled as the verify reply: on error the server message is
                // shown and the PIN is cleared for another try; on success the message is toasted
                // and the result is returned.
                case 39:
                    VerifyOtpResponseModal verifyOtpResponseModal = gson.fromJson(traceResponse,
                            VerifyOtpResponseModal.class);

                    if (verifyOtpResponseModal.isError() == true) {
                        restClient.showErrorDialog(verifyOtpResponseModal.getMessage());
                        restOtpData();
                    } else {
                        restClient.showToast(verifyOtpResponseModal.getMessage());
                        returnResult();
                    }

                    break;

                // Request code 38 is handled as the resend reply; a successful reply with null
                // data shows an error and leaves the PIN as typed.
                case 38:
                    SendOtpResponseModal sendOtpResponseModal = gson.fromJson(traceResponse,
                            SendOtpResponseModal.class);


                    if (sendOtpResponseModal.isError() == true) {
                        restClient.showErrorDialog(sendOtpResponseModal.getMessage());
                    } else {
                        restClient.showToast(sendOtpResponseModal.getMessage());

                        String data = sendOtpResponseModal.getData();
                        if (data == null) {
                            restClient.showErrorDialog("dataBean modal not parsed");
                            return;
                        }

                        Utils.showOtp(OnlyVerifyMobileNumberActivity.this, data);
                        restOtpData();
                    }

                    break;

                default:
                    break;

            }
        } else {
            restClient.showFailresponse("Error", 200, response);

        }
    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", statusCode, response);
    }

    @Override
    public void onRestError(int requestCode, Exception ex) {
        restClient.hideProgDialog();
        // Unknown-host and closed-connection errors get the no-internet message; any other
        // exception is shown with its details.
        if (ex instanceof UnknownHostException || ex instanceof ConnectionClosedException) {
            String st = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(st);
        } else {
            restClient.showExcption("Error", ex);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

    /**
     * Re-serialises userDetail to JSON and returns it under the same extra names that setData
     * read; a null referral string goes back as an empty string. finish() follows setResult, so
     * the caller receives RESULT_OK with these extras.
     */
    public void returnResult() {

        if (userDetail == null)
            return;

        String userDetailStr = new Gson().toJson(userDetail);

        if (referralData == null)
            referralData = "";

        Bundle b = new Bundle();
        b.putString("userDetail", userDetailStr);
        b.putString("referralmodal", referralData);
        b.putBoolean("fromSocial", fromSocial);

        Intent i = new Intent();
        i.putExtras(b);
        setResult(RESULT_OK, i);
        finish();
    }
}
