/*
 * Asks the user for a four-digit PIN and passes it to a listener. Ok with an empty PIN opens an
 * ErrorDialog and does not call the listener. Ok and cancel hand the dialog to the listener and
 * leave it open, so the listener decides whether to dismiss it. Closing by back press or an
 * outside tap reaches no listener.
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
import com.torveNex.PinView;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class PinVerificationDialog extends Dialog implements View.OnClickListener {
    PinVerificationDialog dia;
    Context context;
    /**
     * May be null; the buttons then do nothing.
     */
    PinVerificationDialogListner pinVerificationDialogListner;
    MyApplication myapp;
    CustomTextview et_msg, tv_cancelbtn, tv_okbtn;
    PinView pin_view;

    public PinVerificationDialog(Context context, PinVerificationDialogListner pinVerificationDialogListner) {
        super(context);
        this.context = context;
        dia = this;
        this.pinVerificationDialogListner = pinVerificationDialogListner;
        myapp = (MyApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View full = inflater.inflate(R.layout.dialog_pin_verification, null);
        setContentView(full);
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.windowAnimations = R.style.Error_dialog_style;
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // With a null cancel listener, only the cancel button reports to
        // pinVerificationDialogListner; cancelling by back press or outside tap reports nothing.
        setOnCancelListener(null);
        tv_okbtn = (CustomTextview) full.findViewById(R.id.tv_okbtn);
        tv_cancelbtn = (CustomTextview) full.findViewById(R.id.tv_cancelbtn);
        et_msg = (CustomTextview) full.findViewById(R.id.et_msg);

        // Found through the dialog's findViewById, which works only because setContentView has
        // already run.
        pin_view = findViewById(R.id.pin_view);
        pin_view.setAnimationEnable(true);


        // Sets four PIN boxes, but ok checks only for emptiness, so a partial entry such as "12"
        // still reaches clickOnok.
        pin_view.setItemCount(4);
        tv_okbtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_okbtn) {

            String pin = pin_view.getText().toString();
            // An empty PIN stops here with an error dialog, and the listener is not called.
            if (pin == null || pin.isEmpty()) {
                ErrorDialog errorDialog = new ErrorDialog(context, "Please enter verification pin.");
                errorDialog.show();
                return;
            }

            if (pinVerificationDialogListner != null) {
                pinVerificationDialogListner.clickOnok(this, pin);
            }
        } else if (view.getId() == R.id.tv_cancelbtn) {
            if (pinVerificationDialogListner != null) {
                pinVerificationDialogListner.clickOncancel(this);
            }
        }
    }


    /**
     * Both callbacks receive the dialog, so the caller must dismiss it.
     */
    public interface PinVerificationDialogListner {
        void clickOnok(Dialog dialog, String pin);

        void clickOncancel(Dialog dialog);
    }

}
