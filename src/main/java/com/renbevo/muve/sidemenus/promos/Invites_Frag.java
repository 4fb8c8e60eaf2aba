/*
 * Shows the rider's referral code and a referral message, first from cached referral data and then
 * refreshed from the server, and lets the rider share the code through the system share sheet.
 * onCreateView inflates the layout once, wires the views in findViews, fills them from the cache
 * through setData, then requests fresh data. handleResponse stores a good result in AppPrefs and
 * calls setData again, so the screen always reflects the latest cached copy. When the data carries
 * a large image URL, two Ion loads run at once and a tag on the image view decides which bitmap
 * stays. A one-shot layout listener makes the detail panels square.
 */
package com.renbevo.muve.sidemenus.promos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.ReferralmodalRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.io.UnsupportedEncodingException;

public class Invites_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener {
    /**
     * Root view kept across onCreateView calls, so inflation, view lookup and the server request
     * happen only the first time; later calls return this same view.
     */
    View v;
    LeftmenuHandler leftmenuHandler;
    Ridermodal.UserDetail userDetail;
    LinearLayout ll_local_detaillay;
    RelativeLayout rl_server_detail_Lay;
    ImageView iv_server_referral_img;
    ProgressBar pb_imageview;
    CustomTextview tv_invitefrndbtn;
    CustomTextview tv_displaymsg;
    CustomTextview tv_referalcode;
    RestClient restClient;
    /**
     * Referral data from the cache or from the last good response; sharing does nothing while this
     * is null.
     */
    ReferralmodalRest.Referralmodal referralmodal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before findViews, which uses it to fill the referral code text.
        userDetail = AppPrefs.getuserDetail(getActivity());
        MainActivity mainactivity = (MainActivity) getActivity();
        leftmenuHandler = mainactivity.getLeftmenuHandler();
        if (v == null) {
            v = inflater.inflate(R.layout.frag_invite_new_new, container,
                    false);
            findViews();

            // Cached data is shown at once; the server answer later reaches handleResponse, which
            // saves it and calls setData again.
            setData();
            getReferalldata();

            v.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Removing the listener makes setupScreen run for the first layout
                            // pass only; otherwise each layout change would reset the panel sizes.
                            // The removeOnGlobalLayoutListener name exists from API 16
                            // (JELLY_BEAN), so older devices use the deprecated one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                v.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                v.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            setupScreen(v.getWidth(), v.getHeight());

                        }
                    });
        }
        leftmenuHandler.setHeader("Invites");
        return v;
    }

    /**
     * Gives both panels a height equal to the root width, e.g. a 1080-pixel-wide root yields 1080
     * x 1080 panels; both receive the same params object.
     */
    public void setupScreen(int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_local_detaillay
                .getLayoutParams();
        params.width = width;
        params.height = width;
        ll_local_detaillay.setLayoutParams(params);
        rl_server_detail_Lay.setLayoutParams(params);
    }

    public void findViews() {
        // The fragment is the listener, so responses come back through onSuccessResponse and
        // onFailResponse; this must exist before getReferalldata runs.
        restClient = new RestClient(getActivity(), this);
        ll_local_detaillay = (LinearLayout) v.findViewById(R.id.ll_local_detaillay);
        rl_server_detail_Lay = (RelativeLayout) v.findViewById(R.id.rl_server_detail_Lay);
        iv_server_referral_img = (ImageView) v.findViewById(R.id.iv_server_referral_img);
        pb_imageview = (ProgressBar) v.findViewById(R.id.pb_imageview);
        tv_invitefrndbtn = (CustomTextview) v.findViewById(R.id.tv_invitefrndbtn);

        tv_displaymsg = (CustomTextview) v.findViewById(R.id.tv_displaymsg);
        tv_referalcode = (CustomTextview) v.findViewById(R.id.tv_referalcode);
        // With no stored user, the code text keeps its layout default.
        if (userDetail != null) {
            tv_referalcode.setText(userDetail.getReferal_code());
        }
        tv_invitefrndbtn.setOnClickListener(this);
    }

    public void setData() {
        referralmodal = AppPrefs.getReferralData(getActivity());
        if (referralmodal != null) {
            // Message and note are joined with a period, e.g. "Invite friends" and "Terms apply"
            // give "Invite friends. Terms apply".
            tv_displaymsg.setText(referralmodal.getDisplaymessage() + ". " + referralmodal.getNote());
            // Only the large URL decides the layout; the small image is then loaded without its
            // own URL check.
            if (Utils.checkValidString(referralmodal.getReferral_image_large())) {
                ll_local_detaillay.setVisibility(View.GONE);
                rl_server_detail_Lay.setVisibility(View.VISIBLE);
                // The tag keeps the small image from replacing the large one once that has loaded
                iv_server_referral_img.setTag("s");

                // The small image usually arrives first and fills the view while the large one
                // loads; a failed load leaves the view unchanged because only a non-null bitmap is
                // applied.
                Ion.with(getActivity()).load(referralmodal.getReferral_image()).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (result != null &&
                                iv_server_referral_img.getTag() != null &&
                                ((String) iv_server_referral_img.getTag()).equals("s")) {
                            iv_server_referral_img.setImageBitmap(result);
                        }
                    }
                });

                pb_imageview.setVisibility(View.VISIBLE);
                // The spinner is hidden on success and on failure alike; setting the tag to "l" is
                // what the small-image callback checks.
                Ion.with(getActivity()).load(referralmodal.getReferral_image_large()).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        pb_imageview.setVisibility(View.GONE);
                        if (result != null) {
                            iv_server_referral_img.setTag("l");
                            iv_server_referral_img.setImageBitmap(result);
                        }
                    }
                });


            } else {
                // Without a large image URL the static local panel is shown instead.
                ll_local_detaillay.setVisibility(View.VISIBLE);
                rl_server_detail_Lay.setVisibility(View.GONE);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private void sharerefererral() throws UnsupportedEncodingException {
        // Sharing does nothing until referral data has been loaded from the cache or the server
        // and a user detail is stored.
        if (referralmodal != null && userDetail != null) {
            String link = getString(R.string.android_rider_app_tiny_url);
            String ioslink = getString(R.string.ios_rider_app_tiny_url);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21; older releases use the deprecated
            // CLEAR_WHEN_TASK_RESET, hence the warning suppression.
            if (Build.VERSION.SDK_INT >= 21) {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Muve Referral code");
            // With share message "Join now" and code "AB12" the text starts "Hi,\nJoin now\n\nCODE
            // is AB12", followed by the Android and iPhone links from string resources.
            String shareBody = "Hi,\n" + referralmodal.getSharemessage() + "\n\nCODE is " + userDetail.getReferal_code() + "\n\nAndroid : " + link + "\nIphone : " + ioslink;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Code"));
        }
    }

    private void getReferalldata() {
        restClient.callReferallDetail();
    }

    /**
     * Success and failure bodies go through the same parser; the isError flag in the JSON decides
     * whether anything is saved.
     */
    @Override
    public void onSuccessResponse(int requestType, Object response) {
        handleResponse(requestType, (String) response);
    }

    @Override
    public void onFailResponse(int requestType, int status, Object response) {
        handleResponse(requestType, (String) response);
    }

    /**
     * Transport errors and missing network are ignored, so the cached data stays on screen.
     */
    @Override
    public void onRestError(int requestType, Exception e) {

    }

    @Override
    public void networkNotAvailable() {

    }

    /**
     * Only request type 31 is handled. Data is saved and redrawn only when the body is valid JSON,
     * parses to a non-null object, has isError false, carries non-null details, and the fragment
     * still has an activity; any other case changes nothing.
     */
    public void handleResponse(int requestType, String result) {
        switch (requestType) {
            case 31:
                if (Utils.checkValidJSON(result)) {
                    ReferralmodalRest refOdal = (new Gson()).fromJson(result, ReferralmodalRest.class);
                    if (refOdal != null) {
                        if (!refOdal.isError()) {
                            if (refOdal.getReferaldetails() != null) {
                                // getActivity is null once the fragment is detached, and AppPrefs
                                // and setData both need it.
                                if (getActivity() != null) {
                                    AppPrefs.saveReferralData(getActivity(), refOdal.getReferaldetails());
                                    setData();
                                }

                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_invitefrndbtn:
                // An UnsupportedEncodingException is only printed; the tap then has no visible
                // effect.
                try {
                    sharerefererral();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
