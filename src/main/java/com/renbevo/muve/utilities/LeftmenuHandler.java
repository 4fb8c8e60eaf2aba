/*
 * Runs the navigation drawer and toolbar for a host activity. setupViews looks up the toolbar and
 * drawer views from the activity layout and makes this handler the click listener for the drawer
 * rows and toolbar buttons. onClick and handleClick then either report a row to the
 * LeftmenuListner through menuClick or build a new fragment, give it a reference back to this
 * handler, and pass it to addFragment. setHeader restyles the toolbar and status bar from the
 * title, switching between a transparent full-screen look for the request-ride screen and a solid
 * bar elsewhere, and it caches measured heights between these switches. The ambulance row runs a
 * chain of steps: confirm dialog, phone-state permission, a registration request if no app id is
 * held yet, an ambulance request carrying the current location, and finally a phone call once call
 * permission is granted.
 */
package com.renbevo.muve.utilities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.garrolix.AppUpdateUtils;
import com.torveNex.CustomTextview;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.permissions.PermissionHelperNew;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.ConfirmDialog;
import com.renbevo.muve.fragments.About_Frag;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.SuwaseriyaRegistrationModel;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.charity.SideMenuImSupporting;
import com.renbevo.muve.sidemenus.contact.SideMenuContactFragment;
import com.renbevo.muve.sidemenus.favdrivers.FavDriver_Frag;
import com.renbevo.muve.sidemenus.myrides.RideHistory_Frag;
import com.renbevo.muve.sidemenus.notification.Notification;
import com.renbevo.muve.sidemenus.payment.SideMenuPaymentFragment;
import com.renbevo.muve.sidemenus.profile.Profile_Frag;
import com.renbevo.muve.sidemenus.promos.SideMenuPromotionsFragment;
import com.renbevo.muve.sidemenus.referral.ReferralFragment;
import com.renbevo.muve.sidemenus.support.SideMenuSupportFragment;

public class LeftmenuHandler implements View.OnClickListener, ApiHitListener {

    /**
     * Host activity; every view lookup runs against its layout, and the book-ride, ambulance and
     * location paths cast it to MainActivity.
     */
    AppCompatActivity _activity;

    DrawerLayout drawerLayout;
    NavigationView navigationview;
    ImageView iv_profilepic, iv_menubtn, iv_menubackbtn;
    LinearLayout ll_bookride, ll_favdriver, ll_myrides, ll_ambulance, ll_notificationlay, ll_offer, ll_support, ll_drivewithrooz, ll_about, ll_rateus, ll_logout, ll_payments, ll_contactlay, linearLayout4, toolbar, ll_im_suppoting;
    private LinearLayout mLilReferralEarnings;
    private RelativeLayout rl_toolbarinner;
    LinearLayout main_toolbar_layout;
    CustomTextview tv_username, tv_header, view_profile_header;
    TextView tv_appversion;
    LeftmenuListner leftmenuListner;
    ProgressBar pb_iamge;

    /**
     * Refreshed from AppPrefs by each setprofile call; callAmbulance reads the first name and
     * phone from it when it has to register.
     */
    Ridermodal.UserDetail userDetail;

    /**
     * Tints for the menu icon: purple is used over the transparent request-ride toolbar, white
     * over the colored toolbars of every other screen.
     */
    PorterDuffColorFilter iv_menu_filter_white;
    PorterDuffColorFilter iv_menu_filter_purpal;

    /**
     * Toolbar height captured in the non-main branch of setupStatusBar just before the toolbar
     * switches to WRAP_CONTENT; 0 means nothing has been captured yet, and the main branch then
     * skips its size restore.
     */
    int toolBarHeight = 0;
    /**
     * Drawer height measured in the non-main branch; the main branch pins the root to this height
     * for 100 ms when it switches back.
     */
    int mainWidowHeight_without_statusbar = 0;
    /**
     * Drawer height first seen in the main branch, set only while still 0; the non-main branch
     * pins the root to it for 100 ms when leaving the main layout.
     */
    int mainWidowHeight_with_statusbar = 0;
    FrameLayout android_content;
    private RestClient restClient;
    /**
     * Stays null until a registration response (request code 76) supplies an app id; callAmbulance
     * uses it to choose between registering and requesting.
     */
    private String suwaseriyaAppId;
    /**
     * The activity's content view must already be set, because setupViews finds views by id and
     * calls methods on them directly, so a missing view throws NullPointerException. The color
     * filters are built before setupViews, which needs them only later, through setupStatusBar.
     */
    public LeftmenuHandler(AppCompatActivity activity, LeftmenuListner leftmenuListner) {
        _activity = activity;
        this.leftmenuListner = leftmenuListner;
        iv_menu_filter_white = new PorterDuffColorFilter(_activity.getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        iv_menu_filter_purpal = new PorterDuffColorFilter(_activity.getResources().getColor(R.color.color_default_purple), PorterDuff.Mode.SRC_ATOP);
        setupViews();
    }

    public LeftmenuListner getLeftmenuListner() {
        return leftmenuListner;
    }

    public void setLeftmenuListner(LeftmenuListner leftmenuListner) {
        this.leftmenuListner = leftmenuListner;
    }

    /**
     * Toolbar children are looked up inside the toolbar and menu rows inside the navigation view,
     * so ids only need to be unique within those containers. The profile is loaded once here and
     * again each time the drawer opens.
     */
    private void setupViews() {
        android_content = _activity.findViewById(android.R.id.content);
        toolbar = _activity.findViewById(R.id.toolbar);
        rl_toolbarinner = _activity.findViewById(R.id.rl_toolbarinner);
        drawerLayout = _activity.findViewById(R.id.drawer);
        // Only the opened event is used: the name and picture are reloaded on every open so that
        // profile edits show up without rebuilding the handler.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setprofile();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        main_toolbar_layout = toolbar.findViewById(R.id.main_toolbar_layout);
        iv_menubtn = toolbar.findViewById(R.id.iv_menubtn);
        iv_menubackbtn = toolbar.findViewById(R.id.iv_menubackbtn);
        tv_header = toolbar.findViewById(R.id.tv_header);


        navigationview = _activity.findViewById(R.id.navigationview);
        iv_profilepic = navigationview.findViewById(R.id.iv_profilepic);
        tv_username = navigationview.findViewById(R.id.tv_username);
        tv_appversion = navigationview.findViewById(R.id.tv_appversion);
        ll_bookride = navigationview.findViewById(R.id.ll_bookride);
        ll_favdriver = navigationview.findViewById(R.id.ll_favdriver);
        ll_myrides = navigationview.findViewById(R.id.ll_myrides);
        ll_ambulance = navigationview.findViewById(R.id.ll_ambulance);
        view_profile_header = navigationview.findViewById(R.id.view_profile_header);
        ll_notificationlay = navigationview.findViewById(R.id.ll_notificationlay);
        mLilReferralEarnings = navigationview.findViewById(R.id.lilReferral);
        ll_offer = navigationview.findViewById(R.id.ll_offer);
        ll_support = navigationview.findViewById(R.id.ll_support);
        ll_im_suppoting = navigationview.findViewById(R.id.ll_im_suppoting);
        ll_about = navigationview.findViewById(R.id.ll_about);
        ll_rateus = navigationview.findViewById(R.id.ll_rateus);
        ll_drivewithrooz = navigationview.findViewById(R.id.ll_drivewithrooz);
        linearLayout4 = navigationview.findViewById(R.id.linearLayout4);
        ll_logout = navigationview.findViewById(R.id.ll_logout);
        pb_iamge = navigationview.findViewById(R.id.pb_iamge);


        // Every clickable view shares this one listener; onClick tells them apart by view id.
        iv_menubtn.setOnClickListener(this);
        iv_menubackbtn.setOnClickListener(this);
        ll_bookride.setOnClickListener(this);
        ll_favdriver.setOnClickListener(this);
        ll_myrides.setOnClickListener(this);
        ll_ambulance.setOnClickListener(this);
        view_profile_header.setOnClickListener(this);
        ll_notificationlay.setOnClickListener(this);
        mLilReferralEarnings.setOnClickListener(this);
        ll_offer.setOnClickListener(this);
        ll_support.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_rateus.setOnClickListener(this);
        ll_drivewithrooz.setOnClickListener(this);
        linearLayout4.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_im_suppoting.setOnClickListener(this);

        // Payments and contact rows are wired like the others and reach handleClick through
        // onClick's default case.
        ll_payments = navigationview.findViewById(R.id.ll_payments);
        ll_contactlay = navigationview.findViewById(R.id.ll_contactlay);
        ll_payments.setOnClickListener(this);
        ll_contactlay.setOnClickListener(this);
        setprofile();

        // Created last, with this handler as its ApiHitListener, so the registration and ambulance
        // responses come back to onSuccessResponse.
        restClient = new RestClient(_activity, this);
    }

    /**
     * Two looks are chosen by the title: if it equals the text_title_requestride string, the main
     * layout gets a transparent, full-screen toolbar; any other title, including null, gets a
     * solid toolbar. Each branch saves heights that the other branch later uses to resize the
     * window root.
     */
    public void setupStatusBar(String title) {
        boolean isMainLayout = title != null && title.equals(_activity.getString(R.string.text_title_requestride));
        if (isMainLayout) {
            main_toolbar_layout.setVisibility(View.VISIBLE);
            tv_header.setVisibility(View.INVISIBLE);
            // The drawer height is recorded only on the first visit to the main layout, so later
            // calls keep the first measurement.
            if (mainWidowHeight_with_statusbar == 0)
                mainWidowHeight_with_statusbar = drawerLayout.getHeight();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // API 23 and above get dark status bar icons so that they stay visible on the
            // transparent bar.
            if (currentapiVersion >= 23)
                _activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            toolbar.setBackgroundColor(_activity.getResources().getColor(R.color.color_transprent));
            rl_toolbarinner.setBackgroundColor(_activity.getResources().getColor(R.color.color_transprent));
            iv_menubtn.setColorFilter(iv_menu_filter_purpal);
            int padding = _activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
            iv_menubtn.setPadding(padding, padding, padding, padding);
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                _activity.getWindow().setStatusBarColor(_activity.getResources().getColor(R.color.color_transprent));
            }
            // The whole flag value is compared against LAYOUT_FULLSCREEN, not a single bit, so any
            // other combination of flags lets this block run.
            if (_activity.getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
                if (currentapiVersion >= Build.VERSION_CODES.M) {
                    _activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= 16) {
                    _activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                // Runs only after a non-main screen has captured the toolbar height; this puts
                // back the fixed height that was replaced by WRAP_CONTENT.
                if (toolBarHeight > 0) {
                    if (mainWidowHeight_with_statusbar == 0)
                        mainWidowHeight_with_statusbar = drawerLayout.getHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    layoutParams.height = toolBarHeight;
                    toolbar.setLayoutParams(layoutParams);
                    final ViewGroup.LayoutParams rootParams;
                    // Relies on the decor hierarchy having a FrameLayout two levels above
                    // android.R.id.content; any other parent type throws ClassCastException here.
                    final FrameLayout action_bar_root_parent = (FrameLayout) (android_content.getParent()).getParent();
                    rootParams = action_bar_root_parent.getLayoutParams();
                    // The root is pinned to the height measured without the status bar and reset
                    // to MATCH_PARENT 100 ms later, which forces a relayout under the new flags.
                    // Example: with a non-main drawer height of 1800 px, the root stays at 1800 px
                    // for 100 ms and then fills its parent again.
                    rootParams.height = mainWidowHeight_without_statusbar;
                    action_bar_root_parent.setLayoutParams(rootParams);
                    action_bar_root_parent.requestLayout();
                    action_bar_root_parent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            action_bar_root_parent.setLayoutParams(rootParams);
                        }
                    }, 100);
                }
            }
        } else {
            int colorToolbar = _activity.getResources().getColor(R.color.color_default_purple);
            int colorRoot = _activity.getResources().getColor(R.color.color_default_purple);
            int colorStatus = _activity.getResources().getColor(R.color.color_default_purple);

            // The inner if has no braces of its own and belongs to this null check, so a null
            // title keeps the default colors.
            if (title != null)
                if (title.equals(_activity.getString(R.string.text_header_rate_your_driver)) || title.equals(_activity.getString(R.string.text_header_imsupporting)) || title.equals(_activity.getString(R.string.text_header_profile))) {
                    colorToolbar = _activity.getResources().getColor(R.color.color_brand_purpal);
                    colorStatus = _activity.getResources().getColor(R.color.color_brand_purpal);
                    colorRoot = _activity.getResources().getColor(R.color.color_brand_purpal);
                }

            // INVISIBLE rather than GONE, so the main toolbar layout keeps its space while the
            // plain header text is shown.
            main_toolbar_layout.setVisibility(View.INVISIBLE);
            tv_header.setVisibility(View.VISIBLE);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;


            toolbar.setBackgroundColor(colorToolbar);
            rl_toolbarinner.setBackgroundColor(colorRoot);
            iv_menubtn.setColorFilter(iv_menu_filter_white);
            int padding = _activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
            iv_menubtn.setPadding(padding, padding, padding, padding);
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                _activity.getWindow().setStatusBarColor(colorStatus);
            }

            // Runs only when some system UI flag is still set, as after leaving the main layout.
            // The toolbar and drawer heights are read before the flags are cleared, because the
            // main branch needs those values to restore its layout.
            if (_activity.getWindow().getDecorView().getSystemUiVisibility() != 0) {
                toolBarHeight = toolbar.getHeight();
                mainWidowHeight_without_statusbar = drawerLayout.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.setLayoutParams(layoutParams);
                // Removes the top padding that made room under the status bar while the layout was
                // full screen.
                toolbar.setPadding(toolbar.getPaddingLeft(), 0, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    _activity.getWindow().getDecorView().setSystemUiVisibility(0);
                }

                // Skipped until the main branch has measured its height; the same 100 ms
                // pin-then-MATCH_PARENT step then settles the root under the cleared flags.
                if (mainWidowHeight_with_statusbar > 0) {
                    final ViewGroup.LayoutParams rootParams;
                    final FrameLayout action_bar_root_parent = (FrameLayout) (android_content.getParent()).getParent();
                    rootParams = action_bar_root_parent.getLayoutParams();
                    rootParams.height = mainWidowHeight_with_statusbar;
                    action_bar_root_parent.setLayoutParams(rootParams);
                    action_bar_root_parent.requestLayout();
                    action_bar_root_parent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            action_bar_root_parent.setLayoutParams(rootParams);
                        }
                    }, 100);
                }
            }

        }
    }

    /**
     * The text is set before the restyle, which keys on the same title, so callers that change
     * screens keep the header and the toolbar style in step.
     */
    public void setHeader(String title) {
        tv_header.setText(title);
        setupStatusBar(title);
    }

    /**
     * On home, the menu button shows and the drawer unlocks; elsewhere the button turns INVISIBLE
     * (keeping its space) and the drawer is locked closed.
     */
    public void setMenuVisiblity(boolean isHome) {
        if (isHome)
            iv_menubtn.setVisibility(View.VISIBLE);
        else
            iv_menubtn.setVisibility(View.INVISIBLE);

        handleDrawerLock(!isHome);
    }

    /**
     * Sets the same lock modes as setDrawerLocked: true locks the drawer closed, false unlocks it.
     */
    private void handleDrawerLock(boolean lock) {
        if (lock)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //--------disable
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);  //------enable
    }

    /**
     * Intended for back-press handling: returns true only when it closed an open drawer, so the
     * caller can skip its own back action.
     */
    public boolean handleDrawer() {
        if (drawerLayout.isDrawerOpen(navigationview)) {
            drawerLayout.closeDrawers();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rate us, logout and both drive rows are handed to the host via menuClick after the drawer
     * closes; every other view goes to handleClick. With no listener set, these four rows do
     * nothing and the drawer stays open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menubtn:
                if (drawerLayout.isDrawerOpen(navigationview))
                    drawerLayout.closeDrawers();
                else {
                    drawerLayout.openDrawer(navigationview);

                }
                break;

            case R.id.iv_menubackbtn:
                if (_activity != null) {
                    _activity.onBackPressed();
                }
                break;
            case R.id.ll_rateus:
                if (getLeftmenuListner() != null) {
                    drawerLayout.closeDrawers();
                    getLeftmenuListner().menuClick(ll_rateus);
                }
                break;
            case R.id.ll_logout:
                if (getLeftmenuListner() != null) {
                    drawerLayout.closeDrawers();
                    getLeftmenuListner().menuClick(ll_logout);
                }
                break;
            // This row reports ll_drivewithrooz rather than itself, so the listener receives the
            // same view for both drive rows.
            case R.id.linearLayout4:
                if (getLeftmenuListner() != null) {
                    drawerLayout.closeDrawers();
                    getLeftmenuListner().menuClick(ll_drivewithrooz);
                }
                break;
            case R.id.ll_drivewithrooz:
                if (getLeftmenuListner() != null) {
                    drawerLayout.closeDrawers();
                    getLeftmenuListner().menuClick(ll_drivewithrooz);
                }
                break;
            default:
                handleClick(v);
                break;

        }
    }

    /**
     * Each fragment case creates a fresh instance and hands it this handler. After the switch, the
     * drawer closes and addFragment is called with replace and back stack both true and animation
     * type 0. Rows without a fragment case, such as book ride and ambulance, reach that call with
     * fragment still null.
     */
    public void handleClick(View v) {
        Fragment fragment = null;
        switch (v.getId()) {
            // Requires the host to be a MainActivity; any other activity type throws
            // ClassCastException.
            case R.id.ll_bookride:
                ((MainActivity) _activity).goToBookRide();
                break;
            case R.id.ll_favdriver:
                fragment = new FavDriver_Frag();
                ((FavDriver_Frag) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_myrides:
                fragment = new RideHistory_Frag();
                ((RideHistory_Frag) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_ambulance:
                drawerLayout.closeDrawers();
                // The drawer closes before the dialog opens; only the yes button moves on to the
                // permission check.
                new ConfirmDialog(_activity, "Do you want to call for an ambulance?", new ConfirmDialog.ConfirmDialogListner() {
                    @Override
                    public void noButtonClicked(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void yesButtonClicked(Dialog dialog) {
                        dialog.dismiss();
                        checkPhoneStatePermission();
                    }
                }).show();
                break;
            case R.id.view_profile_header:
                fragment = new Profile_Frag();
                ((Profile_Frag) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_notificationlay:
                fragment = new Notification();
                ((Notification) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_offer:
                fragment = new SideMenuPromotionsFragment();
                ((SideMenuPromotionsFragment) fragment).setLeftmenuHandler(this);
                break;
            case R.id.lilReferral:
                fragment = ReferralFragment.newInstance();
                ((ReferralFragment) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_payments:
                fragment = new SideMenuPaymentFragment();
                ((SideMenuPaymentFragment) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_contactlay:
                fragment = new SideMenuContactFragment();
                ((SideMenuContactFragment) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_support:
                fragment = new SideMenuSupportFragment();
                ((SideMenuSupportFragment) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_about:
                fragment = new About_Frag();
                ((About_Frag) fragment).setLeftmenuHandler(this);
                break;
            case R.id.ll_im_suppoting:
                fragment = new SideMenuImSupporting();
                ((SideMenuImSupporting) fragment).setLeftmenuHandler(this);
                break;
        }

        if (getLeftmenuListner() != null) {
            drawerLayout.closeDrawers();
            getLeftmenuListner().addFragment(fragment, true, true, 0);
        }
    }

    /**
     * Calls at once when phone-state permission is already held. Otherwise the request's callback
     * calls only when access is granted and the code is 1228; any other result shows a toast and
     * ends the flow.
     */
    private void checkPhoneStatePermission() {
        if (PermissionHelperNew.hasPhoneStatePermission(_activity)) {
            callAmbulance();

        } else {
            PermissionHelperNew.needPhoneStatePermission(_activity, new PermissionHelperNew.OnSpecificPermissionGranted() {
                @Override
                public void onPermissionGranted(boolean isGranted, boolean isNeverAskAgainChecked, String permissionName, int requestCode) {
                    // 1228: phone state permission request
                    if (isGranted && requestCode == 1228) {
                        callAmbulance();
                    } else {
                        Toast.makeText(_activity, "Please grant permission to call for a an ambulance.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Two passes: without an app id, it registers with the user's first name, phone and an empty
     * third value, and onSuccessResponse for code 76 stores the id and calls back in here. With an
     * id, it reads the map's current location and sends the ambulance request.
     */
    private void callAmbulance() {
        if (suwaseriyaAppId != null && !suwaseriyaAppId.isEmpty() && suwaseriyaAppId != "") {
            // The activity must be MainActivity. Without a current location on the map the request
            // stops with a message.
            Location location = ((MainActivity) _activity).getMapHandler().getCustomMapFragment().getCurrentLocation();
            if (location == null) {
                Toast.makeText(_activity, "Current location is not available yet. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }

            // The request takes longitude first and latitude second, each converted to a decimal
            // string.
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The progress dialog is hidden again in onSuccessResponse when the response arrives.
            restClient.showProgDialog("Wait...");
            restClient.callForSuwaseriyaAmbulance(suwaseriyaAppId,String.valueOf(latLng.longitude),String.valueOf(latLng.latitude));
        } else {
            restClient.showProgDialog("Wait...");
            restClient.callSuwaseriyaRegistration(userDetail.getFirstname(), userDetail.getPhone(), "");
        }
    }

    /**
     * Fills the version label and name, then loads the picture asynchronously with Ion. The
     * progress bar stays visible until the callback runs, whether the load succeeds or fails.
     */
    public void setprofile() {
        tv_appversion.setText("v" + AppUpdateUtils.getAppInstalledVersion(_activity));
        // Reread from preferences on every call, so the drawer shows whatever was stored most
        // recently.
        userDetail = AppPrefs.getuserDetail(_activity);
        pb_iamge.setVisibility(View.GONE);
        tv_username.setText(userDetail.getFullName().trim());
        pb_iamge.setVisibility(View.VISIBLE);
        // Falls back to a default image under the configured web_url whenever the stored image
        // fails Utils.checkValidString.
        String imageUrl = _activity.getString(R.string.web_url) + "img/noimage.png";
        if (Utils.checkValidString(userDetail.getImage())) {
            imageUrl = userDetail.getImage();
        }
        // The callback runs after this method has returned; a failed load arrives as a null
        // bitmap.
        Ion.with(_activity).load(imageUrl).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                pb_iamge.setVisibility(View.GONE);
                if (result != null) {
                    // Cropped into a circle sized by the profile_pic_size_drawer dimension; a
                    // failed load shows the launcher icon instead.
                    Bitmap circleimg = Utils.getCircleimg(result, _activity.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer));
                    iv_profilepic.setImageBitmap(circleimg);
                } else {
                    iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                }


            }
        });
    }

    /**
     * GONE removes the inner toolbar's space from the layout, not just its pixels.
     */
    public void setToolbarVisible(boolean toolbarVisible) {
        rl_toolbarinner.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Same lock modes as handleDrawerLock, exposed for callers: true locks the drawer closed,
     * false unlocks it.
     */
    public void setDrawerLocked(boolean isDetailForm) {
        if (isDetailForm)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //--------disable
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);  //------enable
    }

    @Override
    public void networkNotAvailable() {

    }

    /**
     * The response is always cast to String, and the progress dialog is hidden first. Code 76
     * parses the registration and continues to callAmbulance; code 77 goes on to the phone call.
     * Other codes are ignored.
     */
    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        String result = (String) response;
        restClient.hideProgDialog();
        // 76: ambulance registration, 77: ambulance request
        if (requestCode == 76) {
            restClient.hideProgDialog();
            // Every square bracket is removed, including any inside values, so a one-element array
            // such as [{"app_id":"x"}] parses as the object {"app_id":"x"}.
            result = result.replace("[", "").replace("]", "");
            SuwaseriyaRegistrationModel suwaseriyaRegistrationModel = null;
            Gson gson = new Gson();
            try {
                suwaseriyaRegistrationModel = gson.fromJson(result, SuwaseriyaRegistrationModel.class);
            } catch (JsonSyntaxException e) {
                Toast.makeText(_activity, "Could not register for the ambulance service. Please try again.", Toast.LENGTH_LONG).show();
            }
            // If parsing fails, the model stays null, and the flow stops after a message with the
            // progress dialog already hidden.
            if (suwaseriyaRegistrationModel != null) {
                // Stored in the field so that later ambulance taps skip registration and go
                // straight to the location request.
                suwaseriyaAppId = suwaseriyaRegistrationModel.getApp_id();
                if (suwaseriyaAppId != null && !suwaseriyaAppId.isEmpty()) {
                    callAmbulance();
                } else {
                    Toast.makeText(_activity, "Could not register for the ambulance service. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }
        else  if (requestCode == 77) {
            restClient.hideProgDialog();
            // Goes through makeCall, so the fixed number is dialled only after call permission is
            // checked.
            makeCall("1990");
        }


    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object response) {

    }

    @Override
    public void onRestError(int requestCode, Exception e) {

    }

    /**
     * Returns early on an invalid number, and again when needCallPermission has started a request;
     * in that case the permission callback calls back into this method after a grant. The second
     * permission check guards startActivity, and a missing dialer app shows an error dialog.
     */
    public void makeCall(final String number) {
        if (Utils.checkValidString(number) == false)
            return;


        boolean isNeedPermission = needCallPermission(number);

        if (isNeedPermission)
            return;

        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            if (ActivityCompat.checkSelfPermission(_activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                _activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException a) {
            restClient.showErrorDialog(_activity.getString(R.string.text_no_app_for_call));
        }
    }

    //======================================	 call = 1224    ==================================================================================================================
    public boolean needCallPermission(final String number) {

        // Acts only on request code 1224. A grant calls makeCall again with the same number; a
        // denial shows the same toast whether or not never-ask-again was checked.
        PermissionHelperNew.OnSpecificPermissionGranted onSpecificPermissionGranted = (isPermissionGranted, isNeverAskAgainChecked, permissionName, requestCode) ->
        {
            if (requestCode == 1224) {
                if (isPermissionGranted) {
                    makeCall(number);
                } else {
                    if (isNeverAskAgainChecked) {
                        Utils.showToast(_activity, "Please allow call permission to MUVE Driver.");
                    } else {
                        Utils.showToast(_activity, "Please allow call permission to MUVE Driver.");
                    }
                }
            }
        };
        // makeCall treats true as "stop now": a request is pending and the callback will finish
        // the call.
        return PermissionHelperNew.needCallPermission(_activity, onSpecificPermissionGranted);
    }

    /**
     * Implemented by the host. addFragment receives the fragment, replace and back-stack flags and
     * an animation type; menuClick receives the drawer row view for actions that the host handles
     * itself.
     */
    public interface LeftmenuListner {
        void addFragment(Fragment fragment, boolean isReplace, boolean isBackstack, int custom_animationType);

        void menuClick(View v);

    }
}
