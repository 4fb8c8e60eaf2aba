/*
 * Lets the user pick a month from 1 to 12 and a year from the current year to 25 years ahead,
 * using two NumberPickers. On OK it sends a two-digit month string and a year string to the
 * MonthYearPickerListner; a choice earlier than the current month is replaced by the current month
 * and year. Cancel only dismisses. onCreate records the current month and year, and both the
 * picker ranges and the OK check depend on them, so onClick relies on onCreate having run.
 */
package com.renbevo.muve.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends Dialog implements View.OnClickListener {
    Context context;
    private static final int MAX_YEAR = 2099;
    private DatePickerDialog.OnDateSetListener listener;
    NumberPicker monthPicker,yearPicker;
    MonthYearPickerListner monthYearPickerListner;
    /**
     * The listener must be non-null, because OK calls it without a check; OK does not dismiss, so
     * the listener must close the dialog.
     */
    public MonthYearPickerDialog(Context context,MonthYearPickerListner monthYearPickerListner) {
        super(context);
        this.context=context;
        this.monthYearPickerListner=monthYearPickerListner;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * curruntMonth is 1-based so that it matches the picker's 1 to 12 range.
     */
    int curruntMonth,curruntYear;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.month_year_picker_dialog, null);

        setContentView(view);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.windowAnimations = R.style.Error_dialog_style;

        lp.gravity = Gravity.CENTER;

        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;

        this.setTitle(null);

        this.setCancelable(true);

        this.setCanceledOnTouchOutside(false);

        this.setOnCancelListener(null);

        final Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March, read as 2, becomes 3.
        curruntMonth=cal.get(Calendar.MONTH) + 1;
        curruntYear=cal.get(Calendar.YEAR);

         monthPicker= (NumberPicker)view.findViewById(R.id.picker_month);
         yearPicker=(NumberPicker)view.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(curruntMonth);

        // The year cannot go below the current year, so the only choices isValidDate can reject
        // are earlier months of the current year.
        yearPicker.setMinValue(curruntYear);
        yearPicker.setMaxValue(curruntYear+25);
        yearPicker.setValue(curruntYear);


        CustomTextview tv_ok=(CustomTextview)view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        CustomTextview tv_cancel=(CustomTextview)view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.tv_ok:
                // a past month/year falls back to the current one
                if(isValidDate())
                {
                   // Single-digit months are zero-padded, so 3 becomes "03" while 11 stays "11".
                   String month=monthPicker.getValue()<10?"0"+monthPicker.getValue():""+monthPicker.getValue();
                    monthYearPickerListner.onOkButtonClicked(this,month,""+yearPicker.getValue());
                }
                else
                {
                    // The fallback sends the current month and year in the same format, for
                    // example "05" and the current year.
                    String month=curruntMonth<10?"0"+curruntMonth:""+curruntMonth;
                    monthYearPickerListner.onOkButtonClicked(this,month,""+curruntYear);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;

        }


    }

    /**
     * Returns true when the picked year is later than the current one, or is the same year with a
     * month at or after the current month. In month 5 of year Y, 5/Y and 1/Y+1 pass, and 4/Y
     * fails.
     */
    private boolean isValidDate()
    {
        if(curruntYear<yearPicker.getValue())
        {
            return  true;
        }
        else
        {
            if(curruntYear==yearPicker.getValue())
            {
                if(curruntMonth<=monthPicker.getValue())
                {
                    return  true;
                }
            }
        }
        return  false;
    }

    /**
     * Receives the dialog along with the month and year strings chosen on OK.
     */
    public interface MonthYearPickerListner {
        void onOkButtonClicked(Dialog dig, String month, String year);

    }
}
