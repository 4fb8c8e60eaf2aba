/*
 * Checks a one-time code sent to the phone number passed in the launch extras, then either
 * registers a social-login user directly or hands the number on to the registration screen. The
 * Done button sends a verify request answered under request code 39. The resend link asks for a
 * new code answered under 38. The change-number link opens another screen whose result reloads the
 * number and clears the pin. A successful verification with a parsed social user sends a
 * registration request answered under 40, which stores the returned user, referral data and auth
 * data and opens the main screen.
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.SendOtpResponseModal;
import com.renbevo.muve.modals.VerifyOtpResponseModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.FabricEventHelper;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.security.SecureRandom;

public class VerifyMobileNumberActivity extends Activity implements View.OnClickListener,ApiHitListener, TextView.OnEditorActionListener {
    /**
     * onActivityResult reloads data only for this request code and only when the result is not
     * RESULT_CANCELED.
     */
    public static final int CHANGE_NUMBER_REQUEST = 112;
    RestClient restClient;
    TextView tv_verifymsg, tv_resendcode, tv_changenumber;
    PinView pin_view;
    LinearLayout ll_donelay;
    /**
     * socialuser is the raw JSON from the extras, passed on unchanged to the change-number and
     * registration screens; socialUser is its parsed form, and goTonext uses it to decide whether
     * registration happens here.
     */
    String mobileNumber,socialuser, mobile_code, otp;
    Ridermodal.UserDetail socialUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_verifymobilenumber);
        findViews();

        setData(getIntent());

    }
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(0);
        }
        final int newStatusBarColor = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(newStatusBarColor);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reads the Firebase token on every resume and stores it, because callRegister later sends
        // the stored device token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utils.printLog("Refreshed token: " + refreshedToken);
        AppPrefs.saveDeviceToken(this, refreshedToken);
    }

    /**
     * Called with the launch intent and again with a change-number result, so each call overwrites
     * number, code, otp and raw social JSON from that bundle; a missing key sets the field to
     * null, while a failed parse leaves socialUser at its previous value.
     */
    private void setData(Intent intent) {


        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mobileNumber = bundle.getString("mobileNumber");
            mobile_code = bundle.getString("mobile_code");
            otp = bundle.getString("otp");
            socialuser = bundle.getString("socialuser");
            if (Utils.checkValidString(socialuser)) {
                try {
                    socialUser = new Gson().fromJson(socialuser, Ridermodal.UserDetail.class);
                } catch (JsonSyntaxException e) {

                }
            }
            // The message is updated only when both number and country code are present; otherwise
            // the previous text remains.
            if (Utils.checkValidString(mobileNumber) && Utils.checkValidString(mobile_code)) {
                String msg = getResources().getString(R.string.verify_msg);
                tv_verifymsg.setText(String.format(msg, mobileNumber));
            }

                Utils.showOtp(this, otp);
        }

    }

    private void restOtpData() {
        pin_view.setText("");
    }


    private void findViews() {
        restClient = new RestClient(this, this);
        tv_verifymsg = findViewById(R.id.tv_verifymsg);
        tv_resendcode = findViewById(R.id.tv_resendcode);
        tv_resendcode.setOnClickListener(this);
        tv_changenumber = findViewById(R.id.tv_changenumber);
        tv_changenumber.setOnClickListener(this);
        ll_donelay = findViewById(R.id.ll_donelay);
        ll_donelay.setOnClickListener(this);
        pin_view = findViewById(R.id.pin_view);
        pin_view.setAnimationEnable(true);// start animation when adding text
        pin_view.setItemCount(4);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_donelay:
                verifyOtp();
                break;

            case R.id.tv_resendcode:
                resendOtp();
                break;
            case R.id.tv_changenumber:
                goToChangeNumber();
                break;

        }
    }

    private String getEnteredOtp() {
        return pin_view.getText().toString();
    }

    private void verifyOtp() {
        String otp = getEnteredOtp();
        if (Utils.checkValidString(otp)) {
            Utils.hideKeyboard(this);
            restClient.showProgDialog("Verifying...");
            // The "V" argument is also sent by resendOtp; the reply reaches onSuccessResponse as
            // request code 39 and is parsed as a verify response.
            restClient.verifyOtp(otp, "V", mobile_code, mobileNumber,"",false);
        } else {
            restClient.showErrorDialog(getString(R.string.text_validation_otp));
        }
    }

    /**
     * Requires socialUser to be non-null, which goTonext checks; email and names are trimmed, a
     * fresh random password is generated, and the referral code stored by the splash screen's
     * deep-link handling is attached.
     */
    private void callRegister() {
        Ridermodal.UserDetail user = new Ridermodal.UserDetail();
        user.setEmail(socialUser.getEmail().trim());
        user.setPassword(generatePassword());
        user.setFirstname(socialUser.getFirstname().trim());
        user.setLastname(socialUser.getLastname().trim());
        user.setPhone(mobileNumber);
        user.setCountry_mobile_code(mobile_code);
        user.setLoginfrom(socialUser.getLoginfrom());
        user.setImage(socialUser.getImage());
        user.setReferal_code(AppPrefs.getStringKeyvaluePrefs(this,"REFERRAL_CODE"));

        Utils.hideKeyboard(this);

        user.setDevice_id(AppPrefs.getDeviceId(this));
        user.setDevice_token(AppPrefs.getDeviceToken(this));
        // kept on the view so the device data can be restored onto the registered user
        ll_donelay.setTag(user);
        restClient.showProgDialog("Wait...");
        restClient.finalRegister(user);
    }


    /**
     * Builds an eight-character password: one digit, one upper-case and one lower-case letter in
     * that order, then five characters drawn from all 62; for example "4Qm" followed by "x7BpZ"
     * gives "4Qmx7BpZ". SecureRandom supplies each index.
     */
    private String generatePassword() {
        final String digits = "0123456789";
        final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String lower = "abcdefghijklmnopqrstuvwxyz";
        final String all = digits + upper + lower;
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(8);
        sb.append(digits.charAt(random.nextInt(digits.length())));
        sb.append(upper.charAt(random.nextInt(upper.length())));
        sb.append(lower.charAt(random.nextInt(lower.length())));
        for (int i = 0; i < 5; i++) {
            sb.append(all.charAt(random.nextInt(all.length())));
        }
        return sb.toString();
    }

    private void resendOtp() {

        Utils.hideKeyboard(this);
        restClient.showProgDialog();
        // Its reply comes back as request code 38, which replaces the stored otp, shows it and
        // clears the pin view.
        restClient.reSendOtp(mobile_code, mobileNumber, "V");
    }



    private void goToChangeNumber() {
        Utils.hideKeyboard(this);
        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", mobileNumber);
        bundle.putString("mobile_code", mobile_code);
        bundle.putString("socialuser", socialuser);

        Intent intent = new Intent(this, ChangeMobileNumberActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, CHANGE_NUMBER_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-cancel result that carries data reloads the fields and clears the pin, so a code
        // typed for the previous number is discarded.
        if (resultCode != RESULT_CANCELED && requestCode == CHANGE_NUMBER_REQUEST) {
            if (data != null) {
                setData(data);
                restOtpData();
            }
        }

    }

    private void goTonext() {
        Utils.hideKeyboard(this);
        // A parsed social user is registered right here; otherwise the raw extras go to
        // RegisterActivity in a fresh task.
        if (socialUser != null) {
            callRegister();
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("mobileNumber", mobileNumber);
            bundle.putString("mobile_code", mobile_code);
            bundle.putString("socialuser", socialuser);
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }


    /**
     * Back presses are consumed, so this screen is left only through navigation started by its own
     * buttons or responses.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        restClient.hideProgDialog();
        String responseStr = (String) response;
        // A response that fails checkValidJSON is reported as a failure with status 200, since it
        // arrived through the success path.
        if (Utils.checkValidJSON(responseStr)) {
            Gson gson = new Gson();
            if (requestCode == 39) {
                VerifyOtpResponseModal model = gson.fromJson(responseStr, VerifyOtpResponseModal.class);
                // A rejected code clears the pin so the user retypes the whole code.
                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());
                    restOtpData();
                } else {
                    restClient.showToast(model.getMessage());
                    goTonext();
                }
            } else if (requestCode == 38) {
                SendOtpResponseModal model = gson.fromJson(responseStr, SendOtpResponseModal.class);
                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());
                } else {
                    String data = model.getData();
                    // A reply without a code is reported as an error, and the stored otp and pin
                    // view stay unchanged.
                    if (data == null) {
                        restClient.showErrorDialog("dataBean modal not parsed");
                        return;
                    }
                    restClient.showToast(model.getMessage());
                    this.otp = data;

                    Utils.showOtp(this, data);
                    restOtpData();
                }
            } else if (requestCode == 40) {
                Ridermodal model = gson.fromJson(responseStr, Ridermodal.class);
                if (model.isError()) {
                    restClient.showErrorDialog(model.getMessage());
                } else {
                    Ridermodal.UserDetail user = model.getData();
                    if (user == null) {
                        restClient.showErrorDialog("user modal not parsed");
                        return;
                    }
                    // The tag was set in callRegister, the only place that sends this request, so
                    // the device id and token sent with registration are copied onto the user the
                    // server returns; the language is then fixed to "1" before saving.
                    Ridermodal.UserDetail userss = (Ridermodal.UserDetail)ll_donelay.getTag();
                    user.setDevice_id(userss.getDevice_id());
                    user.setDevice_token(userss.getDevice_token());
                    user.setLanguage("1");
                    FabricEventHelper.sendFinalRegisterSuccess(user);
                    // User details, referral data and auth data are saved before leaving; the auth
                    // data is what the splash screen checks for a non-blank access token on the
                    // next launch.
                    AppPrefs.saveUserdetail(this,user);
                   AppPrefs.saveReferralData(this, model.getReferaldetails());
                   AppPrefs.saveAuthData(this, model.getOauth());
                   goToapp();


                }
            }
        } else {
            restClient.showFailresponse("Error", 200, response);
        }
    }

    private void goToapp() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onFailResponse(int requestCode, int statusCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", statusCode, response);
    }

    @Override
    public void onRestError(int requestCode, Exception e) {
        restClient.hideProgDialog();
        // Host lookup failures and closed connections show the no-internet message; any other
        // exception is shown through showExcption.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else {
            restClient.showExcption("Error", e);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
