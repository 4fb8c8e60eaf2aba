/*
 * Lets the user pick a date and a time of day within limits given in minutes, and returns both as
 * one Calendar. The constructor stores the limits and the listener. onCreate inflates the layout,
 * links the date picker to the time picker, applies the same limits to both and wires Cancel and
 * OK. Cancel dismisses; OK merges the picked date with the picked hour and minute and passes the
 * result to the listener, which decides whether to close the dialog.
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

import com.torveNex.CustomDatePickar;
import com.torveNex.CustomTextview;
import com.torveNex.CustomTimePickar;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

import java.util.Calendar;

public class Customdatetimpicker extends Dialog implements
        android.view.View.OnClickListener {
    Customdatetimpicker dia;
    /**
     * Range limits passed unchanged to both pickers; the constructor always overwrites the -1
     * defaults.
     */
    int mintimeinmin = -1, maxtimeinmin = -1;
    CustomdatetimpickerListner customdatetimpickerListner;
    Context context;
    MyApplication myapp;
    CustomTextview cancelbtn, okbtn;
    CustomDatePickar multipicker_date;
    CustomTimePickar multipicker_time;

    public Customdatetimpicker(Context context, int mintimeinmin, int maxtimeinmin, CustomdatetimpickerListner customdatetimpickerListner) {
        super(context);
        this.context = context;
        this.mintimeinmin = mintimeinmin;
        this.maxtimeinmin = maxtimeinmin;
        this.customdatetimpickerListner = customdatetimpickerListner;
        dia = this;
        myapp = (MyApplication) context.getApplicationContext();


    }

    /**
     * Replaces the listener given to the constructor; with a null listener, OK does nothing.
     */
    public void setCustomdatetimpickerListner(CustomdatetimpickerListner customdatetimpickerListner) {
        this.customdatetimpickerListner = customdatetimpickerListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_customdatetimepicker, null);
        setContentView(view);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Error_dialog_style;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.width = LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        // Unlike the confirmation dialogs, a tap outside also cancels this one.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(null);

        multipicker_date = (CustomDatePickar) view.findViewById(R.id.multipicker_date);
        multipicker_time = (CustomTimePickar) view.findViewById(R.id.multipicker_time);
        // The intervals are set up first, before the time picker is linked to the date picker and
        // receives its limits.
        multipicker_time.setTimeIntervals();
        // The date picker keeps a reference to the time picker, so the two are configured
        // together.
        multipicker_date.setCustomTimepicker(multipicker_time);
        multipicker_date.setMinAndMaxDate(mintimeinmin,maxtimeinmin);
        multipicker_time.setMinAndMaxTime(mintimeinmin,maxtimeinmin);
        cancelbtn = (CustomTextview) view.findViewById(R.id.cancelbtn);
        okbtn = (CustomTextview) view.findViewById(R.id.okbtn);
        okbtn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelbtn:

                dismiss();
                break;

            case R.id.okbtn:

                if (customdatetimpickerListner != null) {
                    // The date comes from the date picker, and the hour and minute from the time
                    // picker, whose array is read as [hour, minute]. For example, a picked day
                    // with {14, 30} gives 14:30 on that day. Seconds and milliseconds stay as they
                    // were in the date picker's Calendar.
                    Calendar c = multipicker_date.getselectedDate();
                    int times[] = multipicker_time.getCurrentselectedTime();
                    c.set(Calendar.HOUR_OF_DAY,times[0]);
                    c.set(Calendar.MINUTE,times[1]);
                    // The dialog is not dismissed here; the listener receives it and can close it.
                    customdatetimpickerListner.scheduleDateSelected(this, c);
                }


                break;
            default:
                break;
        }
    }

    public interface CustomdatetimpickerListner {

        void scheduleDateSelected(Dialog dialog, Calendar calendar);
    }
}
