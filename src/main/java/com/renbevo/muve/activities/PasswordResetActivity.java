/*
 * Resets a password after checking an OTP that was sent to a mobile number. setData reads the
 * number, its country code and an OTP from the launch extras, shows the number in the prompt and
 * passes the OTP to Utils.showOtp. The done button, or the Done key on the confirm field,
 * validates the PIN and both password fields, then sends the verify request with the new password.
 * The resend link asks the server for a new code. Replies arrive through the ApiHitListener
 * callbacks: a verified reset closes the screen, and a resent code replaces the stored OTP.
 */
package com.renbevo.muve.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveNex.PinView;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.SendOtpResponseModal;
import com.renbevo.muve.modals.VerifyOtpResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class PasswordResetActivity extends Activity implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {


    RestClient restClient;
    TextView tv_verifymsg, tv_resendcode;
    EditText et_newpassword, et_cnfrmpassword;
    LinearLayout ll_donelay;
    ImageView iv_viewpassword;
    ImageView iv_confirempassword;
    String mobileNumber;
    String mobile_code;
    /**
     * The tint applied to an eye icon while its field shows plain text; a null filter marks the
     * hidden state.
     */
    PorterDuffColorFilter viewPasswordFilter;
    /**
     * Holds the OTP from the extras or from the latest resend; it is only displayed, because
     * verifyOtp sends what is typed in pin_view.
     */
    String otp;
    PinView pin_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_resetpassword);
        findViews();
        setData();
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        int color = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    private void restOtpData() {
        pin_view.setText("");
    }

    private void setData() {
        // Disabling long-press on both password fields keeps the text selection menu off them;
        // onClick sets this again after each visibility toggle.
        et_newpassword.setLongClickable(false);
        et_cnfrmpassword.setLongClickable(false);

        Bundle b = getIntent().getExtras();
        // Without extras, the number and code stay null and are passed as null to later requests.
        if (b != null) {
            mobileNumber = b.getString("mobileNumber");
            mobile_code = b.getString("mobile_code");
            otp = b.getString("otp");

            // The prompt is filled only for a valid number, but the OTP is passed to showOtp
            // whenever extras exist.
            if (Utils.checkValidString(mobileNumber)) {
                String str = getResources().getString(R.string.verify_msg);
                tv_verifymsg.setText(String.format(str, mobileNumber));
            }
            Utils.showOtp(this, otp);
        }


    }

    private void findViews() {
        restClient = new RestClient(this, this);
        // One filter instance is created here and shared by both eye icons.
        viewPasswordFilter = new PorterDuffColorFilter(getResources().getColor(R.color.show_password_color), PorterDuff.Mode.SRC_ATOP);
        tv_verifymsg = (TextView) findViewById(R.id.tv_verifymsg);
        tv_resendcode = (TextView) findViewById(R.id.tv_resendcode);

        tv_resendcode.setOnClickListener(this);

        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        et_cnfrmpassword = (EditText) findViewById(R.id.et_cnfrmpassword);
        // Only the confirm field listens for editor actions, so pressing Done on that keyboard
        // submits the form.
        et_cnfrmpassword.setOnEditorActionListener(this);

        ll_donelay = (LinearLayout) findViewById(R.id.ll_donelay);
        ll_donelay.setOnClickListener(this);

        iv_viewpassword = (ImageView) findViewById(R.id.iv_viewpassword);
        iv_viewpassword.setOnClickListener(this);

        iv_confirempassword = (ImageView) findViewById(R.id.iv_confirempassword);
        iv_confirempassword.setOnClickListener(this);

        pin_view = (PinView) findViewById(R.id.pin_view);
        pin_view.setAnimationEnable(true);
        pin_view.setItemCount(4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirempassword:
                // A null transformation means the field currently shows plain text, so this click
                // hides the text again and removes the tint; otherwise it reveals the text and
                // tints the icon.
                if (et_cnfrmpassword.getTransformationMethod() == null) {
                    et_cnfrmpassword.setTransformationMethod(new PasswordTransformationMethod());
                    et_cnfrmpassword.setLongClickable(false);
                    iv_confirempassword.setColorFilter(null);
                } else {
                    et_cnfrmpassword.setTransformationMethod(null);
                    et_cnfrmpassword.setLongClickable(false);
                    iv_confirempassword.setColorFilter(viewPasswordFilter);
                }
                break;
            case R.id.iv_viewpassword:
                // The same toggle, applied to the new-password field and its icon.
                if (et_newpassword.getTransformationMethod() == null) {
                    et_newpassword.setTransformationMethod(new PasswordTransformationMethod());
                    et_newpassword.setLongClickable(false);
                    iv_viewpassword.setColorFilter(null);
                } else {
                    et_newpassword.setTransformationMethod(null);
                    et_newpassword.setLongClickable(false);
                    iv_viewpassword.setColorFilter(viewPasswordFilter);
                }
                break;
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

    /**
     * The checks run in order and stop at the first failure, each showing its own dialog: empty
     * new password, empty confirmation, mismatch, then the Utils password rule. A mismatch also
     * clears both fields. The password is returned only when every check passes; otherwise the
     * result is the empty string.
     */
    private String getNewPassword() {
        String newPassword = et_newpassword.getText().toString();
        String confirmPassword = et_cnfrmpassword.getText().toString();

        boolean isvalid = false;
        if (!Utils.checkValidString(newPassword)) {
            restClient.showErrorDialog(getString(R.string.text_validation_new_password));
        } else if (!Utils.checkValidString(confirmPassword)) {
            restClient.showErrorDialog(getString(R.string.text_validation_confirm_password));
        } else if (!newPassword.equals(confirmPassword)) {
            et_cnfrmpassword.setText("");
            et_newpassword.setText("");
            restClient.showErrorDialog(getString(R.string.text_validation_invalid_confirm_password));
        } else if (!Utils.checkValidPassword(newPassword)) {
            restClient.showErrorDialog(getString(R.string.text_validation_invalid_password));
        } else {
            isvalid = true;
        }
        if (isvalid) {
            return newPassword;
        }

        return "";
    }

    private void verifyOtp() {
        String otp = getEnteredOtp();

        // The PIN is checked before the passwords, so an empty code reports only the OTP error.
        if (!Utils.checkValidString(otp)) {
            restClient.showErrorDialog(getString(R.string.text_validation_otp));
            return;
        }

        String newPassowrd = getNewPassword();
        // A failed validation has already shown its dialog; the request is sent only when
        // checkValidString accepts the returned password.
        if (Utils.checkValidString(newPassowrd)) {

            Utils.hideKeyboard(this);
            restClient.showProgDialog();
            // Verification type "F" and the new password are sent with the typed code; the
            // two-factor flag is always false on this screen.
            restClient.verifyOtp(otp, "F", mobile_code, mobileNumber, newPassowrd, false);
        }
    }

    private void resendOtp() {
        Utils.hideKeyboard(this);
        restClient.showProgDialog();
        // Uses the same "F" type as verification, with whatever number and code the extras
        // supplied.
        restClient.reSendOtp(mobile_code, mobileNumber, "F");
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        // Hides the progress dialog opened by verifyOtp or resendOtp before the reply is handled.
        restClient.hideProgDialog();
        // Anything that fails checkValidJSON is reported as a failure with status 200.
        String traceResponse = (String) response;
        if (Utils.checkValidJSON(traceResponse)) {


            Gson gson = new Gson();
            switch (requestCode) {

                // Request code 39 is handled as the verify reply: on error the PIN is cleared for
                // another attempt; on success the server message is toasted and the screen closes
                // without setting a result.
                case 39:
                    VerifyOtpResponseModal verifyOtpResponseModal = gson.fromJson(traceResponse,
                            VerifyOtpResponseModal.class);

                    if (verifyOtpResponseModal.isError() == true) {
                        restClient.showErrorDialog(verifyOtpResponseModal.getMessage());
                        restOtpData();
                    } else {
                        restClient.showToast(verifyOtpResponseModal.getMessage());
                        finish();
                    }

                    break;

                // Request code 38 is handled as the resend reply; a successful reply with null
                // data shows an error and keeps the old OTP and the typed PIN.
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

                        // Replacing the field keeps it in step with the code the server last
                        // returned; the PIN is then cleared so that code can be entered.
                        otp = data;

                        Utils.showOtp(PasswordResetActivity.this, otp);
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
        // Both request kinds are reported under the same title.
        restClient.showFailresponse("Error in send OTP", statusCode, response);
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
            restClient.showExcption("Error in send OTP", ex);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the confirm field is consumed. It goes through ll_donelay's
        // click, so the same checks as the button run. Other actions return false for default
        // handling.
        switch (v.getId()) {
            case R.id.et_cnfrmpassword:
                // 6 is EditorInfo.IME_ACTION_DONE
                if ((6 == actionId)) {
                    ll_donelay.performClick();
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }
}
