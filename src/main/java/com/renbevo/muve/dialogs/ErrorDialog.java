/*
 * Shows a message in a full-width dialog anchored to the bottom of the screen, with a single OK
 * button. The message can be given at construction or changed with setMessage. It is copied into
 * the text view each time the dialog is shown, and an empty message falls back to a default string
 * resource. OK calls the optional listener first and then always dismisses.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class ErrorDialog extends Dialog implements
        android.view.View.OnClickListener {
    ErrorDialog dia;
    ErrorDialogListner errordialogListner;
    Context context;
    MyApplication myapp;
    CustomTextview tv_okbtn, et_msg;
    String msg ="";
    public ErrorDialog(Context context,String msg) {
        // No listener, so OK simply dismisses.
        this(context,msg,null);

    }
    public ErrorDialog(Context context,String msg, ErrorDialogListner errordialogListner) {
        super(context);
        this.context = context;
        this.errordialogListner = errordialogListner;
        dia = this;
        this.msg=msg;
        myapp = (MyApplication) context.getApplicationContext();

    }

    public void setErrordialogListner(
            ErrorDialogListner errordialogListner) {
        this.errordialogListner = errordialogListner;
    }

    /**
     * Takes effect on the next show, because the text is applied in the show listener rather than
     * here. The message must not be null, since onShow calls isEmpty on it.
     */
    public void setMessage(String msg) {
        this.msg=msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                R.color.color_semiblack);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_errordialog, null);
        setContentView(view);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Error_dialog_style;
        // Unlike the other dialogs here, this one sits at the bottom, over a semi-black
        // background.
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(null);

        // The text is set on every show rather than once, so one instance can be reused with a new
        // message. et_msg is assigned below, before the dialog can be shown.
        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog) {

                et_msg.setText(msg.isEmpty()?context.getString(R.string.text_somthing_wrng):msg);
            }
        });

        tv_okbtn = (CustomTextview) view.findViewById(R.id.tv_okbtn);
        et_msg = (CustomTextview) view.findViewById(R.id.et_msg);
        tv_okbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {



        if (v.getId() == R.id.tv_okbtn) {
            if (errordialogListner != null) {
                // The listener runs before dismiss, while the dialog is still showing.
                errordialogListner.buttonClick(this, v);
            }
            dismiss();
        }
    }

    public interface ErrorDialogListner {

        void buttonClick(Dialog dialog, View view);
    }
}
