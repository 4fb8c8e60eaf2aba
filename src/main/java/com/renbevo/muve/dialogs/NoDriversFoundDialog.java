/*
 * Shows a full-width panel anchored to the bottom on a semi-black background, saying that nearby
 * drivers are busy and offering call, try-again and cancel buttons. All three buttons go through
 * onClick to the NoDriversFoundListner given to the constructor, and that listener decides what
 * happens next, including dismissing. Without a listener, any button just dismisses the dialog.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class NoDriversFoundDialog extends Dialog implements View.OnClickListener {
    CustomTextview et_msg, tv_callbtn, tv_tryagainbtn, tv_cancelbtn;
    Context context;
    NoDriversFoundDialog dia;
    MyApplication myapp;
    NoDriversFoundListner noDriverFoundListner;

    public NoDriversFoundDialog(Context context, NoDriversFoundListner btnListner) {
        super(context);
        this.context = context;
        this.noDriverFoundListner = btnListner;
        this.dia = this;
        myapp = (MyApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.color.color_semiblack);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_no_drivers_found, null);

        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.windowAnimations = R.style.Error_dialog_style;

        // Bottom gravity combined with full width makes the dialog sit along the bottom edge of
        // the screen.
        lp.gravity = Gravity.BOTTOM;

        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;

        this.setTitle(null);

        this.setCancelable(true);

        // Back and outside touches close the dialog without calling any listener method, because
        // no cancel listener is set.
        this.setCanceledOnTouchOutside(true);

        this.setOnCancelListener(null);
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The same text is set again on every show; it is also set in onCreate below, so
                // changing the wording means editing both places.
                et_msg.setText("Drivers around you are busy at this time.\nCall 0100 000 000 to book a Ride or please try again.");
            }
        });

        et_msg = (CustomTextview) view.findViewById(R.id.et_msg);
        et_msg.setText("Drivers around you are busy at this time.\nCall 0100 000 000 to book a Ride or please try again.");

        tv_callbtn = (CustomTextview) view.findViewById(R.id.tv_callbtn);
        tv_callbtn.setOnClickListener(this);
        tv_tryagainbtn = (CustomTextview) view.findViewById(R.id.tv_tryagainbtn);
        tv_tryagainbtn.setOnClickListener(this);
        tv_cancelbtn = (CustomTextview) view.findViewById(R.id.tv_cancelbtn);
        tv_cancelbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With a listener present, the dialog never dismisses itself; the listener gets the dialog
        // so it can close it.
        if (noDriverFoundListner != null) {
            if (v.getId() == R.id.tv_callbtn) {
                noDriverFoundListner.onClickCall(this, v);
            } else if (v.getId() == R.id.tv_tryagainbtn) {
                noDriverFoundListner.onClickTryAgain(this, v);
            } else {
                // Every view other than call or try-again is treated as cancel; in this layout,
                // only the cancel button reaches this branch.
                noDriverFoundListner.onClickCancel(this, v);
            }
        }
        else
        {
            this.dismiss();
        }
    }


    /**
     * The caller implements one method per button, and each method receives the dialog and the
     * clicked view.
     */
    public interface NoDriversFoundListner {
        void onClickCall(Dialog dig, View v);

        void onClickTryAgain(Dialog dig, View v);

        void onClickCancel(Dialog dig, View v);
    }
}
