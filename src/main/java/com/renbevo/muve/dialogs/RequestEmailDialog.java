/*
 * Collects an email address in a centered dialog and hands it back through
 * RequestEmailDialogListner. The constructor stores the caller's SocilaData and listener, and
 * onCreate inflates the layout and routes both buttons to onClick. On "go", a non-empty trimmed
 * email is written into that SocilaData, and the same object is passed to clickOngo. The cancel
 * button only calls clickOncancel. Neither button dismisses the dialog itself, so the listener
 * decides when it closes.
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

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.SocilaData;
import com.renbevo.muve.rest.RestClient;

/**
 * RequestEmailDialog
 * <p>
 * <p>
 * RequestEmailDialog is used to get the user email
 */
public class RequestEmailDialog extends Dialog implements View.OnClickListener {
    Context context;
    /**
     * Same object as this; it is the dialog handed to the listener callbacks.
     */
    RequestEmailDialog dia;
    MyApplication myapp;

    CustomTextview tv_gobtn, tv_cancelbtn;
    CustomEditText et_email;
    RequestEmailDialogListner requestEmailDialogListner;
    SocilaData socilaData;
    RestClient restClient;

    public RequestEmailDialog(Context context, SocilaData socilaData, RequestEmailDialogListner requestEmailDialogListner) {
        super(context);

        this.context = context;
        this.socilaData = socilaData;
        this.dia = this;
        this.requestEmailDialogListner = requestEmailDialogListner;
        // Built without an API listener; here it is used only to show error dialogs.
        restClient = new RestClient(context);
        // The cast requires the application object to be a MyApplication, otherwise it throws
        // ClassCastException.
        myapp = (MyApplication) context.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_requestemail, null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // MATCH_PARENT stretches the dialog across the screen width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // Back and outside taps close the dialog without calling clickOncancel, since the cancel
        // listener is cleared below.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(null);


        et_email = (CustomEditText) view.findViewById(R.id.et_email);
        tv_gobtn = (CustomTextview) view.findViewById(R.id.tv_gobtn);
        tv_cancelbtn = (CustomTextview) view.findViewById(R.id.tv_cancelbtn);


        tv_gobtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);

    }

    /**
     * Shows a separate error dialog through RestClient rather than changing text in this dialog.
     */
    public void setMessage(String err){
        restClient.showErrorDialog(err);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_gobtn) {
            // Trimming makes whitespace-only input count as empty, so "  " becomes "" and hits the
            // validation error below without reaching the listener.
            String email = et_email.getText().toString().trim();
            if (email.isEmpty()) {
                restClient.showErrorDialog(context.getString(R.string.text_validation_email));
                return;
            }
            // With null SocilaData the email is not stored, but clickOngo is still called and
            // receives null.
            if(socilaData!=null)
                socilaData.setEmail(email);
            if (requestEmailDialogListner != null)
                requestEmailDialogListner.clickOngo(dia, socilaData);

        }

        else if (v.getId() == R.id.tv_cancelbtn) {

            if (requestEmailDialogListner != null)
                requestEmailDialogListner.clickOncancel(dia);

        }

    }

    public interface RequestEmailDialogListner {
        public void clickOngo(Dialog dia, SocilaData socilaData);

        public void clickOncancel(Dialog dia);
    }

}
