/*
 * Shows a centered message with an OK button and closes itself 15 seconds after onCreate runs. The
 * text comes from the msg field, which the constructor or setMessage sets. It is written into the
 * view each time the dialog is shown, with a fallback string when msg is empty. OK taps go to the
 * optional MessageDialogListner, which decides whether the dialog closes.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    CustomTextview tv_message, tv_okbtn;
    String msg = "";
    Context context;
    MessageDialog dia;
    MyApplication myapp;
    MessageDialogListner messageDialogListner;

    public MessageDialog(Context context,String msg,MessageDialogListner btnListner) {
        super(context);
        this.context = context;
        this.messageDialogListner = btnListner;
        this.dia = this;
        this.msg=msg;
        myapp = (MyApplication) context.getApplicationContext();
    }
    /**
     * With no listener, OK does nothing; the dialog still closes through the timer, back, or a
     * touch outside it.
     */
    public MessageDialog(Context context,String msg) {
        this(context,msg,null);
    }
    /**
     * The text is applied in the show listener, so a new message appears on the next show() but
     * does not change a dialog that is already visible.
     */
    public void setMessage(String msg)
    {
        this.msg=msg;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_message, null);

        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.windowAnimations = R.style.Error_dialog_style;

        lp.gravity = Gravity.CENTER;

        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;

        this.setTitle(null);

        this.setCancelable(true);

        this.setCanceledOnTouchOutside(true);

        this.setOnCancelListener(null);
        // This runs on every show, so a reused dialog shows its latest msg. An empty msg shows
        // text_somthing_wrng instead, and msg must not be null because isEmpty is called on it.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                tv_message.setText(msg.isEmpty()?context.getString(R.string.text_somthing_wrng):msg);
            }
        });
        // The views are looked up here, after the listener is registered but before any show, so
        // the listener finds tv_message already assigned.
        tv_okbtn = (CustomTextview) view.findViewById(R.id.tv_okbtn);
        tv_message = (CustomTextview) view.findViewById(R.id.tv_message);
        tv_okbtn.setOnClickListener(this);


        // The dialog closes 15000 ms after onCreate; the timer is not kept, so it cannot be
        // cancelled and still fires after an earlier close.
        CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                dia.dismiss();
            }
        }.start();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_okbtn) {
            // The listener owns the tap, including dismissing the dialog; the dialog itself does
            // not dismiss here.
            if (messageDialogListner != null)
                messageDialogListner.buttonClick(this, v);


        }

    }


    public interface MessageDialogListner {
        void buttonClick(Dialog dig, View v);
    }


}
