/*
 * Login screen that signs a rider in with an email or phone number and password, or through
 * Facebook, Google or Twitter, and then sends them to the main app or to a mobile-number
 * verification step. Both login paths build a Ridermodal.UserDetail, store it as the login
 * button's tag, and send it through RestClient. The reply comes back to onSuccessResponse, and
 * later steps read that tag to copy device fields. When the server asks for two-factor
 * verification, the user detail, referral data and OAuth tokens are kept in AppPrefs so onResume
 * can reopen the OTP step after a relaunch with the from_otp extra; they are cleared when request
 * 156 returns. Results from the verification screens and the social sign-in activities come back
 * through onActivityResult, which dispatches them by request code.
 */
package com.renbevo.muve.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.dialogs.ForgotPasswordDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.modals.BaseApiModal;
import com.renbevo.muve.modals.ReferralmodalRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.SocilaData;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.ConnectionDetector;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.FabricEventHelper;
import com.renbevo.muve.utilities.FacebookLoginHandler;
import com.renbevo.muve.utilities.GplusLoginHandler;
import com.renbevo.muve.utilities.TwitterLoginHandler;
import com.renbevo.muve.utilities.Utils;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Acts as its own click, REST-result, social-login and editor-action listener, so the buttons,
 * network replies and the keyboard Done action all lead into methods of this one class.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiHitListener, FacebookLoginHandler.SocialLoginListner , TextView.OnEditorActionListener {
    //CONTEXT DECLARATIONS
    CustomEditText et_email,et_password;
    CustomTextview tv_registerbtn,tv_forgotpassword;
    ImageView iv_facebook,iv_gplus,iv_twitter,iv_viewpassword;
    LinearLayout ll_loginbtn;
    /**
     * Tint applied to the eye icon while the password is shown as plain text, and removed again
     * when it is hidden.
     */
    PorterDuffColorFilter viewPasswordFilter;
    RestClient restClient;
    FacebookLoginHandler facebookLoginHandler;
    GplusLoginHandler gplusLoginHandler;
    TwitterLoginHandler twitterLoginHandler;
    /**
     * Kept as a field so onStop can dismiss it if it is still showing when the activity stops.
     */
    MessageDialog unAuthrozedDialog;
    /**
     * Set from the from_otp intent extra. onResume consumes it once to reopen the OTP screen from
     * the values saved in AppPrefs.
     */
    private boolean wasOnOtp = false;
    MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_login);
        Utils.saveDeviceid(LoginActivity.this);
        myApplication= (MyApplication) getApplication();
        findViews();
        setupFacebook();
        setupGplus();
        setupTwitter();
        //delete database
        String db_path = getDatabasePath("rooozrider.db").toString();
        Utils.printLog("Database " + db_path);
        File data = getDatabasePath("rooozrider.db");
        if (data != null & data.exists()) {
                Utils.printLog("Database exist so clear it");
                myApplication.getDatabaseHandler().clearDatabase();
        }

        // The unAuth extra holds a JSON error body. An empty value fails checkValidString before
        // parsing, malformed JSON is swallowed and leaves baseModal null, and in both cases no
        // dialog is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            String error = bundle.getString("unAuth", "");
            if (Utils.checkValidString(error)) {
                BaseApiModal baseModal = null;
                try {
                    baseModal = new Gson().fromJson(error, BaseApiModal.class);
                } catch (JsonSyntaxException je) {
                }
                if (baseModal != null) {
                    unAuthrozedDialog = new MessageDialog(this,  baseModal.getMessage(), new MessageDialog.MessageDialogListner() {
                        @Override
                        public void buttonClick(Dialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
                    unAuthrozedDialog.show();
                }
            }


            wasOnOtp = bundle.getBoolean("from_otp",false);
        }
    }

    private void setupStatusBar() {
        // Passing 0 clears any system UI flags already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        // The colour is read on every version but only applied on Lollipop and above, where
        // setStatusBarColor exists.
        int statusBarColor = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unAuthrozedDialog!=null){
            if (unAuthrozedDialog.isShowing()){
                unAuthrozedDialog.dismiss();
            }
        }
    }

    private void setupFacebook() {
        facebookLoginHandler = new FacebookLoginHandler(LoginActivity.this);

    }

    private void setupGplus() {
        gplusLoginHandler = new GplusLoginHandler(LoginActivity.this);
    }

    private void setupTwitter() {
        twitterLoginHandler = new TwitterLoginHandler(LoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push token is read again on each resume and stored even when it is missing, as an
        // empty string, so the token sent with the next login is the latest one seen.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token==null){
            token="";
        }
        saveTokenInPrefs(token);


        // The flag is reset first so a later resume does not open the OTP screen again. The saved
        // user detail and referral JSON are parsed back and passed on with the saved social flag.
        if (wasOnOtp) {
            wasOnOtp = false;
            boolean isSocial=AppPrefs.getBooleanKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_SOCIAL");
            String userdetail = AppPrefs.getStringKeyvaluePrefs(LoginActivity.this,  "IS_IN_OTP_PAGE_USER_DETAIL");
            String referalData = AppPrefs.getStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_REFERRAL_MODAL");
            Ridermodal.UserDetail userDetail=new Gson().fromJson(userdetail,Ridermodal.UserDetail.class);
            goToVeryfyOtp(userDetail,isSocial, new Gson().fromJson(referalData, ReferralmodalRest.Referralmodal.class));
        }
    }

    private void saveTokenInPrefs(String token) {
        AppPrefs.saveDeviceToken(LoginActivity.this, token);
    }

    private void findViews() {
        // The RestClient is created here with this activity as listener. Every click path and
        // every reply uses it for dialogs, so it must exist before any view is clickable.
        viewPasswordFilter = new PorterDuffColorFilter( getResources().getColor(R.color.show_password_color),PorterDuff.Mode.SRC_ATOP);
        restClient = new RestClient(LoginActivity.this, this);
        iv_viewpassword=(ImageView)findViewById(R.id.iv_viewpassword);
        et_email=(CustomEditText)findViewById(R.id.et_email);
        // Turning off long-press and returning false from onCreateActionMode keeps the cut, copy
        // and paste action mode from opening on this field; the password field below is set up the
        // same way.
        et_email.setLongClickable(false);
        et_email.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
        et_password=(CustomEditText)findViewById(R.id.et_password);
        // Keyboard Done on the password field goes to onEditorAction, which clicks the login
        // button.
        et_password.setOnEditorActionListener(LoginActivity.this);
        et_password.setLongClickable(false);
        et_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
        tv_forgotpassword=(CustomTextview)findViewById(R.id.tv_forgotpassword);
        tv_registerbtn=(CustomTextview)findViewById(R.id.tv_registerbtn);
        ll_loginbtn=(LinearLayout)findViewById(R.id.ll_loginbtn);
        iv_facebook=(ImageView)findViewById(R.id.iv_facebook);
        iv_gplus=(ImageView)findViewById(R.id.iv_gplus);
        iv_twitter=(ImageView)findViewById(R.id.iv_twitter);

        tv_registerbtn.setOnClickListener(this);
        ll_loginbtn.setOnClickListener(this);
        tv_forgotpassword.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_gplus.setOnClickListener(this);
        iv_twitter.setOnClickListener(this);
        iv_viewpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the view ids that findViews registered with this listener.
        int i = v.getId();
        if (i == R.id.tv_registerbtn) {
            // A null user becomes an empty socialuser extra, which marks a plain sign-up rather
            // than one carrying a social profile.
            goToAddMobileNumber(null);

        } else if (i == R.id.ll_loginbtn) {
            callLogin();

        } else if (i == R.id.tv_forgotpassword) {
            ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog(LoginActivity.this);
            forgotPasswordDialog.show();

        } else if (i == R.id.iv_facebook) {
            // The Facebook session is logged out first so each tap starts a fresh login, asking
            // for the public profile and email read permissions.
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                if (facebookLoginHandler != null) {
                    facebookLoginHandler.callLogout();
                    facebookLoginHandler.callLoginwithRead(Arrays.asList("public_profile", "email"));
                }
            } else {
                restClient.netNotAvail();
            }

        } else if (i == R.id.iv_gplus) {
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                if (gplusLoginHandler != null) {
                    GoogleApiClient mGoogleApiClient = gplusLoginHandler.getmGoogleApiClient();
                    // Google sign-in needs a connected GoogleApiClient. If it is not connected,
                    // the internet message is shown even though the connectivity check passed.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        gplusLoginHandler.gPlussignIn();
                    } else {
                        restClient.showErrorDialog(getString(R.string.internetmsg));
                    }
                }

            } else {
                restClient.netNotAvail();
            }

        } else if (i == R.id.iv_twitter) {
            if (new ConnectionDetector(this).isConnectingToInternet()) {
                if (twitterLoginHandler != null) {
                    twitterLoginHandler.loginWithTwitter();
                }
            } else {
                restClient.netNotAvail();
            }

        } else if (i == R.id.iv_viewpassword) { //view password
            // A null transformation means the password is currently visible, so this branch masks
            // it and removes the tint; the other branch shows plain text and tints the icon.
            // Either way the cursor is then put at the end of the text.
            if(et_password.getTransformationMethod()==null){
                et_password.setTransformationMethod(new PasswordTransformationMethod());
                et_password.setLongClickable(false);
                iv_viewpassword.setColorFilter(null);
            }else{
                et_password.setTransformationMethod(null);
                et_password.setLongClickable(false);
                iv_viewpassword.setColorFilter(viewPasswordFilter);
            }
            et_password.setSelection(et_password.getText().toString().length());
        }
    }

    /**
     * Trims both fields and stops at the first failed check with an error dialog. The request is
     * only sent once the identifier is either a valid email or a phone number that formats to a
     * non-empty value.
     */
    private void callLogin() {
        Ridermodal.UserDetail userDetail=new Ridermodal.UserDetail();
        userDetail.setEmail(et_email.getText().toString().trim());
        userDetail.setPassword(et_password.getText().toString().trim());
        if(checkEmpty(userDetail)){
            if(checkValid(userDetail)){
                // A phone number is replaced by its formatted form before sending. A null or empty
                // result shows an error, refocuses the field and aborts.
                if (Utils.isPhoneNumber(userDetail.getEmail())) {
                    String signINUserName = Utils.getFormatedNumber(userDetail.getEmail());
                    if(signINUserName==null || signINUserName.isEmpty()){
                        restClient.showErrorDialog("Please enter valid mobile number");
                        et_email.requestFocus();
                        return;
                    }else{
                        userDetail.setEmail(signINUserName);
                    }
                }
                Utils.hideKeyboard(LoginActivity.this);
                // The device token sent here is the one onResume last stored in AppPrefs.
                userDetail.setDevice_id(AppPrefs.getDeviceId(LoginActivity.this));
                userDetail.setDevice_token(AppPrefs.getDeviceToken(LoginActivity.this));
                callLoginToserver(userDetail);
            }
        }
    }

    /**
     * The request body is stored as the login button's tag, and handleLoginSuccess and
     * handleonlyVerifySuccess read it back, so the tag must be set before the request goes out.
     */
    private void callLoginToserver(Ridermodal.UserDetail userDetail) {
        ll_loginbtn.setTag(userDetail);
        Utils.hideKeyboard(LoginActivity.this);
        restClient.showProgDialog("Wait...");
        restClient.userLogin2(userDetail,1);
    }

    /**
     * Opens the verification screen with request code 155. A missing referral is sent as an empty
     * string, which handleonlyVerifySuccess skips when the result comes back.
     */
    private void startOnlyVerifyActivity(Ridermodal.UserDetail userDetail, boolean fromSocial, ReferralmodalRest.Referralmodal referralmodal) {
        Bundle bundle=new Bundle();
        bundle.putString("userDetail",new Gson().toJson(userDetail));
        bundle.putBoolean("fromSocial",fromSocial);
        if(referralmodal==null) {
            bundle.putString("referralmodal", "");
        }else{
            bundle.putString("referralmodal", new Gson().toJson(referralmodal));
        }
        Intent i=new Intent(LoginActivity.this,OnlyVerifyMobileNumberActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, 155);
    }

    /**
     * Device id and token come from the request tag, not from the server reply, and language is
     * fixed to 1 before the user is saved or handed to the OTP screen.
     */
    private void handleLoginSuccess(Ridermodal.UserDetail userDetail, ReferralmodalRest.Referralmodal referralmodal, Ridermodal.OauthTokenDetails oauth) {
        Ridermodal.UserDetail socailUser= (Ridermodal.UserDetail) ll_loginbtn.getTag();
        userDetail.setDevice_id(socailUser.getDevice_id());
        userDetail.setDevice_token(socailUser.getDevice_token());
        userDetail.setLanguage("1");
        String is_self=userDetail.getIs_self_book();
        // Only the exact string 0 turns corporate booking off. For example, 1, any other value or
        // a null is_self_book all store true.
        if("0".equals(is_self)){
            AppPrefs.setBooleanKeyvaluePrefs(this,"corporate_booking",false);
        }else{
            AppPrefs.setBooleanKeyvaluePrefs(this,"corporate_booking",true);
        }

        AppPrefs.saveReferralData(LoginActivity.this, referralmodal);

        // A home location in the reply is written to the local database that onCreate emptied.
        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal=userDetail.getHomeLocation();
        if (locationmodal!=null){
            myApplication.getDatabaseHandler().AddHomeWorkEntry(locationmodal);
        }
        // With two-factor on, the tokens are not saved as auth data yet. They wait in
        // IS_IN_OTP_PAGE_OAUTH until request 156 returns, so a cancelled OTP screen leaves no auth
        // data saved by this screen.
        if(userDetail.getDo_twofactor()) {
            AppPrefs.setStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_OAUTH", new Gson().toJson(oauth));
            goToVeryfyOtp(userDetail,false, referralmodal);

        }else{
            AppPrefs.saveAuthData(this,oauth);
            AppPrefs.saveUserdetail(LoginActivity.this,userDetail);
            goToapp();
        }
    }

    /**
     * Opens the OTP screen with request code 156 and copies its arguments into AppPrefs so
     * onResume can rebuild the call. A null referral is saved as the JSON text null, which Gson
     * parses back to null.
     */
    private void goToVeryfyOtp(Ridermodal.UserDetail userDetail, boolean fromSocial, ReferralmodalRest.Referralmodal referralmodal) {
        Bundle bundle = new Bundle();
        bundle.putString("userDetail", new Gson().toJson(userDetail));
        bundle.putBoolean("fromSocial", fromSocial);
        bundle.putString("verificationType", "T");

        if (referralmodal == null) {
            bundle.putString("referralmodal", "");
        } else {
            bundle.putString("referralmodal", new Gson().toJson(referralmodal));
        }

        AppPrefs.setBooleanKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE", true);
        AppPrefs.setBooleanKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_SOCIAL", fromSocial);
        AppPrefs.setStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_USER_DETAIL", new Gson().toJson(userDetail));
        AppPrefs.setStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_REFERRAL_MODAL", new Gson().toJson(referralmodal));
        Intent i = new Intent(LoginActivity.this, OnlyVerifyMobileNumberActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, 156);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        restClient.hideProgDialog();
        String responseDataStrring=(String) response;
        if (Utils.checkValidJSON(responseDataStrring)){
            // Request 41 is a password login reply. Error code 3 opens the verification screen, 9
            // clears both fields, and 2 clears only the password; every error shows the server
            // message except code 3.
            if(requestCode==41){
                Ridermodal ridermodal=new Gson().fromJson(responseDataStrring,Ridermodal.class);
                if(ridermodal.isError()){
                    if(ridermodal.getCode()==3){
                        Ridermodal.UserDetail userDetail=ridermodal.getData();
                        if(userDetail==null){
                            restClient.showErrorDialog("user modal not parsed in not verify");
                            return;
                        }
                        // fromSocial is false here, so after verification the login is resent
                        // through callLoginToserver.
                        startOnlyVerifyActivity(userDetail,false, ridermodal.getReferaldetails());
                    }else if(ridermodal.getCode()==9){
                        et_email.setText("");
                        et_password.setText("");
                        restClient.showErrorDialog(ridermodal.getMessage());
                    }else{
                        if(ridermodal.getCode()==2){
                            et_password.setText("");
                        }
                        restClient.showErrorDialog(ridermodal.getMessage());
                    }

                }else{
                    Ridermodal.UserDetail userDetail=ridermodal.getData();
                    if(userDetail==null){
                        restClient.showErrorDialog("user modal not parsed");
                        return;
                    }
                    handleLoginSuccess(userDetail, ridermodal.getReferaldetails(), ridermodal.getOauth());
                }
            }else if(requestCode==42){
                Ridermodal ridermodal=new Gson().fromJson(responseDataStrring,Ridermodal.class);
                if(ridermodal.isError()){
                    if(ridermodal.getCode()==1){ //goto number enter Activity
                        Ridermodal.UserDetail userDetail=ridermodal.getData();
                        if(userDetail==null){
                            restClient.showErrorDialog("user modal not parsed in not registered");
                            return;
                        }
                        goToAddMobileNumber(userDetail);
                    }else if(ridermodal.getCode()==3){  //goto only verify number Activity
                        Ridermodal.UserDetail userDetail=ridermodal.getData();
                        if(userDetail==null){
                            restClient.showErrorDialog("user modal not parsed in not verify");
                            return;
                        }
                        startOnlyVerifyActivity(userDetail,true, ridermodal.getReferaldetails());
                    }else{
                        restClient.showErrorDialog(ridermodal.getMessage());
                    }
                }else{
                    Ridermodal.UserDetail userDetail=ridermodal.getData();
                    if(userDetail==null){
                        restClient.showErrorDialog("user modal not parsed");
                        return;
                    }
                    handleLoginSuccess(userDetail, ridermodal.getReferaldetails(), ridermodal.getOauth());
                }
            }
        }else{
            restClient.showFailresponse("Error in Register", 200, response);
        }
    }
    @Override
    public void onFailResponse(int requestCode, int errorcode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in Login",errorcode,response);
    }

    @Override
    public void onRestError(int requestCode, Exception e) {
        restClient.hideProgDialog();
        // An unknown host or a closed connection is shown as the plain internet message. Any other
        // exception goes to the generic error display.
        if(e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String error_string = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(error_string);
        }else{
            restClient.showExcption("Error in Login",e);
        }
    }



    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * An empty socialuser string marks a normal sign-up; otherwise the profile from the social
     * reply is passed as JSON.
     */
    private void goToAddMobileNumber(Ridermodal.UserDetail userDetail) {
        Intent intent = new Intent(LoginActivity.this,EnterMobileNumberActivity.class);
        Bundle bundle=new Bundle();
        if(userDetail==null) {
            bundle.putString("socialuser", "");
        }else{
            bundle.putString("socialuser", new Gson().toJson(userDetail));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goToapp() {
        Intent main=new Intent(LoginActivity.this,MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from MainActivity does
        // not return here; finish also closes this instance.
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
        finish();
    }


    /**
     * The email field is checked first, so when both fields are empty only the email message is
     * shown.
     */
    private boolean checkEmpty(Ridermodal.UserDetail userDetail) {
        if(!Utils.checkValidString(userDetail.getEmail())){
            restClient.showErrorDialog(getString(R.string.text_validation_email_phone));
            return false;
        }
        if(!Utils.checkValidString(userDetail.getPassword())){
            restClient.showErrorDialog(getString(R.string.text_validation_password));
            return false;
        }
        return true;
    }
    private boolean checkValid(Ridermodal.UserDetail userDetail) {
        // Phone numbers skip the email pattern check. Anything else must match
        // Patterns.EMAIL_ADDRESS or the valid-email message is shown.
        if (Utils.isPhoneNumber(userDetail.getEmail())) {
        }else if (!Patterns.EMAIL_ADDRESS.matcher(userDetail.getEmail()).matches()) {
            restClient.showErrorDialog(getString(R.string.text_validation_valid_email));
            return false;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result only reaches the Twitter handler, and only for its own request code.
        // Cancelled verification, OTP or Google results are ignored.
        if(resultCode == RESULT_CANCELED) {
            if (twitterLoginHandler!=null){
                if(twitterLoginHandler.getRequestCode()==requestCode){
                    twitterLoginHandler.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            // A result from the verification screen resends the login with the details it
            // returned; a missing data intent is ignored.
            if (requestCode == 155) {
                if (data != null) {
                    handleonlyVerifySuccess(data);
                }
            } else if(requestCode==156) {
                if (data != null) {
                    // On OTP success the saved OTP state is cleared and the tokens parked in
                    // IS_IN_OTP_PAGE_OAUTH are saved as auth data. The user detail returned by the
                    // OTP screen is saved as the profile.
                    AppPrefs.setBooleanKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE", false);
                    AppPrefs.setBooleanKeyvaluePrefs(LoginActivity.this,  "IS_IN_OTP_PAGE_SOCIAL", false);
                    AppPrefs.setStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_USER_DETAIL", null);
                    AppPrefs.setStringKeyvaluePrefs(LoginActivity.this,"IS_IN_OTP_PAGE_REFERRAL_MODAL", null);
                    Bundle b = data.getExtras();
                    String userDetail = b.getString("userDetail");
                    Ridermodal.UserDetail userDetail1=new Gson().fromJson(userDetail,Ridermodal.UserDetail.class);
                    AppPrefs.saveAuthData(this, new Gson().fromJson(AppPrefs.getStringKeyvaluePrefs(LoginActivity.this, "IS_IN_OTP_PAGE_OAUTH"), Ridermodal.OauthTokenDetails.class));
                    AppPrefs.saveUserdetail(LoginActivity.this,userDetail1);
                    goToapp();
                }
            }else if (requestCode == 1004 && resultCode == RESULT_OK) {
                gplusLoginHandler.onActivityResult(data);
            }else if (twitterLoginHandler!=null && twitterLoginHandler.getRequestCode()==requestCode) { //twitter
                twitterLoginHandler.onActivityResult(requestCode, resultCode, data);
            }else if(facebookLoginHandler!=null){  //facebook
                facebookLoginHandler.onActivityResult(requestCode, resultCode, data); //facebook activity result
            }
        }
    }

    /**
     * Rebuilds the user from the verification screen's extras and sends the login again. Missing
     * or unparsable user JSON ends silently. Device id, token and login source are copied from the
     * tag of the first request, so this needs a login to have been sent from this instance.
     */
    private void handleonlyVerifySuccess(Intent data) {
        Bundle b=data.getExtras();
        if(b!=null){
            Ridermodal.UserDetail userDetail=null;
            ReferralmodalRest.Referralmodal referralmodal=null;
            String userDetailstring = b.getString("userDetail");
            String referalDatastring = b.getString("referralmodal");
            boolean fromSocial = b.getBoolean("fromSocial");
            if(Utils.checkValidString(userDetailstring)){
                try{
                    userDetail=new Gson().fromJson(userDetailstring, Ridermodal.UserDetail.class);
                }catch(JsonSyntaxException s){

                }
            }
            if(Utils.checkValidString(referalDatastring)){
                try{
                    referralmodal=new Gson().fromJson(referalDatastring, ReferralmodalRest.Referralmodal.class);
                }catch(JsonSyntaxException s){

                }
            }
            if(userDetail==null){
                return;
            }
            Ridermodal.UserDetail socailUser= (Ridermodal.UserDetail) ll_loginbtn.getTag();
            userDetail.setDevice_id(socailUser.getDevice_id());
            userDetail.setDevice_token(socailUser.getDevice_token());
            userDetail.setLoginfrom(socailUser.getLoginfrom());
            userDetail.setLanguage("1");
            if (fromSocial){
                callSocialLoginToServer(userDetail);
            }else {
                callLoginToserver(userDetail);
            }

        }
    }

    /**
     * A social profile with no email is rejected with an error dialog before anything is sent.
     * Otherwise its name, image and login source are copied into a new request together with this
     * device's id and token.
     */
    private void callSocialLogin(SocilaData userSocialInfo) {
        if(userSocialInfo!=null) {
            if (!Utils.checkValidString(userSocialInfo.getEmail())) {
                restClient.showErrorDialog(getString(R.string.text_error_social_email_not_found));
                return;
            }
            FabricEventHelper.sendSocialLoginSuccess(userSocialInfo);
            Ridermodal.UserDetail userDetail = new Ridermodal.UserDetail();
            userDetail.setEmail(userSocialInfo.getEmail());
            userDetail.setPassword("123456");
            userDetail.setLoginfrom(userSocialInfo.getLoginfrom());
            userDetail.setFirstname(userSocialInfo.getFirstname());
            userDetail.setLastname(userSocialInfo.getLastname());
            userDetail.setDevice_id(AppPrefs.getDeviceId(LoginActivity.this));
            userDetail.setDevice_token(AppPrefs.getDeviceToken(LoginActivity.this));
            userDetail.setImage(userSocialInfo.getSocialImage());
            callSocialLoginToServer(userDetail);
        }
    }

    /**
     * Uses the same tag-then-request order as callLoginToserver, but calls socialLogin instead of
     * userLogin2.
     */
    private void callSocialLoginToServer(Ridermodal.UserDetail userDetail) {
        ll_loginbtn.setTag(userDetail);
        Utils.hideKeyboard(LoginActivity.this);
        restClient.showProgDialog("Wait...");
        restClient.socialLogin(userDetail,1);
    }


    @Override
    public void SocialLoginSuccess(SocilaData data) {
        callSocialLogin(data);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // Returning true consumes Done, so the key is not also handled by default. Other actions
        // and other fields fall through with false.
        if (textView.getId() == R.id.et_password && EditorInfo.IME_ACTION_DONE == i) {
            ll_loginbtn.performClick();
            return true;
        }
        return false;
    }
}
