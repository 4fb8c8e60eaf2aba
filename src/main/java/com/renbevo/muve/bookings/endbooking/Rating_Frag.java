/*
 * Shows an end-of-booking screen where the rider rates the driver and can add them as a favourite.
 * The host sets the booking id, driver details and listener before the view is first created,
 * because the fields are read only at that point. onAttach must run before onCreateView, since
 * findViews reads the map handler from the attached activity. Submit and favourite clicks send
 * requests through RestClient, whose callbacks pass the server body to Handleresponse. A
 * successful rating deletes the stored booking, leaves the screen and notifies the listener.
 */
package com.renbevo.muve.bookings.endbooking;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.ForgotPasswordDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class Rating_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener {

    /**
     * Inflated layout kept across onCreateView calls, so findViews and setupData run only on the
     * first call and the entered rating and feedback survive view recreation.
     */
    View v;
    MyApplication myApplication;
    private MainActivity mActivity;
    private MapHandler mMapHandler;
    RestClient restClient;
    String bookingId = "";
    String driverId = "";
    String driverImageUrl = "";
    float driverAvgRating = 0;
    String driverName = "";
    /**
     * Set to true only when the server accepts the rating, either without an error flag or with
     * error code 2.
     */
    boolean ratinggiven = false;
    RatingfragListner ratingfragListner;
    /**
     * Nonzero hides the make-favourite row. It is read only in findViews, so a later change does
     * not update an already created view.
     */
    int isFavourite;


    ImageView  iv_profilepic;
    ProgressBar pb_iamge;
    TextView driver_name;
    TextView driver_rating;
    RatingBar rb_avg;
    RatingBar rb_ratingbar;
    TextView tv_submitbtn;
    CustomEditText et_feedback;
    LinearLayout ll_makefav_layout;
    CustomTextview tv_makefav;









    LeftmenuHandler leftmenuHandler;



    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    public void setRatingfragListner(RatingfragListner ratingfragListner) {
        this.ratingfragListner = ratingfragListner;
    }

    public boolean isRatinggiven() {
        return ratinggiven;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Must be called before the first onCreateView, because setupData and findViews copy these
     * values into the views only once.
     */
    public void setupDriverDeatil(String driverId, int isFavourite, String driverName, String driverImageUrl, float driverAvgRating) {
        this.driverId = driverId;
        this.isFavourite = isFavourite;
        this.driverName = driverName;
        this.driverImageUrl = driverImageUrl;
        this.driverAvgRating = driverAvgRating;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Replaces any handler passed through setLeftmenuHandler, and the cast requires the host
        // activity to be MainActivity.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();
        myApplication = (MyApplication) getActivity().getApplication();



        if (v == null) {
            v = inflater.inflate(R.layout.frag_rating, container, false);
            findViews();
            setupData();
        }

        // Runs on every view creation, not just the first, so the header and hidden menu are
        // restored each time the fragment is shown again.
        leftmenuHandler.setHeader(getString(R.string.text_header_rate_your_driver));
        leftmenuHandler.setMenuVisiblity(false);

        // mMapHandler is assigned in findViews on the first creation and reused afterwards.
        mMapHandler.removeDriverArrivalTextFragment();

        return v;
    }

    private void setupData() {
        if (driverName != null) {
            driver_name.setText(driverName);
        }
        rb_avg.setRating(driverAvgRating);

        driver_rating.setText(Utils.getValidRatingDecimalFormat(driverAvgRating));



        // Default image built from the web_url resource. It is used whenever driverImageUrl fails
        // Utils.checkValidString, for example when it is empty.
        String imageUrl = getActivity().getString(R.string.web_url) + "img/noimage.png";
        if (Utils.checkValidString(driverImageUrl)) {
            imageUrl = driverImageUrl;
        }
        Ion.with(getActivity())
                .load(imageUrl)
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {

                        // The spinner is hidden whether the load succeeded or not. A null bitmap
                        // means the load failed, and the launcher icon is shown instead.
                        pb_iamge.setVisibility(View.GONE);
                        if (result != null) {
                            // Crops the bitmap to a circle sized by the profile_pic_size_drawer
                            // dimension.
                            Bitmap finalBitmap = Utils.getCircleimg(result, iv_profilepic.getResources().
                                    getDimensionPixelSize(R.dimen.profile_pic_size_drawer));
                            iv_profilepic.setImageBitmap(finalBitmap);
                        } else {

                            iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                        }
                    }

                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the menu hiding done in onCreateView.
        leftmenuHandler.setMenuVisiblity(true);
    }



    private void findViews() {
        restClient = new RestClient(getActivity(), this);
        ll_makefav_layout = (LinearLayout) v.findViewById(R.id.ll_makefav_layout);

        iv_profilepic = (ImageView) v.findViewById(R.id.iv_profilepic);
        pb_iamge = (ProgressBar) v.findViewById(R.id.pb_iamge);
        driver_name = (TextView) v.findViewById(R.id.driver_name);
        driver_rating = (TextView) v.findViewById(R.id.driver_rating);
        rb_avg = (RatingBar) v.findViewById(R.id.rb_avg);
        et_feedback = (CustomEditText) v.findViewById(R.id.et_feedback);

        rb_ratingbar = (RatingBar) v.findViewById(R.id.rb_ratingbar);
        tv_submitbtn = (CustomTextview) v.findViewById(R.id.tv_submitbtn);
        tv_submitbtn.setOnClickListener(this);

        ll_makefav_layout.setOnClickListener(this);



        // Any nonzero value (for example 1) counts as already a favourite, and 0 shows the option.
        if(isFavourite!=0){
            ll_makefav_layout.setVisibility(View.GONE);
        }else{
            ll_makefav_layout.setVisibility(View.VISIBLE);
        }
        // Depends on onAttach having stored mActivity.
        mMapHandler = mActivity.getMapHandler();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_submitbtn:
                callRating();
                break;

            case R.id.ll_makefav_layout:
                callMakeFavorite();
                break;
        }
    }

    private void callRating() {
        String feedback = et_feedback.getText().toString().trim();
        // The float rating is sent in its string form, so four stars becomes "4.0" and an
        // untouched bar becomes "0.0".
        String rating = "" + rb_ratingbar.getRating();

        restClient.showProgDialog("Wait...");
        restClient.rateBooking(bookingId, rating, feedback);
    }

    private void callMakeFavorite() {
        // With an empty or invalid driver id, no progress dialog is shown and no request is sent.
        if (Utils.checkValidString(driverId)) {
            restClient.showProgDialog("Wait...");
            restClient.addFavDriver(driverId);
        }
    }


    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        restClient.hideProgDialog();
        // Failure bodies go through the same parser as success bodies, because the outcome is
        // decided by the JSON error flag and code rather than the HTTP status.
        Handleresponse(requestCode, (String) response);
    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object response) {
        restClient.hideProgDialog();
        Handleresponse(requestCode, (String) response);
    }

    @Override
    public void onRestError(int requestCode, Exception e) {

        restClient.hideProgDialog();
        // Unknown-host and closed-connection errors are treated as connectivity problems. Every
        // other exception gets a message chosen by request code.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String message = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(message);
        } else {
            // Any request code other than the rating one is reported as a favourite error.
            String message = "Error in make fav";
            // 14 is the rating request code
            if (requestCode == 14) {
                message = "Error in Rating";
            }
            restClient.showErrorDialog(message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    private void Handleresponse(int requestCode, String response) {

        // Fallback message used when the body is not valid JSON or cannot be parsed.
        String errMsg = "Error in make fav";
        if (requestCode == 14) {
            errMsg = "Error in Rating";
        }

        if (Utils.checkValidJSON(response)) {

            // 14: rating request, 34: make-favourite request
            if (requestCode == 14) {
                // Both requests share the same response model, with an error flag, a code and a
                // message.
                ForgotPasswordDialog.Responsemodel responsemodel = new Gson().fromJson(response, ForgotPasswordDialog.Responsemodel.class);
                if (responsemodel.isError()) {
                    // An error flag with code 2 takes the same completion path as a plain success.
                    if (responsemodel.getCode() == 2) {
                        ratinggiven = true;
                        // The completed booking is removed from the local database so it is not
                        // offered for rating again.
                        myApplication.getDatabaseHandler().deleteBooking(bookingId);
                        restClient.showToast(responsemodel.getMessage());

                        // onBackPressed runs before the listener is notified, so the listener
                        // receives the booking id after the screen has been popped.
                        if (mActivity != null) {
                            mActivity.onBackPressed();
                        }
                        if (ratingfragListner != null) {
                            ratingfragListner.ratingGiven(bookingId);
                        }
                    } else {
                        restClient.showErrorDialog(responsemodel.getMessage());
                    }

                } else {
                    ratinggiven = true;
                    myApplication.getDatabaseHandler().deleteBooking(bookingId);
                    restClient.showToast(responsemodel.getMessage());

                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    }
                    if (ratingfragListner != null) {
                        ratingfragListner.ratingGiven(bookingId);
                    }
                }
            } else if (requestCode == 34) {

                // Left null when Gson throws on malformed JSON, and also when the body parses to
                // JSON null. Both cases fall through to the generic failure display.
                ForgotPasswordDialog.Responsemodel responsemodel = null;
                try {
                    responsemodel = new Gson().fromJson(response, ForgotPasswordDialog.Responsemodel.class);
                } catch (JsonSyntaxException e) {
                }
                if (responsemodel == null) {
                    restClient.showFailresponse(errMsg, 200, response);
                } else {
                    if (responsemodel.isError()) {
                        // An error flag with code 1 is treated as the driver having been added.
                        if (responsemodel.getCode() == 1) {
                            restClient.showToast("Successfully Added in Favourite list");
                            // Hiding the row and storing favourite 1 locally keeps later screens
                            // from offering the same driver again.
                            ll_makefav_layout.setVisibility(View.GONE);
                            myApplication.getDatabaseHandler().updateDriverFav(driverId, 1);
                        } else {
                            restClient.showErrorDialog(responsemodel.getMessage());
                        }
                    } else {
                        restClient.showToast(responsemodel.getMessage());
                        ll_makefav_layout.setVisibility(View.GONE);
                        myApplication.getDatabaseHandler().updateDriverFav(driverId, 1);
                    }
                }
            }
        } else {
            // Non-JSON bodies are shown through showFailresponse with a fixed status of 200,
            // whatever the real HTTP status was.
            restClient.showFailresponse(errMsg, 200, response);
        }


    }


    /**
     * Lets the host learn which booking was rated once the server accepts the rating.
     */
    public interface RatingfragListner {
        public void ratingGiven(String bookingId);
    }

}
