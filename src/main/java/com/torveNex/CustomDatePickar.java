package com.torveNex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker limited to [now + min, now + max] minutes. Each date change is passed to the
 * partner CustomTimePickar so it re-applies its time bounds for that date.
 */
public class CustomDatePickar extends DatePicker implements DatePicker.OnDateChangedListener {
    private CustomTimePickar customTimePickar;

    public CustomDatePickar(Context context) {
        super(context);
        inIt();
    }

    public CustomDatePickar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt();
    }

    public CustomDatePickar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt();
    }

    private void inIt() {
        init(getYear(), getMonth(), getDayOfMonth(), this);
    }

    public void setCustomTimepicker(CustomTimePickar customTimePickar) {
        this.customTimePickar = customTimePickar;
    }

    /**
     * Offsets in minutes from now, the same as CustomTimePickar.setMinAndMaxTime; -1 leaves that
     * bound unset.
     */
    public void setMinAndMaxDate(int minTimeMinDiff, int maxTimeMinDiff) {
        if (maxTimeMinDiff != -1) {
            Calendar max = Calendar.getInstance();
            max.add(Calendar.MINUTE, maxTimeMinDiff);
            setMaxDate(max.getTimeInMillis());
        }
        if (minTimeMinDiff != -1) {
            Calendar min = Calendar.getInstance();
            min.add(Calendar.MINUTE, minTimeMinDiff);
            setMinDate(min.getTimeInMillis());
        }
        notifyTimePicker();
    }

    /**
     * A new calendar: the selected date with the current time of day.
     */
    public Calendar getselectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getYear(), getMonth(), getDayOfMonth());
        return calendar;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        notifyTimePicker();
    }

    private void notifyTimePicker() {
        if (customTimePickar != null) {
            customTimePickar.setSelecteddateCalender(getselectedDate());
        }
    }
}
