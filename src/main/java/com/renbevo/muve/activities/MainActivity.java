/*
 * The main screen after sign-in: it keeps the user here only while a stored access token exists,
 * and otherwise clears preferences and opens HomeActivity. Once location permission is held,
 * setupActivity builds the map, menu and REST helpers, connects the pusher and starts the location
 * and running-booking head services. Screens live in three containers: a full-screen one with a
 * back stack, and top and bottom panels over the map. onBackPressed walks those screens, and
 * notificationReceive turns incoming notification types into map state, dialogs and fragments.
 * While paused, fragment adds are skipped.
 */
package com.renbevo.muve.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrolix.AppUpdateChecker;
import com.garrolix.AppUpdatemodal;
import com.garrolix.DialogAppUpdater;
import com.fensavan.pusher.PusherHandler;
import com.torveNex.CustomTextview;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.permissions.PermissionHelperNew;
import com.renbevo.muve.Locationservice;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.RunningBookingHead;
import com.renbevo.muve.activities.contract.MainActivityInterface;
import com.renbevo.muve.bookings.endbooking.Rating_Frag;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.bookings.fareestimates.RideDetail_Frag;
import com.renbevo.muve.bookings.newbooking.AddressChooser_Frag;
import com.renbevo.muve.bookings.newbooking.Cabtype;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.SetupHomeWork;
import com.renbevo.muve.bookings.runningbooking.Driver_Frag;
import com.renbevo.muve.dialogs.AdminAlertDialog;
import com.renbevo.muve.dialogs.LeaveChatConfirmDialog;
import com.renbevo.muve.dialogs.Logout_confirmDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.dialogs.ReasonCancelDialog;
import com.renbevo.muve.dialogs.RunningBookingDialog;
import com.renbevo.muve.dialogs.StopReachedDialog;
import com.renbevo.muve.fcm.NotificationListner;
import com.renbevo.muve.fragments.DriverArrivalDetailFragment;
import com.renbevo.muve.fragments.EditprofileFirst;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.contact.SideMenuContactFragment;
import com.renbevo.muve.sidemenus.contact.livechat.LiveChat_Frag2;
import com.renbevo.muve.utilities.CountriesUtils;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;
import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ChatListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements  NotificationListner, LeftmenuHandler.LeftmenuListner, MainActivityInterface, RunningBookingHead.RunningBookingHeadListner, ChatListener {
    private static final String TAG = "MainActivity";
    MapHandler mapHandler;
    LeftmenuHandler leftmenuHandler;
    FragmentManager mFragmentManager;
    /**
     * Request code that makePremission passes to requestPermissions; the results reach
     * onRequestPermissionsResult and are handed on to PermissionHelperNew.
     */
    public static final int premissionRequest = 112;

    RelativeLayout rl_mainlayout;
    FrameLayout frag_container_full;
    /**
     * Static and set to this activity in onCreate before checkUserLogin reads preferences through
     * it, so it points at the most recently created instance.
     */
    public static Context mContext;
    private FrameLayout mFragMap;
    private FrameLayout mFragContainerBottom;
    private FrameLayout mFragContainerTop;
    private RelativeLayout mFragGroup;
    public TextView mTxtDriverArrivalTime;
    MyApplication myApplication;
    PusherHandler pusherHandler;
    RestClient restClient;
    public ViewGroup rootLayout;
    /**
     * Filled from the launching intent's "trackingdata" extra and handed to MapHandler in
     * findViews; it stays empty when the intent has no extras, and becomes null when extras exist
     * without that key, as Bundle.getString returns null for a missing key.
     */
    String trackingdata = "";
    /**
     * True while the activity is paused; fragment transactions are skipped meanwhile.
     */
    private boolean isActvityPause = false;

    /**
     * Bookings loaded from the local database by changeScreenToOngoingOnResume; its first entry
     * decides which booking the map shows after confirmation.
     */
    ArrayList<NotificationModal.NotificationModalDetail> notificationModalDetailArrayList = new ArrayList<>();
    private AddressChooser_Frag mAddressChooserFrag;
    private Cabtype mConfirmedCabType;
    private DriverArrivalDetailFragment mDriverArrivalDetailFragment;
    /**
     * This field and the three below are stored by saveRideConfirmDetails and cleared by
     * clearRideConfirmDetails; setRideConfirmDetails feeds them into a fresh RideDetail_Frag when
     * the activity resumes.
     */
    private CheckFareModalRest.CheckFareData mCheckFareData;
    private CheckFareModal mCheckFareModal;
    private LocationSeletionFragment.LocationmodalFull.Locationmodal mPickupLocation;
    private LocationSeletionFragment.LocationmodalFull.Locationmodal mDropLocation;
    /**
     * addFragment sets this true for a RideDetail_Frag and false for any other fragment; onResume
     * uses it to rebuild the ride detail screen, and onBackPressed uses it to show the map layout
     * instead of popping.
     */
    private boolean mRideDetailFragmentHasAdded;
    /**
     * addFragment clears this after committing a full-screen fragment; otherwise only the setter
     * changes it.
     */
    private boolean mHomeScreenVisible;
    /**
     * Set by onTripStarted and cleared by a "completed" notification; while true,
     * setDisappearDriverArrivalDetail leaves the driver arrival panel in place.
     */
    private boolean mHasTripStarted = false;
    /**
     * True only during the nested onBackPressed call made after the user confirms leaving the
     * contact screen's chat, so that one call skips the contact-screen checks.
     */
    private boolean mLeaveChatConfirmed = false;

    public boolean isHomeScreenVisible() {
        return mHomeScreenVisible;
    }

    public void setHomeScreenVisible(boolean homeScreenVisible) {
        this.mHomeScreenVisible = homeScreenVisible;
    }

    public void setAddressChooserFrag(AddressChooser_Frag addressChooserFrag) {
        this.mAddressChooserFrag = addressChooserFrag;
    }

    public void setRideDetailFragmentHasAdded(boolean rideDetailFragmentHasAdded) {
        this.mRideDetailFragmentHasAdded = rideDetailFragmentHasAdded;
    }

    public LeftmenuHandler getLeftmenuHandler() {
        return leftmenuHandler;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    public FragmentManager getmFragmentManager() {
        return mFragmentManager;
    }

    public void setConfirmedCabType(Cabtype confirmedCabType) {
        this.mConfirmedCabType = confirmedCabType;
    }

    /**
     * Registered through setReasonCancelDialog; a "driver_accepted_cancel" notification dismisses
     * it if it is showing.
     */
    private ReasonCancelDialog reasonCancelDialog;
    /**
     * onRequestPermissionsResult sets this false so that the onResume which follows the system
     * permission dialog only resets it instead of asking again; every other onResume asks.
     */
    boolean checkLocationPermission = true;
    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one.
     */
    public static boolean mHasCheckedActiveCards = false;
    public static boolean ismHasCheckedActiveCards() {
        return mHasCheckedActiveCards;
    }

    public static void setmHasCheckedActiveCards(boolean mHasCheckedActiveCards) {
        MainActivity.mHasCheckedActiveCards = mHasCheckedActiveCards;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the settings flag is reset, mContext is set before checkUserLogin
        // reads preferences through it, and the tracking extra is read before the login check. A
        // failed login check returns before any view lookup, and setupActivity builds nothing
        // until location permission exists.
        super.onCreate(savedInstanceState);

        // Starts with no pending settings round trip; checkLocationPermissionGrantFromSettings
        // acts only after this flag has been set true again.
        PermissionHelperNew.requestingPermissionFromSetting = false;
        myApplication = (MyApplication) getApplication();

        mContext = MainActivity.this;
        setContentView(R.layout.activity_main);
        // The first child of the content frame is the root of activity_main; getRectOnScreen
        // measures views against it.
        rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            trackingdata = bundle.getString("trackingdata");
        }

        if (!checkUserLogin()) {
            // goToLogin has already started HomeActivity and finished this activity, so no views
            // are looked up.
            return;
        }

        rl_mainlayout = findViewById(R.id.rl_mainlayout);
        mFragmentManager = getSupportFragmentManager();

        mFragGroup = findViewById(R.id.frag_group);
        mFragMap = findViewById(R.id.frag_map);
        // Each toolbar icon has a word beside it that shows only while the icon does.
        Utils.wordFollowsIcon(findViewById(R.id.iv_menubtn), findViewById(R.id.tv_menubtn_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_menubackbtn), findViewById(R.id.tv_menubackbtn_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_sosicon), findViewById(R.id.tv_sosicon_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_shareicon), findViewById(R.id.tv_shareicon_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_cross_btn), findViewById(R.id.tv_cross_btn_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_editprofile), findViewById(R.id.tv_editprofile_word));
        Utils.wordFollowsIcon(findViewById(R.id.iv_credit_card_delete_btn), findViewById(R.id.tv_credit_card_delete_btn_word));
        setupActivity();
        CountriesUtils countriesUtils = new CountriesUtils(this);
    }

    /**
     * Returns at once without location permission, so restClient, mapHandler and leftmenuHandler
     * stay null until the grant path in locationPermissionListener calls this again. Each run
     * builds new handlers through findViews, calls connectPusher, loads countries and help
     * categories, pushes the user to chat, resets the stored referral code and starts an update
     * check.
     */
    private void setupActivity() {
        if (!PermissionHelperNew.hasLocationPermission(this)) {
            return;
        }
        Utils.printLog(getClass().getSimpleName() + " setupActivity");
        findViews();
        pusherHandler = PusherHandler.getInstance();
        pusherHandler.connectPusher();

        myApplication.getDatabaseHandler();
        myApplication.callGetCountries();
        myApplication.callGetHelpCat();
        setupZophimChatDetail();
        AppPrefs.setStringKeyvaluePrefs(MainActivity.this, "REFERRAL_CODE", "");
        // The callback gets null when there is nothing to offer; the isFinishing check keeps a
        // dialog from being shown on an activity whose window is going away.
        new AppUpdateChecker(MainActivity.this, new AppUpdateChecker.onAppUpdateAvaliable() {
            @Override
            public void appUpdateAvaliable(AppUpdatemodal appUpdatemodal) {
                if (appUpdatemodal == null) {
                    return;
                }
                Utils.printLog(appUpdatemodal.toString());
                if (!MainActivity.this.isFinishing()) {
                    new DialogAppUpdater(MainActivity.this, appUpdatemodal).show();
                }
            }
        }).checkForUpdate();

    }

    /**
     * The answer comes back through locationPermissionListener, either directly or after
     * onRequestPermissionsResult forwards the system result to PermissionHelperNew.
     */
    private void checkLocationPermission() {
        Utils.printLog(getClass().getSimpleName() + " checkLocationPermission");
        PermissionHelperNew.needLocationPermission(this, locationPermissionListener);
    }

    /**
     * Handles only request code 1225. On a grant, setupActivity runs first because
     * startLocationService may call into mapHandler, which findViews creates. After a "never ask
     * again" denial the user is pointed to settings; any other denial shows the specific deny
     * alert. Other codes are ignored.
     */
    PermissionHelperNew.OnSpecificPermissionGranted locationPermissionListener = new PermissionHelperNew.OnSpecificPermissionGranted() {
        @Override
        public void onPermissionGranted(boolean isGranted, boolean isNeverAskAgain, String specificPermission, int requestCode) {
            switch (requestCode) {
                case 1225:
                    if (isGranted) {
                        setupActivity();
                        updateHeadService();
                        startLocationService();
                    } else if (isNeverAskAgain) {
                        PermissionHelperNew.showNeverAskAlert(MainActivity.this, true, 1225);
                    } else {
                        PermissionHelperNew.showSpecificDenyAlert(MainActivity.this, specificPermission, requestCode, true);
                    }
                    break;
            }
        }
    };

    /**
     * A return from the system settings screen delivers no permission result, so when a settings
     * round trip for code 1225 was pending and permission is now held, the granted path is
     * replayed by hand. The flag is cleared first, so this runs once per round trip.
     */
    private void checkLocationPermissionGrantFromSettings() {
        if (PermissionHelperNew.requestingPermissionFromSetting) {
            PermissionHelperNew.requestingPermissionFromSetting = false;
            if (PermissionHelperNew.requestingPermissionFromSettingCode == 1225
                    && PermissionHelperNew.hasLocationPermission(this)) {
                locationPermissionListener.onPermissionGranted(true, false,
                        Manifest.permission.ACCESS_FINE_LOCATION, 1225);
            }
        }
    }

    /**
     * Starts Locationservice when it is not running; otherwise it asks the map fragment to set up
     * its location check, which needs mapHandler, and so setupActivity must already have run.
     */
    private void startLocationService() {
        if (!PermissionHelperNew.hasLocationPermission(this)) {
            return;
        }
        Utils.printLog(getClass().getSimpleName() + " startLocationService");
        if (!isMyServiceRunning()) {
            Intent intent = new Intent(this, Locationservice.class);
            startService(intent);
        } else {
            mapHandler.getCustomMapFragment().setUplocationcheck();
        }
    }

    /**
     * Copies the stored user's name, email and phone into the Zopim chat visitor info; with no
     * stored user nothing is sent.
     */
    private void setupZophimChatDetail() {
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(MainActivity.this);
        if (userDetail == null) {
            return;
        }
        String name = userDetail.getFullName();
        String email = userDetail.getEmail();
        String phone = userDetail.getPhone();
        VisitorInfo visitorInfo = new VisitorInfo.Builder()
                .name(name)
                .email(email)
                .phoneNumber(phone)
                .build();
        ZopimChat.setVisitorInfo(visitorInfo);
    }

    /**
     * Every call replaces restClient, leftmenuHandler and mapHandler with new instances and then
     * asks MapHandler for the corporate self-booking status.
     */
    private void findViews() {
        restClient = new RestClient(this);
        leftmenuHandler = new LeftmenuHandler(this, this);
        mapHandler = new MapHandler(this, trackingdata, this);
        frag_container_full = findViewById(R.id.frag_container_full);
        mFragContainerBottom = findViewById(R.id.frag_container_bottom);
        mFragContainerTop = findViewById(R.id.frag_container_top);

        if (mapHandler != null) {
            mapHandler.getCorporateSelfBookingStatus();
        }
    }

    /**
     * Pops the entry at stackIndex and every entry above it. For example, with [A, B, C], index 1
     * pops B and C, and index 0 empties the stack. An empty stack does nothing. stackIndex must be
     * below the entry count, and an IllegalStateException from popping is swallowed.
     */
    public void clearStack(int stackIndex) {
        int stackSize = mFragmentManager.getBackStackEntryCount();
        if (stackSize > 0) {
            try {
                FragmentManager.BackStackEntry bsr = mFragmentManager.getBackStackEntryAt(stackIndex);
                mFragmentManager.popBackStack(bsr.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } catch (IllegalStateException ignore) {

            }
        }
    }

    /**
     * Returns true only when stored auth data holds an access token that passes
     * Utils.checkValidString; in both failing cases it wipes all preferences and goes to login,
     * which finishes this activity.
     */
    private boolean checkUserLogin() {
        Ridermodal.OauthTokenDetails od = AppPrefs.getAuthData(mContext);
        if (od != null) {
            String accssToken = od.getAccess_token();
            if (Utils.checkValidString(accssToken)) {
                return true;
            } else {
                AppPrefs.clearPrefsdata(mContext);
                goToLogin();
                return false;
            }
        } else {
            AppPrefs.clearPrefsdata(mContext);
            goToLogin();
            return false;
        }
    }

    /**
     * Scans the running services for Locationservice in this app's package; from Android O onward
     * getRunningServices reports only the caller's own services, which is all this check needs.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getPackageName().equals(service.service.getPackageName())) {
                if (Locationservice.class.getName().equals(service.service.getClassName())) {
                    Utils.printLog("MY service== " + "running");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isMyServiceRunning, but looking for the RunningBookingHead service.
     */
    public boolean isMyHeadServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getPackageName().equals(service.service.getPackageName())) {
                if (RunningBookingHead.class.getName().equals(service.service.getClassName())) {
                    Utils.printLog("MY Head service== " + "running");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Detaches this activity from application callbacks and marks the user as off the app, so
        // notificationReceive ignores notifications until onResume turns the flag back on; the
        // booking head service is stopped here and restarted from onResume.
        super.onStop();

        myApplication.setRunningBookingHeadListner(null);
        myApplication.setNotificationListnerforActivity(null);
        AppPrefs.setBooleanKeyvaluePrefs(MainActivity.this, "useronapp", false);
        stopService(new Intent(MainActivity.this, RunningBookingHead.class));
        Log.i(TAG, "onStop:");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pusherHandler is null when setupActivity returned early for lack of permission.
        if (pusherHandler != null) {
            pusherHandler.destroyPusher();
        }
        Intent in = new Intent(this, Locationservice.class);
        stopService(in);
    }

    @Override
    public void addFragment(Fragment fragment, boolean addToBacks, boolean clearStack, int backstackindex) {
        if (isActvityPause) {
            return;
        }
        if (fragment instanceof RideDetail_Frag) {
            mRideDetailFragmentHasAdded = true;
        } else {
            mRideDetailFragmentHasAdded = false;
        }
        if (clearStack) {
            clearStack(backstackindex);
        }
        if (fragment != null) {
            try {
                if (frag_container_full.getVisibility() == View.GONE) {
                    frag_container_full.setVisibility(View.VISIBLE);
                }
                mapHandler.hideLayout();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // Flushing pending transactions first lets isAdded reflect earlier commits.
                mFragmentManager.executePendingTransactions();
                if (fragment.isAdded()) { // if the fragment is already in container
                    // A fragment already attached is removed in its own transaction so the replace
                    // below can attach it again.
                    mFragmentManager.beginTransaction().remove(fragment).commit();
                }

                // The tag and the back stack name are both the simple class name;
                // setRideConfirmDetails and onBackPressed find fragments by exactly that name.
                transaction.replace(R.id.frag_container_full, fragment, fragment.getClass().getSimpleName());
                if (addToBacks) {
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                }
                transaction.commit();

                mHomeScreenVisible = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActvityPause = true;
        Log.i(TAG, "onPause:");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onResume() {
        // The pause flag is cleared first so the fragment adds below are allowed. Everything runs
        // inside one try, so an exception skips the remaining steps and is only printed.
        super.onResume();
        try {
            isActvityPause = false;
            if (restClient != null) {
                restClient.getconfigurations();
            }
            Log.i(TAG, "onResume:");
            // mapHandler exists here whenever the flag is true, since only addFragment sets it and
            // that path already used mapHandler; the screen is rebuilt only while no driver is
            // being pinged and no trip is running.
            if (mRideDetailFragmentHasAdded && !mapHandler.isPinging() && !mapHandler.isInTrip()) {
                setRideConfirmDetails();
            }

            if (checkUserLogin()) {
                myApplication.setRunningBookingHeadListner(MainActivity.this);
                myApplication.setNotificationListnerforActivity(MainActivity.this);
                AppPrefs.setBooleanKeyvaluePrefs(MainActivity.this, "useronapp", true);
                updateHeadService();
                startLocationService();
                // Asks for location permission on every resume except the one right after a
                // permission result, which only re-arms the flag.
                if (checkLocationPermission) {
                    checkLocationPermission();
                } else {
                    checkLocationPermission = true;
                }
                // Runs after the normal request, so a grant made in system settings is still
                // picked up on the way back.
                checkLocationPermissionGrantFromSettings();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a RideDetail_Frag is attached under its class-name tag. It removes that
     * fragment, then one second later adds a new one built from the saved fare and location data;
     * if the activity has been paused by then, addFragment drops it.
     */
    private void setRideConfirmDetails() {
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment fragment = mFragmentManager.findFragmentByTag(RideDetail_Frag.class.getSimpleName());
            if (fragment != null) {
                transaction.remove(fragment);
                transaction.commit();
                RideDetail_Frag rideDetailFrag = new RideDetail_Frag();
                rideDetailFrag.setData(mCheckFareData, mCheckFareModal, mPickupLocation, mDropLocation);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFragment(rideDetailFrag, true, false, 0);
                    }
                }, 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like addFragment but slides the fragment in from the bottom; it does not hide the map
     * layout, touch the ride detail flag or clear the home-screen flag, and is skipped while
     * paused.
     */
    public void addFragment2(Fragment fragment, boolean addToBacks, boolean clearStack, int backstackindex) {
        if (isActvityPause) {
            return;
        }
        if (clearStack) {
            clearStack(backstackindex);
        }
        if (fragment != null) {
            if (frag_container_full.getVisibility() == View.GONE) {
                frag_container_full.setVisibility(View.VISIBLE);
            }
            try {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enterfrombottom, R.anim.exittobottom);
                if (fragment.isAdded()) { // if the fragment is already in container
                    transaction.remove(fragment).commit();
                }

                transaction.replace(R.id.frag_container_full, fragment, fragment.getClass().getSimpleName());
                if (addToBacks) {
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                }
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message reaches the payment screen only when a RideDetailComplete is the current
     * full-screen fragment; otherwise it is dropped.
     */
    public void PendingPaymentDone(String message) {
        Fragment fragment = getFullFragment();
        if (fragment != null) {
            if (fragment instanceof RideDetailComplete) {
                ((RideDetailComplete) fragment).bookingPaySuccess(message);
            }
        }
    }

    /**
     * Returns whatever fragment currently fills the full-screen container, or null when it is
     * empty.
     */
    public Fragment getFullFragment() {

        return mFragmentManager.findFragmentById(R.id.frag_container_full);
    }

    @Override
    public void menuClick(View v) {
        // Handles three menu rows; any other view id is ignored. Logging out clears preferences
        // only after the confirmation dialog reports success.
        int id = v.getId();
        switch (id) {
            case R.id.ll_rateus:
                goToRateUs();
                break;
            case R.id.ll_logout:
                Dialog dialog = new Logout_confirmDialog(this, new Logout_confirmDialog.LogoutListner() {
                    @Override
                    public void Logoutsuccess(Dialog dialog) {
                        AppPrefs.clearPrefsdata(MainActivity.this);
                        goToLogin();
                    }
                });
                dialog.show();
                break;
            case R.id.ll_drivewithrooz:
                // The link is the web_url string resource with "drivers" appended.
                restClient.openBrowser(getString(R.string.web_url) + "drivers");
                break;
        }
    }


    public void makePremission() {
        // Requests fine and coarse location together under request code 112.
        String[] permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(this, permissionList, premissionRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            if (permissions.length > 0) {
                checkLocationPermission = false;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }


    @Override
    public void onBackPressed() {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.frag_container_full);
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Back stack entries with nothing in the container: the press is ignored.
            if (fragment == null) {
                return;
            }
            // Leaving a loaded live chat needs confirmation; the confirmed press goes straight to
            // the default handler and skips the rest of this method.
            if (fragment instanceof LiveChat_Frag2) {
                if (((LiveChat_Frag2) fragment).isChatLoaded()) {
                    new LeaveChatConfirmDialog(this, new LeaveChatConfirmDialog.LeaveLiveChatListener() {
                        @Override
                        public void onConfirmLeaveChat(Dialog dialog, int which) {
                            MainActivity.super.onBackPressed();
                        }
                    })
                            .show();
                } else {
                    super.onBackPressed();
                }
                return;
            }
            // On the contact screen's live chat tab, back first closes the offline form; leaving a
            // loaded chat there needs confirmation too, after which the press goes on as usual.
            if (fragment instanceof SideMenuContactFragment && !mLeaveChatConfirmed) {
                if (((SideMenuContactFragment) fragment).onBackPress()) {
                    return;
                }
                if (((SideMenuContactFragment) fragment).isChatTabLoaded()) {
                    new LeaveChatConfirmDialog(this, new LeaveChatConfirmDialog.LeaveLiveChatListener() {
                        @Override
                        public void onConfirmLeaveChat(Dialog dialog, int which) {
                            // The flag makes the nested call skip the contact-screen block, and
                            // resetting it afterwards makes the next press ask again.
                            mLeaveChatConfirmed = true;
                            onBackPressed();
                            mLeaveChatConfirmed = false;
                        }
                    }).show();
                    return;
                }
            }


            if (fragment instanceof SetupHomeWork) {
                SetupHomeWork setupHomeWork = (SetupHomeWork) fragment;
                // The home/work setup screen may consume the press itself, for example to step
                // back inside its own flow.
                if (setupHomeWork.onBackPress()) {
                    return;
                }
            }
            // Both rating and ride-detail screens recenter the map on the current location before
            // leaving, each through its own camera update.
            if (fragment instanceof Rating_Frag) {
                mapHandler.getCustomMapFragment().setZoomToCurrentLocationAndcallCameraUpdate2();
            }

            if (fragment instanceof RideDetail_Frag) {
                mapHandler.getCustomMapFragment().setZoomToCurrentLocationAndcallCameraUpdate();
            }
            // The bottom stack entry is looked up by name, which works because the name equals the
            // fragment tag. If it is the first profile edit and the stored user lacks a phone,
            // language or city, the activity finishes instead of going back.
            FragmentManager.BackStackEntry stackRecord = mFragmentManager.getBackStackEntryAt(0);

            if (mFragmentManager.findFragmentByTag(stackRecord.getName()) instanceof EditprofileFirst) {
                Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(MainActivity.this);
                if (userDetail == null || !(Utils.checkValidString(userDetail.getPhone()) &&
                        Utils.checkValidStringWithoutZero(userDetail.getLanguage()) &&
                        Utils.checkValidStringWithoutZero(userDetail.getCity()))) {
                    finish();
                    return;
                }

            }
            // The top entry can veto the press: a completed-ride screen until canUserBack allows
            // it, and a rating screen until a rating has been given.
            stackRecord = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
            fragment = mFragmentManager.findFragmentByTag(stackRecord.getName());
            if (fragment instanceof RideDetailComplete) {
                RideDetailComplete complete = (RideDetailComplete) fragment;
                if (!complete.canUserBack()) {
                    return;
                }
            } else if (fragment != null && fragment instanceof Rating_Frag) {
                Rating_Frag fareRating = (Rating_Frag) fragment;
                if (!fareRating.isRatinggiven()) {
                    return;
                }

            }


        }

        // handleDrawer returns true when it dealt with the press itself.
        boolean status = leftmenuHandler.handleDrawer();
        if (status) {
            return;
        }

        // Two or more entries: a normal pop, unless a ride detail screen was the last full-screen
        // add, in which case the map layout is shown and the stack is kept. For example, with two
        // entries and RideDetail_Frag on top, the press only reveals the map layout.
        if (mFragmentManager.getBackStackEntryCount() > 1 && !mRideDetailFragmentHasAdded) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignore) {

            }
        } else if (mFragmentManager.getBackStackEntryCount() > 1 && mRideDetailFragmentHasAdded) {
            mapHandler.showLayout();
        } else if (!mapHandler.checkMapvisible()) {
            mapHandler.showLayout();
        } else {
            // The map is visible and MapHandler did not consume the press. Because every count
            // above one was handled earlier, the stack here holds at most one entry.
            if (!mapHandler.onBackPress()) {
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry stackRecord = mFragmentManager.getBackStackEntryAt(0);
                    // A single pickup/drop selection entry is popped, the container is hidden and
                    // the map screen comes back; any other single entry is shown again over the
                    // map.
                    if (mFragmentManager.findFragmentByTag(stackRecord.getName()) instanceof LocationSeletionFragment) {
                        super.onBackPressed();
                        if (frag_container_full.getVisibility() == View.VISIBLE) {
                            frag_container_full.setVisibility(View.GONE);
                        }
                        mapHandler.visibleMapScreen();

                    } else {
                        if (!(frag_container_full.getVisibility() == View.VISIBLE)) {
                            frag_container_full.setVisibility(View.VISIBLE);
                            mapHandler.hideLayout();
                        }
                    }
                } else {
                    // An empty stack goes to the default handler, which can finish the activity; a
                    // still-visible container is hidden and the default handler is called once
                    // more.
                    try {
                        super.onBackPressed();
                    } catch (IllegalStateException ignore) {
                    }
                    if (frag_container_full.getVisibility() == View.VISIBLE) {
                        frag_container_full.setVisibility(View.GONE);
                        super.onBackPressed();
                    }
                }

            }
        }
    }

    @Override
    public void reloadHomeScreenAfterConfirmationScreen() {
        if (mFragGroup.getVisibility() == View.GONE) {
            mFragGroup.setVisibility(View.VISIBLE);
            mFragMap.setVisibility(View.VISIBLE);
        }
        frag_container_full.setVisibility(View.GONE);
        showTopFragment();
        addTopFragment(mAddressChooserFrag);
        showBottomFragment();
        addBottomFragment(new Cabtype());
        clearStack(0);
    }

    public void goToBookRide() {
        mapHandler.showLayout();
        clearStack(0);
    }

    private void goToLogin() {
        // The flags start HomeActivity in a fresh task that replaces this one, and finish() ends
        // this activity as well.
        Intent intn = new Intent(MainActivity.this, HomeActivity.class);
        intn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intn);
        finish();
    }


    private void goToRateUs() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Utils.printLog("uri==" + uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000, any result other than OK ends the activity after the toast.
        if (requestCode == 1000 && resultCode != Activity.RESULT_OK) {
            restClient.showToast("Please Enable Location it is required.");
            finish();
        }

    }


    /**
     * Set by RunningBookingstart from the head service; updateHeadService reads the booking count
     * label from it.
     */
    View runningBookingview;

    @Override
    public void RunningBookingstart(RunningBookingHead runningBookingHead, View RunningBooking) {
        // The floating head is attached to the main layout of this activity.
        runningBookingHead.setRootViewGroup(rl_mainlayout);
        runningBookingview = RunningBooking;
    }

    @Override
    public void RunningBookingClick() {
        new RunningBookingDialog(this).show();
    }

    /**
     * First starts an asynchronous reload of ongoing bookings. Then it starts the head service if
     * it is not running; if it is running, it writes the stored booking count into the head, for
     * example 3 shows "3", while a count of zero stops the service. Until the head view has been
     * delivered, a running service is left untouched.
     */
    public void updateHeadService() {
        changeScreenToOngoingOnResume();
        if (!isMyHeadServiceRunning()) {
            Intent in = new Intent(this, RunningBookingHead.class);
            startService(in);
        } else {
            if (runningBookingview != null) {
                CustomTextview headcounttext = runningBookingview.findViewById(R.id.tv_count);
                int count = myApplication.getDatabaseHandler().getBookingcount();
                if (count > 0) {
                    headcounttext.setText(String.valueOf(count));
                } else {
                    if (isMyHeadServiceRunning()) {
                        stopService(new Intent(MainActivity.this, RunningBookingHead.class));
                    }
                }
            }
        }
    }

    /**
     * Kept so a newer admin alert can dismiss the one already on screen.
     */
    AdminAlertDialog adminAlertDialog;

    /**
     * Any open alert is dismissed first, and a new one appears only while the stored "adminalert"
     * preference passes Utils.checkValidJSON. The dialog's callback runs this method again, which
     * replaces the dialog and re-reads the preference.
     */
    public void showAdminAlert() {
        if (adminAlertDialog != null && adminAlertDialog.isShowing()) {
            adminAlertDialog.dismiss();
        }
        if (!Utils.checkValidJSON(AppPrefs.getStringKeyvaluePrefs(this, "adminalert"))) {
            return;
        }

        adminAlertDialog = new AdminAlertDialog(this, new AdminAlertDialog.MessageListner() {
            @Override
            public void messageShow(Dialog dialog) {
                showAdminAlert();
            }
        });
        adminAlertDialog.show();
    }

    MessageDialog messageDialog;

    @Override
    public void notificationReceive(NotificationModal.NotificationModalDetail data) {
        boolean useronapp = AppPrefs.getBooleanKeyvaluePrefs(MainActivity.this, "useronapp");
        String type = data.getNotification_type();
        if (!useronapp) {
            return;
        }

        if (type.equals("adminalert")) {
            showAdminAlert();
            return;
        }
        if (type.equals("ongoing_notification")) {
            String message = data.getNotificationAlertMessage();
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = new MessageDialog(this, message, new MessageDialog.MessageDialogListner() {
                @Override
                public void buttonClick(Dialog dialg, View v) {
                    dialg.dismiss();
                }
            });
            messageDialog.show();
            return;
        }

        // status is true when another registered listener took the notification; the cancel and
        // payment-failure branches then leave dialogs to that listener.
        boolean status = myApplication.sendNotificationToNotificationListner(data);
        String bookingId = data.getBooking_id();
        String message = data.getNotificationAlertMessage();

        if (type.equals("trip_started")) {
            mapHandler.setPinging(false);
            restClient.showToast(message);
        } else if (type.equals("completed")) {
            mDriverArrivalDetailFragment = null;
            hideTopFragment();
            restClient.showToast(message);
            mHasTripStarted = false;
            mapHandler.setStopsAdded(false);
            mapHandler.setStopsList(null);
            if (mapHandler.getCabtype() != null && mapHandler.getCabtype().isVisible()) {
                RideDetailComplete rideDetailComplete = new RideDetailComplete();
                rideDetailComplete.setBookingId(bookingId);
                addFragment(rideDetailComplete, true, true, 0);
            }
        } else if (type.equals("driver_cancelled")) {
            mapHandler.setStopsAdded(false);
            mapHandler.setStopsList(null);
            if (mapHandler != null && mapHandler.getBookingData() != null && mapHandler.getBookingData().getBooking_id() != null) {
                mapHandler.setPinging(true);
                mapHandler.retryForAnotherDriver(mapHandler.getBookingData().getBooking_id());
            }
        } else if (type.equals("driver_accepted_cancel")) {
            // Resets the map to type 1 with no booking id and closes the reason dialog. If charges
            // were applied ("Y") the completed-ride screen opens for payment; otherwise the
            // message is shown. The location service is then checked again.
            mapHandler.setPinging(false);
            mapHandler.setStopsAdded(false);
            mapHandler.setStopsList(null);
            mapHandler.setMapType(1);
            mapHandler.setMapBookingid("");
            if (reasonCancelDialog != null && reasonCancelDialog.isShowing()) {
                reasonCancelDialog.dismiss();
            }
            if (!status && messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            if (data.getCancellation_charges_applied().equals("Y")) {
                RideDetailComplete rideDetailComplete = new RideDetailComplete();
                rideDetailComplete.setBookingId(bookingId);
                addFragment(rideDetailComplete, true, true, 0);
            } else {
                messageDialog = new MessageDialog(this, message, new MessageDialog.MessageDialogListner() {
                    @Override
                    public void buttonClick(Dialog cancelledDialog, View v) {
                        cancelledDialog.dismiss();
                    }
                });
                messageDialog.show();
            }
            startLocationService();
        } else if (type.equals("payment_failed")) {

            // Pinging stops and the message is shown only when no other listener took the
            // notification.
            if (!status) {
                mapHandler.stopPinging();
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new MessageDialog(this, message, new MessageDialog.MessageDialogListner() {
                    @Override
                    public void buttonClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
                messageDialog.show();
            }
        } else if (type.equals("accept")) {
            // The top panel is rebuilt, pinging ends, the trip is marked running, and a driver
            // panel for the booking goes to the bottom.
            mapHandler.hideTopFragment();
            mapHandler.setPinging(false);
            mapHandler.setInTrip(true);
            mapHandler.showTopFragment();
            Driver_Frag frag = new Driver_Frag();
            frag.setBookingId(data.getBooking_id());
            mapHandler.showbottomFragment(frag);

        } else if (type.equals("stop_reached")) {
            // Saves the new stops into the stored booking, rebuilds pickup, drop and stops for the
            // map, and then shows the reached address. Any exception, for example unparsable
            // coordinates or a missing stored booking, ends the branch before the map and dialog
            // change.
            LocationSeletionFragment.LocationmodalFull.Locationmodal fromLocation = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
            LocationSeletionFragment.LocationmodalFull.Locationmodal toLocation = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
            try {
                NotificationModal.NotificationModalDetail bookingModal = myApplication.getDatabaseHandler().getsingleBooking(data.getBooking_id());
                bookingModal.setStops(data.getStops());
                myApplication.getDatabaseHandler().updateBooking(bookingModal);

                fromLocation.setLatitude(Double.parseDouble(bookingModal.getFrom_latitude()));
                fromLocation.setLongitude(Double.parseDouble(bookingModal.getFrom_longitude()));
                fromLocation.setDescription(bookingModal.getPikupaddress());
                fromLocation.setFulladdress(bookingModal.getPikupaddress());

                toLocation.setLatitude(Double.parseDouble(bookingModal.getTo_latitude()));
                toLocation.setLongitude(Double.parseDouble(bookingModal.getTo_longitude()));
                toLocation.setDescription(bookingModal.getDropaddress());
                toLocation.setFulladdress(bookingModal.getDropaddress());
                StopsAddressListModel stopsAddressListModel = new StopsAddressListModel();
                stopsAddressListModel.setPickupLocation(fromLocation);
                stopsAddressListModel.setDropLocation(toLocation);

                ArrayList<StopsAddressListModel.WayPointModel> wayPointModels = data.getStops();
                // Each stop takes the first empty slot of three. For example, [X, Y] gives stop1
                // X, stop2 Y and no stop3; a fourth stop or any later one is dropped.
                for (StopsAddressListModel.WayPointModel wayPointModel : wayPointModels) {
                    if (stopsAddressListModel.getStop1() == null) {
                        stopsAddressListModel.setStop1(wayPointModel);
                    } else if (stopsAddressListModel.getStop2() == null) {
                        stopsAddressListModel.setStop2(wayPointModel);
                    } else if (stopsAddressListModel.getStop3() == null) {
                        stopsAddressListModel.setStop3(wayPointModel);
                    }
                }

                mapHandler.setStopsList(stopsAddressListModel);
                mapHandler.updatePickupDropPointLocation(fromLocation, toLocation);
                new StopReachedDialog(MainActivity.this, data.getReached_address()).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every type except the two early-return types refreshes the booking head afterwards.
        updateHeadService();
    }

    /**
     * Builds a rect from the display metrics' width and height at the origin, for example (0, 0,
     * 1080, 1920) on a 1080 by 1920 display.
     */
    public Rect getDeviceRect() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return new Rect(0, 0, width, height);
    }

    /**
     * method to get the rect on the correct position relative to the updated parent.
     */
    public Rect getRectOnScreen(View view) {
        Rect childRect = new Rect();
        view.getDrawingRect(childRect);
        rootLayout.offsetDescendantRectToMyCoords(view, childRect);
        return childRect;
    }

    /**
     * Start Zopfim chat methods
     */

    @Override
    public void onChatLoaded(Chat chat) {
        Utils.printLog("Zophimchat=onChatLoaded()");
    }

    @Override
    public void onChatInitialized() {
        Utils.printLog("Zophimchat=onChatInitialized()");
    }

    @Override
    public void onChatEnded() {
        Utils.printLog("Zophimchat=onChatEnded()");
    }


    /**
     * end Zopfim chat methods
     */

    public void changeScreenToOngoingOnResume() {
        // Each call starts a new task, so overlapping calls each replace the list when they
        // finish. With no stored bookings the list is emptied and the map is left as it is;
        // otherwise the first booking is shown as confirmed.
        AsyncTask asyncTask = new AsyncTask<Void, Void, ArrayList<NotificationModal.NotificationModalDetail>>() {
            @Override
            protected ArrayList<NotificationModal.NotificationModalDetail> doInBackground(Void... voids) {
                // Runs off the main thread. The bookings are only loaded here; the shared list is
                // cleared, refilled and read only in onPostExecute.
                return myApplication.getDatabaseHandler().getAllBookings();
            }

            @Override
            protected void onPostExecute(ArrayList<NotificationModal.NotificationModalDetail> arraylist) {
                super.onPostExecute(arraylist);
                notificationModalDetailArrayList.clear();
                if (arraylist.size() > 0) {
                    notificationModalDetailArrayList.addAll(arraylist);
                }

                if (notificationModalDetailArrayList != null && !notificationModalDetailArrayList.isEmpty()) {
                    NotificationModal.NotificationModalDetail detail = notificationModalDetailArrayList.get(0);
                    getMapHandler().showAfterConfirmBooking(detail.getBooking_id());
                }
            }
        }.execute();
    }

    public void showSnackbar(final String message) {
        // The snackbar is anchored to the drawer view and shown for the long duration.
        Snackbar.make(findViewById(R.id.drawer), message, Snackbar.LENGTH_LONG)
                .show();
    }

    public void setDisappearDriverArrivalDetail() {
        // Once the trip has started the arrival panel stays; before that, it is removed through
        // MapHandler.
        if (mHasTripStarted) {
            return;
        }
        mapHandler.removeFragment(mDriverArrivalDetailFragment);

    }

    public void onTripStarted() {
        // The flag changes at once, but the label restyles one second later and only if it is
        // still in the layout at that time.
        mHasTripStarted = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView txtDriverArrivalTime = findViewById(R.id.txtDriverArrivalTime);
                if (txtDriverArrivalTime == null) {
                    return;
                }
                txtDriverArrivalTime.setBackgroundResource(R.drawable.bg_trip_started);
                txtDriverArrivalTime.setText(R.string.trip_started);
            }
        }, 1000);
    }

    public void setDriverArrivalVisible(DriverArrivalDetailFragment driverArrivalDetailFragment) {
        // A new panel is ignored while the current one is visible; otherwise it is stored, so
        // later removal targets it, and added to the top container.
        if (mDriverArrivalDetailFragment != null && mDriverArrivalDetailFragment.isVisible()) {
            return;
        }
        this.mDriverArrivalDetailFragment = driverArrivalDetailFragment;
        addTopFragment(driverArrivalDetailFragment);
    }

    public void setDriverArrivalText(String text) {
        // Does nothing when the arrival label is not currently in the layout.
        final TextView txtDriverArrivalTime = findViewById(R.id.txtDriverArrivalTime);
        if (txtDriverArrivalTime == null) {
            return;
        }
        txtDriverArrivalTime.setText(text);
    }

    @Override
    public void hideTopFragment() {
        // Removes the top container's views directly, without a fragment transaction, and leaves
        // its visibility unchanged.
        mFragContainerTop.removeAllViews();
    }

    @Override
    public void showTopFragment() {
        // Only makes the top container visible; the panel inside is added separately through
        // addTopFragment.
        mFragContainerTop.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBottomFragment() {
        mFragContainerBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void addBottomFragment(Fragment bottomFragment) {
        if (bottomFragment != null) {
            try {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enterfrombottom, R.anim.exittobottom, R.anim.enterfrombottom, R.anim.exittobottom);
                transaction.replace(R.id.frag_container_bottom, bottomFragment, bottomFragment.getClass().getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bottomFragment instanceof Cabtype) {
            Handler handler = new Handler();
            handler.postDelayed(() ->
                            mapHandler.getCabtype().getCabTypesFromServer("LK")
                    , 2000);
        }
    }

    @Override
    public void hideBottomFragment() {
        // Unlike hideTopFragment, this also hides the bottom container.
        mFragContainerBottom.removeAllViews();
        mFragContainerBottom.setVisibility(View.GONE);
    }

    @Override
    public void addTopFragment(Fragment topFragment) {
        if (topFragment != null) {
            try {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enterfromtop, R.anim.exittotop, R.anim.enterfromtop, R.anim.exittotop);
                transaction.replace(R.id.frag_container_top, topFragment, topFragment.getClass().getSimpleName());
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void saveRideConfirmDetails(CheckFareModalRest.CheckFareData mCheckFareData, CheckFareModal mCheckFareModal, LocationSeletionFragment.LocationmodalFull.Locationmodal mPickupLocation, LocationSeletionFragment.LocationmodalFull.Locationmodal mDropLocation) {
        this.mCheckFareData = mCheckFareData;
        this.mCheckFareModal = mCheckFareModal;
        this.mPickupLocation = mPickupLocation;
        this.mDropLocation = mDropLocation;
    }

    public void clearRideConfirmDetails() {
        this.mCheckFareData = null;
        this.mCheckFareModal = null;
        this.mPickupLocation = null;
        this.mDropLocation = null;
    }

    public void setReasonCancelDialog(ReasonCancelDialog reasonCancelDialog) {
        this.reasonCancelDialog = reasonCancelDialog;
    }

    /**
     * Holds only the latitude and longitude from setCurrentLatLng; getLocationModel hands out this
     * same instance, so callers see later updates.
     */
    private LocationSeletionFragment.LocationmodalFull.Locationmodal mLocationModel = new LocationSeletionFragment.LocationmodalFull.Locationmodal();

    public LocationSeletionFragment.LocationmodalFull.Locationmodal getLocationModel() {
        return mLocationModel;
    }

    public void getLatLong() {
        // Needs fine or coarse location permission and returns silently with neither. The result
        // arrives asynchronously: a null last location, which happens when none is known yet,
        // changes nothing, and a failed task shows a toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful()) {
                    Location location = task.getResult();
                    // no last known location yet
                    if (location == null) {
                        return;
                    }
                    setCurrentLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                } else {
                    Toast.makeText(myApplication, "Couldn't get the current location.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    public void setCurrentLatLng(LatLng currentLatLng) {
        mLocationModel.setLatitude(currentLatLng.latitude);
        mLocationModel.setLongitude(currentLatLng.longitude);
    }

    /**
     * Both progress dialog methods go through restClient, which exists only after findViews has
     * run.
     */
    public void showProDialog() {
        restClient.showProgDialog();
    }

    public void hideProDialog() {
        restClient.hideProgDialog();
    }

    public RestClient getRestClient() {
        return restClient;
    }
}
