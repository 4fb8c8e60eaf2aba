/*
 * Shows a centered yes/no dialog that confirms logout and, on yes, calls the rider logout endpoint
 * through a RestClient. That client reports back to this same dialog, which implements
 * ApiHitListener. A yes tap shows a progress dialog and starts the request, and each of the four
 * result callbacks hides that progress dialog before reporting anything. Only a valid JSON reply
 * for request type 7 whose error flag is false dismisses the dialog and notifies the LogoutListner
 * passed to the constructor.
 */
package com.renbevo.muve.dialogs;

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
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class Logout_confirmDialog extends Dialog
        implements View.OnClickListener, ApiHitListener {

    Context context;
    RestClient restClient;
    MyApplication myapp;
    CustomTextview tv_nobtn, tv_yesbtn;

    Logout_confirmDialog.LogoutListner logoutListner;
    Logout_confirmDialog dia;

    public Logout_confirmDialog(Context context, Logout_confirmDialog.LogoutListner btnListner) {
        super(context);
        this.context = context;
        this.logoutListner = btnListner;
        this.dia = this;
        // The dialog registers itself as the client's listener, so the outcome of logoutRider
        // arrives in the callback methods below.
        restClient=new RestClient(context,this);
        // The cast requires the application object to be a MyApplication; any other type throws
        // ClassCastException here.
        myapp = (MyApplication) context.getApplicationContext();

    }


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, because Android rejects window features
        // once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_logout, null);

        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.windowAnimations = R.style.Error_dialog_style;

        lp.gravity = Gravity.CENTER;

        // The window spans the full width, and the transparent background set above lets the
        // layout draw its own shape.
        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;

        this.setTitle(null);

        this.setCancelable(true);

        // Back can cancel the dialog, but a tap outside it cannot, so a stray touch never abandons
        // the confirmation.
        this.setCanceledOnTouchOutside(false);

        this.setOnCancelListener(null);

        this.tv_nobtn = (CustomTextview) view.findViewById(R.id.tv_nobtn);
        this.tv_yesbtn = (CustomTextview) view.findViewById(R.id.tv_yesbtn);

        tv_nobtn.setOnClickListener(this);
        tv_yesbtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // No only closes the dialog; no request is sent and the listener is not called.
        if (v.getId() == R.id.tv_nobtn) {

            this.dismiss();

        } else if (v.getId() == R.id.tv_yesbtn) {

            callLogout();
        }
    }

    private void callLogout() {

        // The progress dialog is shown before the request starts, and every callback hides it
        // first, so it never outlives the call.
        restClient.showProgDialog("Wait...");
        restClient.logoutRider();


    }


    @Override
    public void onSuccessResponse(int requestType, Object response)
    {

        restClient.hideProgDialog();

        // The response is assumed to be a String; any other type would throw ClassCastException
        // here.
        String res = (String) response;

        // A body that is not valid JSON is reported through the failure path, with a status of 200
        // passed in.
        if (Utils.checkValidJSON(res))
        {

            // 7 is the logout request type
            if (requestType == 7)
            {
                // The reply is parsed with ForgotPasswordDialog's Responsemodel, which supplies
                // the error flag and message checked below.
                ForgotPasswordDialog.Responsemodel Response = new Gson().fromJson(res, ForgotPasswordDialog.Responsemodel.class);

                // On a server-side error the dialog stays open, so the user can tap yes again.
                if (Response.isError())
                {
                    restClient.showErrorDialog(Response.getMessage());

                }
                else
                    {

                    restClient.showToast(Response.getMessage());

                    // The dialog is dismissed before the listener runs, so the listener receives
                    // an already closed dialog.
                    this.dismiss();

                    if (logoutListner != null)
                        logoutListner.Logoutsuccess(this);
                    }
            }

        }
        else
        {
            restClient.showFailresponse("Error in Logout",200,response);
        }

    }

    @Override
    public void onFailResponse(int method, int statuscode, Object response) {

        restClient.hideProgDialog();
        // A non-success HTTP reply passes its real status code on to the failure display.
        restClient.showFailresponse("Error in Logout", statuscode, response);

    }


    @Override
    public void onRestError(int method, Exception e)
    {
        restClient.hideProgDialog();
        String msg="";
        // An unknown host or a closed connection is shown as the generic internet message; every
        // other exception goes to showExcption.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            msg = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        }
        else
            restClient.showExcption("Error in Logout",e);

    }


    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }


    /**
     * Implemented by the caller, which is told that logout succeeded and receives the closed
     * dialog.
     */
    public interface LogoutListner {
        void Logoutsuccess(Dialog dig);
    }


}
