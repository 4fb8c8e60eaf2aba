/*
 * Shows the rider's profile from the user details cached in AppPrefs, fills the text views, loads
 * the profile picture with Ion and, the first time the view is inflated, asks the server for the
 * average rating. The end-ride-message switch sends its new state through RestClient, and every
 * result comes back to the ApiHitListener methods here, sorted by hit id: 23 carries rating and
 * referral data, 24 answers the switch request. Successful results update the shared userDetail
 * and save it back to AppPrefs. Failed switch requests flip the switch back. Returning from the
 * edit screen reloads everything through profileChanged.
 */
package com.renbevo.muve.sidemenus.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.home.switchlib.SwitchButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.ForgotPasswordDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CityListmodal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.SideMenuPaymentFragment;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class Profile_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener, EditProfile.ProfileUpdateListner {
    private static final String TAG = "Profile_Frag";
    /**
     * Root view kept across onCreateView calls, so the views are looked up, filled and the rating
     * requested only on the first inflate.
     */
    View v;
    TextView tv_change_password;
    TextView tv_my_rating;
    CustomTextview tv_freeride, tv_freemoney, tv_changepass, tv_email, tv_password, tv_name, tv_mobilenumber, tv_city, tv_country;
    ImageView iv_profilepic, iv_editprofile;
    ProgressBar pb_iamge;
    SwitchButton sb_endridemessage;
    RestClient restClient;
    Ridermodal.UserDetail userDetail;
    RatingBar rb_ratingbar;
    LeftmenuHandler leftmenuHandler;
    LinearLayout ll_citylay, ll_countrylay, ll_password_layout, ll_pending_payment_layout;
    TextView tv_pending_payment, tv_paybtn;
    RelativeLayout rl_pending_payment_layout;
    /**
     * True only while revertEndRideSwitch flips the switch in code, so the change listener does
     * not send another request for that flip.
     */
    private boolean revertingEndRideSwitch;

    /**
     * onCreateView replaces this value with the activity's handler, so a handler set here is
     * overwritten once the view is created.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no host activity there is nothing to inflate into, and the MainActivity cast below
        // would fail.
        if (getActivity() == null) {
            return null;
        }
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();
        // userDetail is reloaded from prefs on every call, but the views are filled only when v is
        // still null, so a reused view keeps the values shown earlier.
        userDetail = AppPrefs.getuserDetail(getActivity());
        if (v == null) {
            v = inflater.inflate(R.layout.frag_profile, container, false);
            findViews();
            setData();
            setPendingPayment();
            callGetAvgrating();
        }
        // The edit icon lives in the activity's layout, so it is shown here and hidden again in
        // onDestroyView to appear only with this screen.
        iv_editprofile.setVisibility(View.VISIBLE);
        leftmenuHandler.setHeader(getString(R.string.text_header_profile));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_editprofile.setVisibility(View.GONE);
    }

    private void findViews() {


        tv_change_password = v.findViewById(R.id.tv_change_password);

        tv_change_password.setOnClickListener(this);

        // Only the value "Y" shows the link; any other value makes it INVISIBLE, which keeps its
        // space in the layout.
        if(userDetail.getCan_change_password().equals("Y")) tv_change_password.setVisibility(View.VISIBLE);
        else tv_change_password.setVisibility(View.INVISIBLE);


        ll_password_layout = v.findViewById(R.id.ll_password_layout);
        rl_pending_payment_layout = v.findViewById(R.id.rl_pending_payment_layout);
        ll_pending_payment_layout = v.findViewById(R.id.ll_pending_payment_layout);
        // Tapping the pending-payment row pushes the payment screen with fragment id 1.
        ll_pending_payment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SideMenuPaymentFragment paymentFragment = new SideMenuPaymentFragment();
                paymentFragment.setFragmentId(1);
                ((MainActivity) getActivity()).addFragment(paymentFragment, true, false, 0);
            }
        });
        tv_pending_payment = v.findViewById(R.id.tv_pending_payment);
        tv_paybtn = v.findViewById(R.id.tv_paybtn);
        tv_paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Payment is delegated to the activity's map handler; if that handler is null the
                // tap does nothing.
                MapHandler mapHandler = ((MainActivity) getActivity()).getMapHandler();
                if (mapHandler != null) {
                    mapHandler.callPendingPayments(true);
                }
            }
        });
        // Passing this as the listener routes every request made through restClient to
        // onSuccessResponse, onFailResponse, onRestError or networkNotAvailable below.
        restClient = new RestClient(getActivity(), this);
        // Looked up in the activity rather than in v, because the icon belongs to the activity's
        // layout.
        iv_editprofile = getActivity().findViewById(R.id.iv_editprofile);
        ll_citylay = v.findViewById(R.id.ll_citylay);
        ll_countrylay = v.findViewById(R.id.ll_countrylay);
        sb_endridemessage = v.findViewById(R.id.sb_endridemessage);
        tv_freeride = v.findViewById(R.id.tv_freeride);
        tv_freemoney = v.findViewById(R.id.tv_freemoney);
        tv_changepass = v.findViewById(R.id.tv_changepass);
        tv_email = v.findViewById(R.id.tv_email);
        tv_password = v.findViewById(R.id.tv_password);
        tv_name = v.findViewById(R.id.tv_name);
        tv_mobilenumber = v.findViewById(R.id.tv_mobilenumber);
        tv_city = v.findViewById(R.id.tv_city);
        tv_country = v.findViewById(R.id.tv_country);
        iv_profilepic = v.findViewById(R.id.iv_profilepic);
        pb_iamge = v.findViewById(R.id.pb_iamge);
        tv_changepass.setOnClickListener(this);
        iv_editprofile.setOnClickListener(this);
        rb_ratingbar = v.findViewById(R.id.rb_ratingbar);
        tv_my_rating = v.findViewById(R.id.tv_my_rating);


    }


    /**
     * The row is shown only for a positive balance, e.g. 12.5 becomes the text "12.5" with the
     * currency symbol added; zero or a negative value hides it, and a null userDetail leaves it
     * unchanged.
     */
    private void setPendingPayment() {
        if (userDetail != null) {
            if (userDetail.getOutstanding_balance() > 0) {
                rl_pending_payment_layout.setVisibility(View.VISIBLE);
                tv_pending_payment.setText(Utils.addCurruncySymbol(getContext(), String.valueOf(userDetail.getOutstanding_balance())));
            } else rl_pending_payment_layout.setVisibility(View.GONE);

        }
    }

    private void setData() {
        if (userDetail != null) {
            tv_freeride.setText(userDetail.getChapchapride());
            tv_freemoney.setText(Utils.addCurruncySymbol(getContext(), Utils.getValidDecimalFormat(userDetail.getChapchapmoney())));
            tv_email.setText(userDetail.getEmail());
            tv_password.setText(userDetail.getPassword());
            tv_name.setText(userDetail.getFullName());
            // The country code is prepended only when valid, so a missing code formats the bare
            // phone number.
            String phone_code = "";
            if (Utils.checkValidString(userDetail.getCountry_mobile_code())) {
                phone_code = userDetail.getCountry_mobile_code();
            }
            tv_mobilenumber.setText(Utils.getFormatedNumber(phone_code + userDetail.getPhone()));
            // A suburb or country equal to the text_zero string is treated like a missing one, and
            // its row is hidden.
            String zero_s = getString(R.string.text_zero);
            //activate or deactivate cityfield
            if ((Utils.checkValidString(userDetail.getSuburb()) && !userDetail.getSuburb().equals(zero_s))) {
                // The Citymodal only carries the id and name; only the name reaches the screen.
                CityListmodal.Citymodal citymodal = new CityListmodal.Citymodal();
                citymodal.setId(userDetail.getSuburb());
                citymodal.setName(userDetail.getSuburb_name());

                tv_city.setText(citymodal.getName());
                ll_citylay.setVisibility(View.VISIBLE);
            } else {
                tv_city.setText("");
                ll_citylay.setVisibility(View.GONE);
            }
            //activate or deactivate countryfield
            if ((Utils.checkValidString(userDetail.getCountry()) && !userDetail.getCountry().equals(zero_s))) {
                CityListmodal.Citymodal citymodal = new CityListmodal.Citymodal();
                citymodal.setId(userDetail.getCountry());
                citymodal.setName(userDetail.getCountryname());
                citymodal.setCountry_mobile_code(userDetail.getCountry_mobile_code());
                tv_country.setText(citymodal.getName());
                ll_countrylay.setVisibility(View.VISIBLE);
            } else {
                tv_country.setText("");
                ll_countrylay.setVisibility(View.GONE);
            }

            // Without a valid image URL the placeholder under web_url plus img/noimage.png is
            // loaded instead.
            String image_url = getActivity().getString(R.string.web_url) + "img/noimage.png";
            if (Utils.checkValidString(userDetail.getImage())) {
                image_url = userDetail.getImage();
            }
            pb_iamge.setVisibility(View.VISIBLE);
            Ion.with(getActivity())
                    .load(image_url)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            // The spinner is hidden before the detach check, and the check keeps
                            // getActivity from being used for resources after the fragment has
                            // left.
                            pb_iamge.setVisibility(View.GONE);
                            if (getActivity() == null) {
                                return;
                            }
                            // A failed load gives a null bitmap and shows the launcher icon;
                            // otherwise the picture is cropped to a circle of profile_pic_size
                            // pixels.
                            if (bitmap != null) {
                                Bitmap circule_img = Utils.getCircleimg(bitmap, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_pic_size));
                                iv_profilepic.setImageBitmap(circule_img);
                            } else {
                                iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                            }
                        }
                    });

            rb_ratingbar.setRating(userDetail.getAvg_rating());
            tv_my_rating.setText(Utils.getValidRatingDecimalFormat(userDetail.getAvg_rating()));
            // On the first call the switch is set before the listener below exists, so showing the
            // saved state sends no request.
            sb_endridemessage.setCheckedImmediately(userDetail.getEnd_ride_flag() == 1);
        }
        // Each user toggle sends the new state to the server; code-driven flips are skipped
        // through revertingEndRideSwitch.
        sb_endridemessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (!revertingEndRideSwitch) {
                    callEndRidemessageFlag();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the edit icon and the change-password link are handled here.
        switch (v.getId()) {
            case R.id.iv_editprofile:
                goToEditProfile();
                break;
            case R.id.tv_change_password:
                goTochangePassword();

        }
    }

    private void goTochangePassword() {
        ChangePassword_Frag changePassword_fragment = new ChangePassword_Frag();
        ((MainActivity) getActivity()).addFragment(changePassword_fragment, true, false, 0);
    }

    private void goToEditProfile() {
        EditProfile editProfileFrag = new EditProfile();
        // Registering this fragment lets EditProfile call profileChanged once the profile is
        // saved.
        editProfileFrag.setProfileUpdateListner(this);
        // The edit screen is pushed only while this fragment is visible.
        if (isVisible())
            ((MainActivity) getActivity()).addFragment(editProfileFrag, true, false, 0);
    }

    @Override
    public void profileChanged() {
        if (getActivity() != null) {
            userDetail = AppPrefs.getuserDetail(getActivity());
            setData();
            setPendingPayment();
            ((MainActivity) getActivity()).getLeftmenuHandler().setprofile();
        }
    }

    //REST WEBSERVICE
    private void callGetAvgrating() {
        // The response is handled in onSuccessResponse under hit id 23.
        restClient.callAVgRating();
    }

    private void callEndRidemessageFlag() {
        // Every listener callback hides this dialog first, whatever the outcome.
        restClient.showProgDialog("Wait...");
        // The tag records the value that was sent, e.g. switch on gives tag 1 and request 1, and
        // handleResponse saves exactly that value on success.
        sb_endridemessage.setTag(sb_endridemessage.isChecked() ? 1 : 0);
        restClient.callEndRidemessageFlag(sb_endridemessage.isChecked() ? 1 : 0);
    }

    /**
     * The flag is raised before the flip and cleared after it, so the listener ignores this one
     * change and the switch returns to its state before the failed toggle.
     */
    private void revertEndRideSwitch() {
        revertingEndRideSwitch = true;
        sb_endridemessage.setCheckedImmediately(!sb_endridemessage.isChecked());
        revertingEndRideSwitch = false;
    }


    @Override
    public void onSuccessResponse(int HitId, Object result) {
        // The dialog is hidden for every hit id before the result is cast to String.
        restClient.hideProgDialog();
        String data = (String) result;
        if (HitId == 24) {
            handleResponse(data);
        } else if (HitId == 23) {
            if (Utils.checkValidString(data)) {
                AvgRatingModalrest avgratingmodal = null;
                // Malformed JSON leaves the model null, and the response is then ignored without
                // any message.
                try {
                    avgratingmodal = new Gson().fromJson(data, AvgRatingModalrest.class);
                } catch (JsonSyntaxException jE) {
                }
                // The cached details are updated and saved first, then the views, so later screens
                // read the new rating, referral values and balance from prefs.
                if (avgratingmodal != null && getActivity() != null) {
                    userDetail.setAvg_rating(avgratingmodal.getData());
                    AvgRatingModalrest.RefData refData = avgratingmodal.getRefdata();
                    if (refData != null) {
                        userDetail.setChapchapride(refData.getChapchapride());
                        userDetail.setChapchapmoney(refData.getChapchapmoney());
                    }
                    // The refreshed balance is what setPendingPayment reads below to show or hide
                    // the pending-payment row.
                    userDetail.setOutstanding_balance(avgratingmodal.getOutstanding_balance());
                    userDetail.setLanguage("1");

                    AppPrefs.saveUserdetail(getActivity(), userDetail);
                    rb_ratingbar.setRating(avgratingmodal.getData());
                    tv_my_rating.setText(Utils.getValidRatingDecimalFormat(avgratingmodal.getData()));

                    if (refData != null) {
                        tv_freeride.setText(refData.getChapchapride());
                        tv_freemoney.setText(Utils.addCurruncySymbol(getContext(), Utils.getValidDecimalFormat(refData.getChapchapmoney())));
                    }
                    setPendingPayment();
                }
            }
        }

    }

    @Override
    public void onFailResponse(int HitId, int status_code, Object result) {
        restClient.hideProgDialog();
        String errorResponse = (String) result;
        // A failed switch request still carries a body, so handleResponse decides whether to show
        // a message and revert; failures of other hit ids are ignored.
        if (HitId == 24) {
            handleResponse(errorResponse);
        }
    }


    @Override
    public void onRestError(int HitId, Exception result) {
        restClient.hideProgDialog();
        if (HitId == 24) {
            // The switch is reverted for any error on the switch request; unknown-host and
            // closed-connection errors get the internet message, other exceptions a generic error.
            revertEndRideSwitch();
            if (result instanceof UnknownHostException || result instanceof ConnectionClosedException) {
                String msg = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(msg);
            } else {
                restClient.showExcption("Error", result);
            }
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        // The switch is reverted only when it differs from the saved flag, e.g. saved 0 and switch
        // on flips it back off; a no-network result for the rating request leaves it untouched.
        if (userDetail != null && sb_endridemessage.isChecked() != (userDetail.getEnd_ride_flag() == 1)) {
            revertEndRideSwitch();
        }
        restClient.netNotAvail();
    }

    /**
     * An empty body, unparsable JSON or an error flag each show a message and revert the switch;
     * only a parsed, non-error reply saves the new flag.
     */
    private void handleResponse(String data) {
        if (!Utils.checkValidString(data)) {
            restClient.showBlankresponse("Error", 200);
            revertEndRideSwitch();
        } else {
            ForgotPasswordDialog.Responsemodel responsemodel = null;
            try {
                responsemodel = new Gson().fromJson(data, ForgotPasswordDialog.Responsemodel.class);
            } catch (JsonSyntaxException jE) {

            }
            if (responsemodel == null) {
                restClient.showErrorDialog(data);
                revertEndRideSwitch();
            } else if (responsemodel.isError()) {
                restClient.showToast(responsemodel.getMessage());
                revertEndRideSwitch();
            } else {
                // The tag holds the Integer set in callEndRidemessageFlag, so the value saved is
                // the one the server accepted.
                userDetail.setEnd_ride_flag((Integer) sb_endridemessage.getTag());
                userDetail.setLanguage("1");
                AppPrefs.saveUserdetail(getActivity(), userDetail);
                restClient.showToast(responsemodel.getMessage());
            }
        }
    }
}
