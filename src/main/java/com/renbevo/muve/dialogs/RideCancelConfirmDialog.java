/*
 * Asks the user to confirm cancelling a booking, then sends the cancel request and reports the
 * outcome. No hides the keyboard and dismisses. Yes calls callRidecancel, which reads the stored
 * user detail and calls cancelPendingride with the booking id and the user's language behind a
 * progress dialog. RestClient is built with this dialog as its ApiHitListener, so the result
 * arrives in one of the four callbacks, each of which first hides that progress dialog. The
 * listener is told only after a parsed response with tag 28.
 */
package com.renbevo.muve.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

/**
 * RideCancelConfirmDialog
 * <p>
 * <p>
 * RideCancelConfirmDialog is used to confirm ride cancel
 */
public class RideCancelConfirmDialog extends Dialog implements View.OnClickListener, ApiHitListener {
    Context context;
    RideCancelConfirmDialog dia;
    MyApplication myapp;

    CustomTextview tv_yesbtn, tv_nobtn, tv_bookingid;

    RideCancelConfirmListner rideCancelConfirmListner;
    /**
     * Replaced by the constructor argument; a null argument would make the label read "... :
     * null".
     */
    String bookingid = "";

    RestClient restClient;

    public RideCancelConfirmDialog(Context context, String bookingid, RideCancelConfirmListner rideCancelConfirmListner) {
        super(context);


        this.context = context;
        this.bookingid = bookingid;
        this.rideCancelConfirmListner = rideCancelConfirmListner;
        this.dia = this;
        // Passing this routes the request results to onSuccessResponse, onFailResponse,
        // onRestError or networkNotAvailable below.
        restClient = new RestClient(context, this);
        myapp = (MyApplication) context.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_ridecancelconfirm, null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // Outside taps do nothing, but the back key still cancels because setCancelable is true.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);

        tv_bookingid = (CustomTextview) view.findViewById(R.id.tv_bookingid);
        tv_nobtn = (CustomTextview) view.findViewById(R.id.tv_nobtn);
        tv_yesbtn = (CustomTextview) view.findViewById(R.id.tv_yesbtn);

        tv_nobtn.setOnClickListener(this);
        tv_yesbtn.setOnClickListener(this);
        // For bookingid "57" the label is the booking-id string resource followed by " : 57".
        String bookidnostr = context.getString(R.string.text_booking_id) + " : " + bookingid;
        tv_bookingid.setText(bookidnostr);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_nobtn) {
            // The context must be an Activity, otherwise the cast throws ClassCastException.
            Utils.hideKeyboard((Activity) context, tv_nobtn);
            dismiss();

        } else if (v.getId() == R.id.tv_yesbtn) {
            callRidecancel();
        }

    }

    private void callRidecancel() {
        Utils.hideKeyboard((Activity) context, tv_yesbtn);
        Ridermodal.UserDetail ud = AppPrefs.getuserDetail(context);
        // With no stored user detail the method returns quietly: no request is sent and the dialog
        // stays open.
        if (ud == null)
            return;
        // Each callback hides this progress dialog first, so it never outlives the request.
        restClient.showProgDialog("Wait...");
        restClient.cancelPendingride(bookingid, ud.getLanguage());

    }


    public interface RideCancelConfirmListner {
        public void RideCancelsuccess(Dialog dia, String bookingid);

        public void RideCancelerror(Dialog dia, String bookingid);
    }

    @Override
    public void onSuccessResponse(int tag, Object response) {
        restClient.hideProgDialog();
        // Assumes the success payload is a String.
        String successresult = (String) response;
        // A body that is not valid JSON is reported as a failure with code 200, and the listener
        // is not called.
        if (!Utils.checkValidJSON(successresult)) {
            restClient.showFailresponse("Error in ridecancel", 200, response);
            return;
        }
        // response to the cancel pending ride request
        if (tag == 28) {
            // Reuses the response model from ForgotPasswordDialog to read the error flag, code and
            // message.
            ForgotPasswordDialog.Responsemodel responsemodel = new Gson().fromJson(successresult, ForgotPasswordDialog.Responsemodel.class);
            if (responsemodel.isError()) {

                // Codes 2 and 3 end the flow with a toast, a dismiss and RideCancelerror. Any
                // other error code only shows an error dialog and leaves this dialog open, so Yes
                // can be pressed again.
                if (responsemodel.code == 2 || responsemodel.code == 3) {
                    restClient.showToast(responsemodel.getMessage());
                    dismiss();
                    if (rideCancelConfirmListner != null)
                        rideCancelConfirmListner.RideCancelerror(dia, bookingid);
                } else {
                    restClient.showErrorDialog(responsemodel.getMessage());
                }
            } else {
                // Success path: toast the server message, close, then notify RideCancelsuccess.
                restClient.showToast(responsemodel.getMessage());
                dismiss();
                if (rideCancelConfirmListner != null)
                    rideCancelConfirmListner.RideCancelsuccess(dia, bookingid);
            }
        }
    }

    @Override
    public void onFailResponse(int tag, int errorcode, Object response) {
        restClient.hideProgDialog();
        // Reports the failure but leaves the dialog open and the listener uncalled.
        restClient.showFailresponse("Error in ridecancel", errorcode, response);
    }

    @Override
    public void onRestError(int tag, Exception e) {
        restClient.hideProgDialog();
        // Both of these exceptions map to the no-internet message, and everything else goes to the
        // generic exception report.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String errormsg = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(errormsg);

        } else
            restClient.showExcption("Error in ridecancel", e);

    }

    @Override
    public void networkNotAvailable() {
        // Hides the progress dialog before the no-network notice so the two do not overlap.
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }
}
