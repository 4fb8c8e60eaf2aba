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
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

/**
 * ScheduleTimelessDialog
 * <p>

 * ScheduleTimelessDialog lets the user choose between setting a time and riding now
 */
public class ScheduleTimelessDialog extends Dialog implements View.OnClickListener {
    Context context;
    ScheduleTimelessDialog dia;
    MyApplication myapp;
    CustomTextview tv_setTime, tv_ridecurrent;
    ScheduleTimelessListner scheduleTimelessListner;

    /**
     * The listener may be null, in which case both buttons do nothing.
     */
    public ScheduleTimelessDialog(Context context, ScheduleTimelessListner scheduleTimelessListner) {
        super(context);

        /** Storing the context of the activity which is calling the dialog*/
        this.context = context;
        this.scheduleTimelessListner = scheduleTimelessListner;
        this.dia = this;
        myapp = (MyApplication) context.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** To Hide the title bar of the dialog */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** To Set the background of the dialog as transparent*/
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /** Inflating the dialog_scheduletimeless layout as the content of the dialog */
        View view = inflater.inflate(R.layout.dialog_scheduletimeless, null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // Back cancels the dialog, but no cancel listener is set, so the listener is not told.
        // Outside touches are ignored.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);

        tv_setTime = (CustomTextview) view.findViewById(R.id.tv_setTime);
        tv_ridecurrent = (CustomTextview) view.findViewById(R.id.tv_ridecurrent);

        tv_setTime.setOnClickListener(this);
        tv_ridecurrent.setOnClickListener(this);

    }

    /**
     * Both buttons are forwarded unchanged. The listener tells them apart by the view id
     * (tv_setTime or tv_ridecurrent) and must dismiss the dialog itself.
     */
    @Override
    public void onClick(View v) {
            if (scheduleTimelessListner != null)
            scheduleTimelessListner.onClick(dia, v);
    }


    /**
     * Receives this dialog and the clicked view.
     */
    public interface ScheduleTimelessListner {
         void onClick(Dialog dia, View v);

    }
}
