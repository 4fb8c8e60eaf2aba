/*
 * Asks the user to confirm deleting a saved card, then sends the delete request and reports the
 * outcome. The message shows the card's last four digits. "No" dismisses; "yes" shows a progress
 * dialog and calls one of two delete endpoints, depending on the card's status. The RestClient,
 * built with this dialog as its listener, calls back into onSuccessResponse, onFailResponse,
 * onRestError or networkNotAvailable, and each of these first hides the progress dialog. A
 * successful deletion shows a toast and notifies OnCardDeleteListner, which is left to dismiss the
 * dialog.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class CreditCardDelete_confirmDialog extends Dialog implements
        android.view.View.OnClickListener, ApiHitListener {
    CreditCardDelete_confirmDialog dia;
    Context context;
    MyApplication myapp;
    CustomTextview tv_cnfirm_message, tv_nobtn, tv_yesbtn;
    RestClient restClient;
    CreditCardModal creditCardModal;
    OnCardDeleteListner onCardDeleteListner;

    public CreditCardDelete_confirmDialog(Context context, CreditCardModal creditCardModal, OnCardDeleteListner onCardDeleteListner) {
        super(context);
        this.context = context;
        this.creditCardModal = creditCardModal;
        this.onCardDeleteListner = onCardDeleteListner;
        dia = this;
        // Registers this dialog as the callback target, so every response to a request made here
        // arrives in the ApiHitListener methods below.
        restClient = new RestClient(context, this);
        myapp = (MyApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_delete_confirm, null);
        setContentView(view);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Error_dialog_style;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.width = LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // The back key cancels the dialog, but outside taps do not.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);
        tv_cnfirm_message = (CustomTextview) view.findViewById(R.id.tv_cnfirm_message);
        tv_nobtn = (CustomTextview) view.findViewById(R.id.tv_nobtn);
        tv_yesbtn = (CustomTextview) view.findViewById(R.id.tv_yesbtn);
        tv_nobtn.setOnClickListener(this);
        tv_yesbtn.setOnClickListener(this);
        // Takes the last four characters of the card number, e.g. "4111111111111111" gives "1111".
        // The number must have at least four characters, or substring throws.
        String digits=creditCardModal.getNumber().substring(creditCardModal.getNumber().length() - 4, creditCardModal.getNumber().length());
        tv_cnfirm_message.setText("Are you sure you want to delete card ending with " + digits + " ?");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_nobtn) {
            dismiss();
        }
        else if(v.getId()==R.id.tv_yesbtn)
        {
            callDeleteCard();
        }
    }

    private void callDeleteCard() {
        restClient.showProgDialog("Wait...");
        // Any status other than exactly "VERIFIED" (the comparison is case-sensitive) is sent to
        // the pending-card endpoint.
        if (!creditCardModal.getStatus().equals("VERIFIED")) {
            restClient.deletePendingCard(creditCardModal);

        } else {
            restClient.deleteCard(creditCardModal);

        }

    }


    @Override
    public void onSuccessResponse(int requestcode, Object obj) {


        // The progress dialog is hidden before any branch, so it does not stay up after the
        // response.
        restClient.hideProgDialog();
        // The response body arrives as a String; any other object type would throw
        // ClassCastException here.
        String res = (String) obj;

        if (Utils.checkValidJSON(res)) {

            // Only request code 55 is handled; a valid JSON response for any other code is ignored
            // without feedback.
            switch (requestcode) {

                // card deletion request
                case 55:

                    Gson gson = new Gson();

                    // The body is read into the shared response model, which carries an error flag
                    // and a message.
                    ForgotPasswordDialog.Responsemodel details_pending = gson.fromJson(res, ForgotPasswordDialog.Responsemodel.class);

                    // A server-side error keeps this dialog open and shows the server's message,
                    // so the user can retry or cancel.
                    if (details_pending.isError()) {
                        restClient.showErrorDialog(details_pending.getMessage());

                        return;
                    } else {
                        restClient.showToast(details_pending.getMessage());

                        // The listener is optional; without one the card is deleted but the dialog
                        // stays open.
                        if(onCardDeleteListner!=null)
                        {
                            onCardDeleteListner.onCardDeleteSuccess(this,creditCardModal);
                        }
                    }

                    break;



            }
        } else {


            // A body that is not valid JSON is reported as a failure with HTTP code 200, since the
            // request itself succeeded.
            restClient.showFailresponse("Error", 200, obj);

        }
    }

    @Override
    public void onFailResponse(int requestcode, int httpcode, Object obj) {

        restClient.hideProgDialog();

        restClient.showFailresponse("Error", httpcode, obj);
    }

    @Override
    public void onRestError(int requestcode, Exception ex) {

        restClient.hideProgDialog();
        // An unresolvable host and a closed connection both mean there is no usable connection, so
        // both show the same internet message. Any other exception goes to the generic handler.
        if (ex instanceof UnknownHostException) {
            String text = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(text);

        } else if (ex instanceof ConnectionClosedException) {
            String text = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(text);

        } else {
            restClient.showExcption("Error", ex);

        }

    }

    @Override
    public void networkNotAvailable() {

        restClient.hideProgDialog();
        // Reached when RestClient finds no network, so no request was sent.
        restClient.netNotAvail();
    }

    public interface OnCardDeleteListner
    {
        void onCardDeleteSuccess(Dialog dialog,CreditCardModal creditCardModal);
    }
}
