/*
 * Shows a non-cancelable alert whose title and message come from a JSON string saved under the
 * "adminalert" preference key. The text is filled each time the dialog is shown, through the show
 * listener. The stored value is cleared right after it is read, so the same alert is not shown
 * again. Only the OK button closes the dialog: it dismisses and then hands this dialog to the
 * optional listener.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.Utils;

/**
 * Dialog showing the admin alert stored in shared preferences
 */

public class AdminAlertDialog extends Dialog implements android.view.View.OnClickListener
{
    Context filterActivity;
    MessageListner messageListner;
    MyApplication myapp;
    CustomTextview tv_ok, tv_message, tv_admin_alert_title;
    AdminAlertDialog dia;


    /**
     * Interface on click listener
     */
    public interface MessageListner
    {
        void messageShow(Dialog dialog);
    }

    public AdminAlertDialog(Context context, MessageListner messageListner)
    {
        super(context);
        filterActivity = context;
        this.messageListner = messageListner;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) filterActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_adminalert, null);
        setContentView(view);
        WindowManager.LayoutParams layoutParam = getWindow().getAttributes();
        layoutParam.windowAnimations = R.style.Error_dialog_style;
        layoutParam.gravity = Gravity.CENTER;
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParam.width = dialogWidth;
        this.setTitle(null);
        // With both cancel and outside-touch cancel off, back presses and outside taps do nothing,
        // which leaves the OK button as the only way out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(null);

        // onShow fires after onCreate has finished, so the text views assigned below are already
        // set when setMessage uses them.
        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                setMessage();
            }
        });


        tv_admin_alert_title = (CustomTextview) findViewById(R.id.tv_admin_alert_title);
        tv_message = (CustomTextview) findViewById(R.id.tv_message);
        tv_ok = (CustomTextview) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
    }

    /**
     * Dialog message set from shared prefrences
     */
    public void setMessage()
    {
        String data3 = AppPrefs.getStringKeyvaluePrefs(filterActivity, "adminalert");
        // An invalid or empty stored value leaves the layout's default texts in place. A title
        // that fails the string check keeps the default title, but the message is still set.
        if (Utils.checkValidJSON(data3))
        {
            NotificationModal.NotificationModalDetail notification = new Gson().fromJson(data3, NotificationModal.NotificationModalDetail.class);
            if (Utils.checkValidString(notification.getTitle()))
            {
                tv_admin_alert_title.setText(notification.getTitle());
            }
            tv_message.setText(notification.getMessage());
        }
        // The preference is cleared whether or not parsing succeeded, so a later show finds
        // nothing and keeps the layout defaults.
        AppPrefs.setStringKeyvaluePrefs(filterActivity, "adminalert", "");


    }


    /**
     * Dialog onclick lisnter
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_ok)
        {
            // The dialog is dismissed before the listener is called, so the listener receives an
            // already-dismissed dialog.
            dismiss();
            if (messageListner != null)
            {
                messageListner.messageShow(this);
            }

        }


    }


}
