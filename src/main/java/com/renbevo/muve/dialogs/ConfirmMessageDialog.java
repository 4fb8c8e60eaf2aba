/*
 * Shows a centred, title-less yes/no confirmation dialog with the message passed to the
 * constructor, and forwards each button tap to the supplied listener with this dialog as argument.
 * The caller builds it with a message and a listener and then shows it. onCreate inflates the
 * layout, styles the window and wires both buttons to onClick. The dialog never dismisses itself
 * on a button tap, so the listener decides whether to close it.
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
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class ConfirmMessageDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Self reference handed to the listener, so the callbacks receive this dialog as a plain
     * Dialog.
     */
    ConfirmMessageDialog dia;
    ConfirmMessagetListner confirmMessagetListner;
    Context context;
    MyApplication myapp;
    CustomTextview confirm_message;
    CustomTextview tv_nobtn, tv_yesbtn;
    String message ="";
    public ConfirmMessageDialog(Context context,String message, ConfirmMessagetListner confirmMessagetListner) {
        super(context);
        this.context = context;
        this.confirmMessagetListner = confirmMessagetListner;
        dia = this;
        this.message=message;
        // The cast needs the app's Application class to be MyApplication, or it throws
        // ClassCastException.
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
        View view = inflater.inflate(R.layout.confirm_message_dialog, null);
        setContentView(view);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Error_dialog_style;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.width = LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // The back key still cancels the dialog, because cancelable is true, but taps outside it
        // do not.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);
        tv_nobtn = (CustomTextview) view.findViewById(R.id.tv_nobtn);
        tv_yesbtn = (CustomTextview) view.findViewById(R.id.tv_yesbtn);
        confirm_message = (CustomTextview) view.findViewById(R.id.confirm_message);
        // Both buttons route to onClick, which calls the listener without a null check, so the
        // listener must be non-null.
        tv_nobtn.setOnClickListener(this);
        tv_yesbtn.setOnClickListener(this);
        confirm_message.setText(message);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_nobtn) {
            confirmMessagetListner.onClickNoButton(dia);
        }
        else if(v.getId()==R.id.tv_yesbtn)
        {
                confirmMessagetListner.onClickYesButton(dia);
        }
        }

    /**
     * Callbacks receive the dialog so the implementer can dismiss it after acting on the choice.
     */
    public interface ConfirmMessagetListner {

        void onClickNoButton(Dialog dialog);
        void onClickYesButton(Dialog dialog);
    }
}
