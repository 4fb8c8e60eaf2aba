/*
 * Collects a country code and mobile number, validates them, and asks the server through
 * RestClient to start a password reset. The send button and the keyboard's Done action both lead
 * to goTonext, which validates the input, formats the number and sends the request. The reply
 * comes back to onSuccessResponse, which on success reads the OTP and passes number, code and OTP
 * in a Bundle to PasswordResetActivity. Network and server failures hide the progress dialog and
 * show an error through the same client.
 */
package com.renbevo.muve.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.PasswordResetActivity;
import com.renbevo.muve.modals.SendOtpResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

/**
 * The dialog is its own click listener, editor-action listener and REST listener.
 */
public class ForgotPasswordDialog extends Dialog implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {
    Context context;
    ForgotPasswordDialog dia;
    RelativeLayout rl_country_change_lay;
    ImageView iv_country_flag;
    TextView tv_country_code;
    EditText et_mobilenumber;
    CustomTextview tv_send;
    RestClient restClient;
    MyApplication myapp;

    /**
     * Only sets up the client and the app object; the views exist only after onCreate, which runs
     * on the first show().
     */
    public ForgotPasswordDialog(Context context) {
        super(context);
        this.context = context;
        this.dia = this;

        myapp = (MyApplication) context.getApplicationContext();
        restClient = new RestClient(context, ForgotPasswordDialog.this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.dialog_forgot_password, null);
        this.setContentView(contentView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.Error_dialog_style;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.setTitle(null);
        this.setCancelable(true);
        // Both the back key and a touch outside the dialog cancel it.
        this.setCanceledOnTouchOutside(true);
        this.setOnCancelListener(null);


        rl_country_change_lay = (RelativeLayout) contentView.findViewById(R.id.rl_country_change_lay);
        iv_country_flag = (ImageView) contentView.findViewById(R.id.iv_country_flag);
        tv_country_code = (TextView) contentView.findViewById(R.id.tv_country_code);
        et_mobilenumber = (EditText) contentView.findViewById(R.id.et_mobilenumber);
        // Caps typed input at 10 characters; the later checks decide whether the digits form a
        // valid number.
        et_mobilenumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // Done on this field triggers the send button; see onEditorAction.
        et_mobilenumber.setOnEditorActionListener(this);
        tv_send = (CustomTextview) contentView.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                goTonext();
                break;
        }
    }

    /**
     * Reads the fields fresh on each tap, and sends nothing unless every check passes.
     */
    private void goTonext() {
        String strCountryCode = tv_country_code.getText().toString().trim();
        String strMobileNumber = et_mobilenumber.getText().toString().trim();
        if (checkValidNumber(strCountryCode, strMobileNumber)) {

            // The number is formatted only after validation, so the checks run on the raw trimmed
            // text.
            strMobileNumber = Utils.getFormatedNumber(strMobileNumber);

            // The cast requires the dialog to have been built with an Activity context.
            Utils.hideKeyboard(((Activity) context), tv_send);

            restClient.showProgDialog();


            restClient.sendForgotPassword(strCountryCode, strMobileNumber);


        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a single error dialog. The
     * order is: missing country code, missing number, then two phone-format checks that share one
     * message. A true result means the request may be sent.
     */
    private boolean checkValidNumber(String strCountryCode, String strMobileNumber) {
        if (!Utils.checkValidString(strCountryCode)) {
            restClient.showErrorDialog(context.getString(R.string.text_validation_country_code));
            return false;
        } else if (!Utils.checkValidString(strMobileNumber)) {
            restClient.showErrorDialog(context.getString(R.string.text_validation_mobilenumber));
            return false;
        } else if (!Utils.isPhoneNumber(strMobileNumber)) {
            restClient.showErrorDialog(context.getString(R.string.text_validation_invalid_mobilenumber));
            return false;
        } else if (!Utils.checkValidPhoneNumber(strMobileNumber)) {
            restClient.showErrorDialog(context.getString(R.string.text_validation_invalid_mobilenumber));
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onSuccessResponse(int requestCode, Object response) {

        // The progress dialog is hidden for every reply. Only request code 43 is acted on, so
        // valid JSON with any other code is ignored.
        restClient.hideProgDialog();

        String res = (String) response;
        boolean isvalid = Utils.checkValidJSON(res);

        if (isvalid) {

            if(requestCode==43)
            {
                Gson gson = new Gson();
                // The reply is read as a SendOtpResponseModal; if its error flag is set, its
                // message is shown and the flow stops.
                SendOtpResponseModal responseModal = gson.fromJson(res, SendOtpResponseModal.class);

                if (responseModal.isError()) {
                    restClient.showErrorDialog(responseModal.getMessage());
                } else {
                    restClient.showToast(responseModal.getMessage());

                    String strOTP=responseModal.getOTP();

                    // Without an OTP there is nothing to pass on, so the reset screen is not
                    // opened.
                    if(strOTP==null)
                    {
                        restClient.showErrorDialog("dataBean modal not parsed");
                        return;
                    }

                    goToResetPassword(strOTP);


                }

            }

        } else {
            restClient.showFailresponse("Error", 200, response);
        }
    }

    /**
     * Dismisses the dialog first, then rereads the views. The number gets the same formatting
     * goTonext applied before sending.
     */
    private void goToResetPassword(String strOTP) {

        dismiss();

        String strCountryCode = tv_country_code.getText().toString().trim();
        String strMobileNumber = et_mobilenumber.getText().toString().trim();

        strMobileNumber = Utils.getFormatedNumber(strMobileNumber);


        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", strMobileNumber);
        bundle.putString("mobile_code", strCountryCode);
        bundle.putString("otp", strOTP);

        Intent resetPasswordIntent = new Intent(context, PasswordResetActivity.class);
        resetPasswordIntent.putExtras(bundle);
        context.startActivity(resetPasswordIntent);

    }


    /**
     * Same pattern as the other callbacks: hide the progress dialog, then show the failure with
     * its token-error code.
     */
    @Override
    public void onFailResponse(int requestCode, int access_token_error, Object responseString) {

        restClient.hideProgDialog();
        restClient.showFailresponse("Error in Forgotpassword", access_token_error, responseString);
    }

    @Override
    public void onRestError(int access_token_error, Exception error) {

        restClient.hideProgDialog();

        // An unknown host or a closed connection shows the internet message; any other exception
        // goes to showExcption.
        if (error instanceof UnknownHostException || error instanceof ConnectionClosedException) {
            String message = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(message);
        } else {
            restClient.showExcption("Error in Forgotpassword", error);
        }
    }

    @Override
    public void networkNotAvailable() {

        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Only Done on the mobile field is consumed, and it is forwarded as a click on send, so both
     * paths share goTonext. Other actions return false so that default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (textView.getId() == R.id.et_mobilenumber) {
            if (EditorInfo.IME_ACTION_DONE == i) {
                tv_send.performClick();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Plain holder of a reply's code, error flag and message, with package-private fields exposed
     * through getters and setters.
     */
    public static class Responsemodel {
        int code;
        boolean error;
        String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public boolean isError() {
            return error;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

}
