/*
 * Landing screen offering sign-in, account creation and social login. A social sign-in reaches
 * SocialLoginSuccess, which builds a UserDetail, keeps it as the tag of tv_create_new_account and
 * sends it with restClient.socialLogin. The reply then goes one of three ways: to mobile-number
 * entry, to OnlyVerifyMobileNumberActivity, or to saving the user and auth data before opening
 * MainActivity. The verify screen's result returns through onActivityResult and resends the social
 * login. The tag is the state these steps share: the handlers read the device id and token from
 * it, and it survives recreation as JSON in the instance state.
 */
package com.renbevo.muve.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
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

public class HomeActivity extends BaseActivity implements View.OnClickListener , ApiHitListener, FacebookLoginHandler.SocialLoginListner {


    ImageView iv_facebook,iv_gplus,iv_twitter;
    FacebookLoginHandler facebookLoginHandler;
    GplusLoginHandler gplusLoginHandler;
    TwitterLoginHandler twitterLoginHandler;
    TextView tv_create_new_account,tv_sign_in;
    RestClient restClient;
    MyApplication myApplication;
    MessageDialog unAuthrozedDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_home);
        Utils.saveDeviceid(this);
        myApplication = (MyApplication) getApplication();
        findViews();
        // The pending social user is restored into the tag so that handleonlyVerifySuccess and
        // handleLoginSuccess, which both read device fields from it, still find it after the
        // activity is recreated.
        if (savedInstanceState != null){
            String savedSocialUser = savedInstanceState.getString("socialUserTag");
            if (Utils.checkValidString(savedSocialUser)){
                tv_create_new_account.setTag(new Gson().fromJson(savedSocialUser, Ridermodal.UserDetail.class));
            }
        }
        setupFacebook();
        setupGplus();
        setupTwitter();
        // If a local database file with this name exists, its contents are cleared through the
        // application's database handler each time this screen is created.
        File databasePath = getDatabasePath("rooozrider.db");
        boolean ischkbpath = databasePath != null;
        if (databasePath.exists() & ischkbpath){
            myApplication.getDatabaseHandler().clearDatabase();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            String unAuth = bundle.getString("unAuth","");
            if (Utils.checkValidString(unAuth)){
                try {
                    BaseApiModal msg = new Gson().fromJson(unAuth, BaseApiModal.class);
                }catch (JsonSyntaxException e){

                }

            }
        }

    }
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
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag is saved only when it holds a UserDetail; with no social login in progress,
        // nothing is stored.
        Object tag = tv_create_new_account.getTag();
        if (tag instanceof Ridermodal.UserDetail){
            outState.putString("socialUserTag", new Gson().toJson(tag));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(unAuthrozedDialog != null)
            if(unAuthrozedDialog.isShowing())
                unAuthrozedDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getToken can return null, and an empty string is stored in that case so the saved device
        // token is never null.
        String tokn = FirebaseInstanceId.getInstance().getToken();
        saveTokenInPrefs(tokn!= null ? tokn : "");
        // On every resume where the stored IS_IN_OTP_PAGE flag reads true, this screen forwards
        // straight to LoginActivity with from_otp set to true.
        boolean isInOtpPage = AppPrefs.getBooleanKeyvaluePrefs(this,"IS_IN_OTP_PAGE");
        if (isInOtpPage){
            goToLogin(isInOtpPage);
        }
    }

    private void saveTokenInPrefs(String token){
        AppPrefs.saveDeviceToken(this,token);
    }

    private void setupFacebook(){
        facebookLoginHandler = new FacebookLoginHandler(HomeActivity.this);
    }
    private void setupGplus(){
        gplusLoginHandler = new GplusLoginHandler(HomeActivity.this);
    }
    private void setupTwitter(){

        twitterLoginHandler = new TwitterLoginHandler(HomeActivity.this);
    }
    private void findViews(){
        restClient = new RestClient(this, this);
        tv_create_new_account = (TextView) findViewById(R.id.tv_create_new_account);
        tv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
        iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        iv_gplus = (ImageView) findViewById(R.id.iv_gplus);
        iv_twitter = (ImageView) findViewById(R.id.iv_twitter);
        iv_facebook.setOnClickListener(this);
        iv_gplus.setOnClickListener(this);
        iv_twitter.setOnClickListener(this);
        tv_create_new_account.setOnClickListener(this);
        tv_sign_in.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_facebook :
                // Any existing session is logged out before a new login that requests the
                // public_profile and email read permissions.
                if (new ConnectionDetector(this).isConnectingToInternet()){
                    if (facebookLoginHandler != null) {
                        facebookLoginHandler.callLogout();
                        facebookLoginHandler.callLoginwithRead(Arrays.asList(new String[]{"public_profile", "email"}));
                    }
                }else {
                    restClient.netNotAvail();
                }
                break;
            case R.id.iv_gplus :
                if (new ConnectionDetector(this).isConnectingToInternet()){
                    if (gplusLoginHandler != null) {
                        GoogleApiClient mGoogleApiClient = gplusLoginHandler.getmGoogleApiClient();
                        // Google sign-in starts only if the API client exists and is connected;
                        // otherwise the internet message is shown, even though the connectivity
                        // check passed.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()){
                            gplusLoginHandler.gPlussignIn();
                        }else {
                            restClient.showErrorDialog(getString(R.string.internetmsg));
                        }
                    }
                }else {
                    restClient.netNotAvail();
                }
                break;
            case R.id.iv_twitter :
                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    if (twitterLoginHandler != null){
                        twitterLoginHandler.loginWithTwitter();
                    }
                }else {
                    restClient.netNotAvail();
                }

                break;
            case R.id.tv_create_new_account :
                // A plain sign-up passes null, which becomes an empty "socialuser" extra rather
                // than a missing one.
                goToAddMobileNumber(null);
                break;
            case R.id.tv_sign_in:
                goToLogin(false);
                break;
        }
    }
    private void goToAddMobileNumber(Ridermodal.UserDetail userDetail){
        Intent intent = new Intent(HomeActivity.this, EnterMobileNumberActivity.class);
        Bundle bundle = new Bundle();
        if (userDetail == null){
            bundle.putString("socialuser","");
        }else {
            bundle.putString("socialuser",new Gson().toJson(userDetail));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goToLogin(boolean isFromOtp){
        Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
        // from_otp is always put, either true or false, so LoginActivity receives the key on both
        // paths.
        if (isFromOtp){
            intent.putExtra("from_otp",true);
        }else {
            intent.putExtra("from_otp",false);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED){
            if (twitterLoginHandler != null && twitterLoginHandler.getRequestCode() == requestCode){
                twitterLoginHandler.onActivityResult(requestCode,resultCode,data);
            }
            return;
        }
        if (requestCode == 155){
            if (data != null){
                handleonlyVerifySuccess(data);
            }
        }else if(requestCode == 1004 && resultCode == RESULT_OK){
            gplusLoginHandler.onActivityResult(data);
        }else {
            if (twitterLoginHandler != null && twitterLoginHandler.getRequestCode()== requestCode){
                twitterLoginHandler.onActivityResult(requestCode,resultCode,data);
            }else if (facebookLoginHandler != null){
                facebookLoginHandler.onActivityResult(requestCode,resultCode,data);
            }
        }

    }

    @Override
    public void SocialLoginSuccess(SocilaData socilaData) {
        callSocialLogin(socilaData);
    }
    private void callSocialLogin(SocilaData socilaData){
        if (socilaData != null){
            // Without an email address the flow stops with an error dialog, and nothing is sent to
            // the server.
            if (! Utils.checkValidString(socilaData.getEmail())){
                restClient.showErrorDialog(getString(R.string.text_error_social_email_not_found));
                return;
            }
            FabricEventHelper.sendSocialLoginSuccess(socilaData);
            Ridermodal.UserDetail userDetail = new Ridermodal.UserDetail();
            userDetail.setEmail(socilaData.getEmail());
            userDetail.setPassword("123456");
            userDetail.setLoginfrom(socilaData.getLoginfrom());
            userDetail.setFirstname(socilaData.getFirstname());
            userDetail.setLastname(socilaData.getLastname());
            // The device id and token come from preferences; the token was refreshed in onResume.
            userDetail.setDevice_id(AppPrefs.getDeviceId(this));
            userDetail.setDevice_token(AppPrefs.getDeviceToken(this));
            userDetail.setImage(socilaData.getSocialImage());
            callSocialLoginToServer(userDetail);
        }
    }
    private void callSocialLoginToServer(Ridermodal.UserDetail userDetail){
        // The detail is stored in the tag before the request, so the response handlers can copy
        // its device id, token and login source.
        tv_create_new_account.setTag(userDetail);
        Utils.hideKeyboard(this);
        restClient.showProgDialog("Wait...");
        restClient.socialLogin(userDetail, 1);
    }
    private void handleonlyVerifySuccess(Intent data){
        // Malformed user or referral JSON is caught and leaves the value null, and a null user
        // ends the method. Device id, token and login source are copied from the pending tag, the
        // language is fixed to "1", and the login is resent only when the fromSocial flag is true.
        Bundle bundle = data.getExtras();
        if (bundle != null){
            String userDat = bundle.getString("userDetail");
            String referral = bundle.getString("referralmodal");
            boolean isFromsocial = bundle.getBoolean("fromSocial");
            Ridermodal.UserDetail userDetail = null;
            ReferralmodalRest.Referralmodal referralmodal = null;
            if (Utils.checkValidString(userDat)){

                try {
                    userDetail = new Gson().fromJson(userDat, Ridermodal.UserDetail.class);
                }catch (JsonSyntaxException j){

                }
            }
            if (Utils.checkValidString(referral)){
                try {
                    referralmodal = new Gson().fromJson(referral, ReferralmodalRest.Referralmodal.class);
                }catch (JsonSyntaxException j){

                }
            }
            if (userDetail == null){
                return;
            }
            Ridermodal.UserDetail avoidUserDetail = (Ridermodal.UserDetail)tv_create_new_account.getTag();
            userDetail.setDevice_id(avoidUserDetail.getDevice_id());
            userDetail.setDevice_token(avoidUserDetail.getDevice_token());
            userDetail.setLoginfrom(avoidUserDetail.getLoginfrom());
            userDetail.setLanguage("1");
            if (isFromsocial){
                callSocialLoginToServer(userDetail);
            }
        }
    }
    @Override
    public void onSuccessResponse(int reqstcode, Object JSONRESP) {
        restClient.hideProgDialog();
        String  jsonResp = (String) JSONRESP;
        if (Utils.checkValidJSON(jsonResp)){

            // Only request code 42 is parsed; valid JSON for any other code is ignored.
            if (reqstcode == 42){
                Ridermodal ridermodal = new Gson().fromJson(jsonResp, Ridermodal.class);
                // On an error reply, code 1 opens mobile-number entry carrying the user as the
                // socialuser JSON, and code 3 opens the verify screen for result 155. Any other
                // code shows the server message. The return keeps every error reply off the
                // success path below.
                if (ridermodal.isError()){
                    if(ridermodal.getCode() == 1){
                        Ridermodal.UserDetail userDetail = ridermodal.getData();
                        if (userDetail == null){
                            restClient.showErrorDialog("user modal not parsed in not registered");
                            return;
                        };
                        goToAddMobileNumber(userDetail);
                    }else if (ridermodal.getCode() == 3){
                        Ridermodal.UserDetail userDetail = ridermodal.getData();
                        if (userDetail == null){
                            restClient.showErrorDialog("user modal not parsed in not verify");
                            return;
                        };
                        startOnlyVerifyActivity(userDetail,true,ridermodal.getReferaldetails());
                    }else {
                        restClient.showErrorDialog(ridermodal.getMessage());
                    }
                    return;
                }
                Ridermodal.UserDetail userDetail = ridermodal.getData();
                if (userDetail == null){
                    restClient.showErrorDialog("user modal not parsed");
                    return;
                };
                handleLoginSuccess(userDetail,ridermodal.getReferaldetails(),ridermodal.getOauth());

            }
        }else {
            // A response that is not valid JSON is reported as a failure with status 200.
            restClient.showFailresponse("Error",200, JSONRESP);
        }
    }

    @Override
    public void onFailResponse(int reqstcode, int reposcode, Object failresp) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error",reposcode,failresp);
    }

    @Override
    public void onRestError(int reqstcode, Exception exceptn) {
        restClient.hideProgDialog();
        if (exceptn instanceof UnknownHostException || exceptn instanceof ConnectionClosedException){
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        }else {
            restClient.showExcption("Error",exceptn);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    private void handleLoginSuccess(Ridermodal.UserDetail user, ReferralmodalRest.Referralmodal referralmodal, Ridermodal.OauthTokenDetails oauthtoken){
        // Device id and token are taken from the pending tag rather than the server reply, and the
        // language is fixed to "1". The user, referral and OAuth data are saved to preferences,
        // and any home location is written to the local database before MainActivity opens.
        Ridermodal.UserDetail serirderdeatils = (Ridermodal.UserDetail)tv_create_new_account.getTag();
        user.setDevice_id(serirderdeatils.getDevice_id());
        user.setDevice_token(serirderdeatils.getDevice_token());
        user.setLanguage("1");
        AppPrefs.saveUserdetail(this,user);
        AppPrefs.saveReferralData(this,referralmodal);
        AppPrefs.saveAuthData(this,oauthtoken);
        LocationSeletionFragment.LocationmodalFull.Locationmodal homeLocation = user.getHomeLocation();
        if (homeLocation != null){
            myApplication.getDatabaseHandler().AddHomeWorkEntry(homeLocation);
        }
        goToapp();
    }

    private void goToapp() {
        Intent intent = new Intent(HomeActivity.this,MainActivity.class);
        // CLEAR_TASK with NEW_TASK makes MainActivity the only activity in a fresh task, and
        // finish() closes this screen too, so Back does not return to the landing screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void startOnlyVerifyActivity(Ridermodal.UserDetail userDetail ,boolean frombyemid,ReferralmodalRest.Referralmodal referralmodal ){
        Bundle bundle = new Bundle();
        bundle.putString("userDetail",new Gson().toJson(userDetail));
        bundle.putBoolean("fromSocial",frombyemid);
        // A null referral is sent as an empty string, so the key is always present in the bundle.
        if (referralmodal == null) {
            bundle.putString("referralmodal","");
        }else {
            bundle.putString("referralmodal", new Gson().toJson(referralmodal));
        }
        Intent intent = new Intent(HomeActivity.this, OnlyVerifyMobileNumberActivity.class);
        intent.putExtras(bundle);
        // Request code 155 is the one onActivityResult routes to handleonlyVerifySuccess.
        startActivityForResult(intent,155);
    }
}
