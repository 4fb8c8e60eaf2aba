/*
 * The message given to the constructor is stored in msg and only written to et_msg in onCreate,
 * once the views exist. setMessage works before or after the dialog is shown. Neither button
 * dismisses the dialog, and closing it by back press or an outside tap reports to no listener.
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
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

/**
 * Two-button confirmation dialog whose buttons report to a listener. et_msg shows the message
 * passed in or set with setMessage.
 */
public class PremissionErroDialog extends Dialog implements View.OnClickListener {
    PremissionErroDialog dia;
    Context context;
    /**
     * May be null; clicks then have no effect.
     */
    PremissionErroDialogListner premissionErroDialogListner;
    MyApplication myapp;
    CustomTextview et_msg, tv_cancelbtn, tv_okbtn;
    /**
     * Latest message text, applied in onCreate and again by setMessage.
     */
    String msg;

    public PremissionErroDialog(Context context, String msg, PremissionErroDialogListner premissionErroDialogListner) {
        super(context);
        this.context = context;
        dia = this;
        this.msg = msg;
        this.premissionErroDialogListner = premissionErroDialogListner;
        myapp = (MyApplication) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View full = inflater.inflate(R.layout.dialog_premissionerror, null);
        setContentView(full);
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.windowAnimations = R.style.Error_dialog_style;
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Clearing the cancel listener means back press or outside tap closes the dialog without
        // calling clickOncancel.
        setOnCancelListener(null);
        tv_okbtn = (CustomTextview) full.findViewById(R.id.tv_okbtn);
        tv_cancelbtn = (CustomTextview) full.findViewById(R.id.tv_cancelbtn);
        et_msg = (CustomTextview) full.findViewById(R.id.et_msg);
        // Uses msg as it stands now, so a setMessage call made before show still appears.
        et_msg.setText(msg);

        tv_okbtn.setOnClickListener(this);
        tv_cancelbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_okbtn) {
            if (premissionErroDialogListner != null) {
                premissionErroDialogListner.clickOnok(this);
            }
        } else if (view.getId() == R.id.tv_cancelbtn) {
            if (premissionErroDialogListner != null) {
                premissionErroDialogListner.clickOncancel(this);
            }
        }
    }

    /**
     * Before onCreate, et_msg is null and only msg is updated; onCreate then displays it. After
     * onCreate, the view is updated straight away.
     */
    public void setMessage(String msg) {
        this.msg = msg;
        if (et_msg != null)
            et_msg.setText(msg);
    }

    /**
     * Each callback gets the dialog, and dismissing it is left to the implementer.
     */
    public interface PremissionErroDialogListner {
        void clickOnok(Dialog dialog);

        void clickOncancel(Dialog dialog);
    }

}
