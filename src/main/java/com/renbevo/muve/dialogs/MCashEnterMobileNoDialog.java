/*
 * Shows a centered dialog built from the dialog_mcash_enter_mobile_no layout, which closes itself
 * 15 seconds after onCreate runs. The constructors and setMessage only store the message and
 * listener, and this class's own methods never read either of them. onCreate looks up the OK and
 * message views but attaches nothing to them, so onClick is never registered here.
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

public class MCashEnterMobileNoDialog extends Dialog implements View.OnClickListener {

    CustomTextview tv_message, tv_okbtn;
    String msg = "";
    Context context;
    MCashEnterMobileNoDialog dia;
    MyApplication myapp;
    MessageDialogListner messageDialogListner;

    public MCashEnterMobileNoDialog(Context context,String msg,MessageDialogListner btnListner) {
        super(context);
        this.context = context;
        this.messageDialogListner = btnListner;
        this.dia = this;
        this.msg=msg;
        myapp = (MyApplication) context.getApplicationContext();
    }
    /**
     * This two-argument form passes a null listener.
     */
    public MCashEnterMobileNoDialog(Context context,String msg) {
        this(context,msg,null);
    }
    /**
     * This only replaces the stored field; the view is not touched.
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

        View view = inflater.inflate(R.layout.dialog_mcash_enter_mobile_no, null);

        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.windowAnimations = R.style.Error_dialog_style;

        lp.gravity = Gravity.CENTER;

        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;

        this.setTitle(null);

        this.setCancelable(true);

        // Both back and a touch outside the dialog close it.
        this.setCanceledOnTouchOutside(true);

        this.setOnCancelListener(null);
        // The show listener is empty, so showing the dialog does nothing extra.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        tv_okbtn = (CustomTextview) view.findViewById(R.id.tv_okbtn);
        tv_message = (CustomTextview) view.findViewById(R.id.tv_message);


        // onFinish fires 15000 ms after onCreate, and the 1000 ms ticks are ignored. The timer is
        // local and never cancelled, so it still fires if the dialog was closed earlier.
        CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // dia is this dialog, set in the constructor, because inside the anonymous timer
                // class "this" refers to the timer.
                dia.dismiss();
            }
        }.start();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_okbtn) {
            // the ok button has no action here
        }

    }


    /**
     * A click callback that receives the dialog and the clicked view.
     */
    public interface MessageDialogListner {
        void buttonClick(Dialog dig, View v);
    }


}
