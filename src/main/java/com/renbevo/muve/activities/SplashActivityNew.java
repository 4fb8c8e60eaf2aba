/*
 * Shows a launch screen that, after about two seconds, opens the main screen or the home screen
 * depending on whether a stored auth record has a non-blank access token. Before the delay is
 * scheduled, a location permission check runs, and the permission callbacks either restart the
 * delay or show denial alerts. On creation it also saves the device id, applies any push payload
 * carried in the launch intent's "message" extra to stored bookings or preferences, and logs
 * signing-key hashes. On start it opens a Branch session and stores any referral code from the
 * deep link.
 */
package com.renbevo.muve.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.permissions.PermissionHelperNew;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.database.DatabaseHandler;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.LogFileHandler;
import com.renbevo.muve.utilities.Utils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivityNew extends Activity implements PermissionHelperNew.OnSpecificPermissionGranted {
    Context context;
    /**
     * Set to false when a real permission result arrives, so the onResume that follows the
     * permission dialog does not schedule the delay a second time; that onResume resets it to
     * true, and onPermissionGranted decides whether to continue.
     */
    boolean callOnResume = true;
    /**
     * Holds the activity only through a weak reference, so a pending delayed message does not keep
     * a finished activity alive; it ignores the message code and routes on stored auth data alone.
     */
    private static class SplashHandler extends Handler{

        WeakReference<SplashActivityNew> activityReference;
        public SplashHandler(WeakReference<SplashActivityNew> activityReference){
            this.activityReference = activityReference;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivityNew act = activityReference.get();
            if (act != null){
                    // Routes to the main screen only when auth data exists and its access token is
                    // non-null and not blank after trimming; for example a token of "   " falls
                    // through to the home screen.
                    if (AppPrefs.getAuthData(act) != null &&
                            AppPrefs.getAuthData(act).getAccess_token() != null
                            && !AppPrefs.getAuthData(act).getAccess_token().trim().isEmpty()) {
                        act.goToapp();
                    } else {
                        act.goTonext();
                    }
            }
        }
    }
    private Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        splashHandler = new SplashHandler(new WeakReference<SplashActivityNew>(this));
        setupStatusBar();
        setContentView(R.layout.activity_splash);
        context = this;
        Utils.saveDeviceid(this);
        handleNotificationIfAny();
        printKeyHash();

    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Clearing all system UI flags restores the default status bar before the brand colour
            // is applied; setStatusBarColor exists only from Lollipop on, hence the second check.
            getWindow().getDecorView()
                    .setSystemUiVisibility(0);
        }
        final int newStatusBarColor = getResources().getColor(R.color.color_brand_purpal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(newStatusBarColor);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        // Passes the current intent's data URI, which onNewIntent keeps up to date, so a link that
        // reopens the activity is the one Branch resolves.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    Log.i("BRANCH SDK", referringParams.toString());


                    // getString throws JSONException when the link has no referral_code, so the
                    // previously stored REFERRAL_CODE is left as it was;
                    // VerifyMobileNumberActivity reads this key when registering a social-login
                    // user.
                    try {
                        AppPrefs.setStringKeyvaluePrefs(context,"REFERRAL_CODE", referringParams.getString("referral_code"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (callOnResume){
            goToForward();
            Utils.printLog(this.getClass().getSimpleName() +" onResume");
        }else {
            callOnResume = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent: onStart then reads the new link data, but a new
        // intent's "message" extra is never parsed, because handleNotificationIfAny runs only in
        // onCreate.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending navigation so the app does not switch screens while in the background;
        // the next onResume schedules it again.
        splashHandler.removeMessages(1);
        Utils.printLog(this.getClass().getSimpleName() +" onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.printLog(this.getClass().getSimpleName() +" onStop");
    }

    private void  goToForward(){

        // When the helper reports that no location permission request is needed, the navigation
        // message is sent after 2000 ms; otherwise nothing is scheduled here and the flow
        // continues in onPermissionGranted.
        if (!PermissionHelperNew.needLocationPermission(SplashActivityNew.this,this)) {
            splashHandler.sendEmptyMessageDelayed(1, 2000);
        }

    }
    private void goToapp() {

        Intent intent = new Intent(SplashActivityNew.this, MainActivity.class);
        // These flags start the target in a fresh task, so this launch screen cannot be reached
        // with the back button; overridePendingTransition right after finish sets the fade
        // animation for the switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeoutscale);

    }
    private void goTonext() {

        Intent intent = new Intent(SplashActivityNew.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeoutscale);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array leaves the flag alone, so the next resume still schedules
        // navigation.
        if (permissions != null && permissions.length > 0) {
            callOnResume = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(boolean isAllGranted, boolean shownRequestPermissionDialog, String permission, int requestCode) {
        // Only request code 1225 is handled; when all permissions are granted goToForward runs
        // again, which checks once more and schedules navigation if no further request is needed.
        if (requestCode == 1225) {
            if (isAllGranted) {
                goToForward();
            } else {
                // The helper's shownRequestPermissionDialog flag picks the alert: true shows the
                // never-ask alert for 1225, false shows a denial alert for the specific
                // permission.
                if (shownRequestPermissionDialog) {
                    PermissionHelperNew.showNeverAskAlert(SplashActivityNew.this,true,1225);
                }else {
                    PermissionHelperNew.showSpecificDenyAlert(SplashActivityNew.this,permission,requestCode,true);
                }
            }

        }
    }


    public static boolean isEmulator() {
        // Returns true when any single build property matches one of the listed emulator markers;
        // one match is enough.
        return  Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    private void printKeyHash() {
        try {
            // Logs a Base64 SHA-1 digest of each signing certificate of this package; lookup and
            // digest failures are swallowed so startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e(getPackageName(), "KeyHash==" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
                /* Do Nothing on exception */
        } catch (NoSuchAlgorithmException e) {
            /* Do Nothing on exception */
        }
    }


    private void handleNotificationIfAny() {
        if (getIntent().getExtras() != null) {
            // Only the "message" extra is used; a non-String value throws ClassCastException,
            // which the catch below absorbs along with any failure while applying the payload.
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("message")) {
                    Object value = getIntent().getExtras().get(key);
                    if (value != null){
                        try {
                            onMessageReceived((String) value);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * The raw payload is logged and written to the log file before parsing, so even payloads that
     * fail to parse are recorded; a string rejected by Utils.checkValidString stops before that.
     */
    public void onMessageReceived(String messageStr) {
        LogFileHandler handler = LogFileHandler.getInstance();
        MyApplication app = (MyApplication)getApplication();
        Utils.printLog("Message: " + messageStr);
        if (!Utils.checkValidString(messageStr)) {
            return ;
        }
        if (handler != null) {
            handler.WriteDatainFile(app,messageStr);
        }
        NotificationModal modal = null;
        try {
            Gson gson = new Gson();
            modal = gson.fromJson(messageStr,NotificationModal.class);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        if (modal == null) {
            return;
        }

        NotificationModal.NotificationModalDetail details = modal.getDetails();
        if (details== null) {
            return;
        }

        DatabaseHandler dbHandler = app.getDatabaseHandler();
        String notificationType = details.getNotification_type();
        // Only "adminalert" is matched case-insensitively and stored whole as JSON in preferences;
        // "accept", "trip_started" and "completed" update the stored booking from the details, the
        // three cancellation or failure types delete it by booking id, and any other type is
        // ignored.
        if (notificationType.equalsIgnoreCase("adminalert")) {
            AppPrefs.setStringKeyvaluePrefs(this,
                    "adminalert", new Gson().toJson(details));
        }else if (notificationType.equals("accept")){
            dbHandler.updateBooking(details);
        }else if (notificationType.equals("driver_cancelled")){
            dbHandler.deleteBooking(details.getBooking_id());
        }else if (notificationType.equals("driver_accepted_cancel")){
            dbHandler.deleteBooking(details.getBooking_id());
        }else if (notificationType.equals("payment_failed")){
            dbHandler.deleteBooking(details.getBooking_id());
        }else if (notificationType.equals("trip_started")){
                dbHandler.updateBooking(details);
        }else if (notificationType.equals("completed")){

            if (dbHandler.updateBooking(details) > 0) {
            } else {
            }

        }
    }

}
