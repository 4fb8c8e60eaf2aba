/*
 * Drives a From/To date range chosen through a DatePickerDialog for two ConstraintLayout fields.
 * Each field keeps its selected Calendar in its view tag. That tag presets the dialog the next
 * time it opens and is used to compare the two ends of the range. Chosen dates reach the caller as
 * yyyy-MM-dd strings through PopulateDate. A To date before the From date is rejected with an
 * error dialog. A From date after the To date pulls the To date forward to match it. initDates
 * supplies default strings for today or the first of the month.
 */
package com.renbevo.muve.sidemenus.referral;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renbevo.muve.R;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowDatePicker {
    private AppCompatActivity mActivity;
    private ConstraintLayout mRootViewFrom, mRootViewTo;
    private RestClient mRestClient;
    private PopulateDate mPopulateDate;

    /**
     * Callback that receives each accepted date already formatted as yyyy-MM-dd.
     */
    interface PopulateDate {
        void onSetFromDate(String date);

        void onSetToDate(String date);
    }

    public ShowDatePicker(ConstraintLayout component1, ConstraintLayout component2, AppCompatActivity mActivity, PopulateDate mPopulateDate) {
        mRootViewFrom = component1;
        mRootViewTo = component2;
        this.mActivity = mActivity;
        this.mPopulateDate = mPopulateDate;
    }

    /**
     * Tag 1 gives the first day of the current month and any other value gives today. The time
     * fields set below do not reach the result, because the pattern has no time part.
     */
    @SuppressWarnings("SimpleDateFormat")
    public String initDates(int mDateTag) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar mCalendar = Utils.getCurrentDateCalendar();
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.MILLISECOND, 0);
        if (mDateTag == 1) {
            mCalendar.set(Calendar.DATE, 1);
        }
        return format.format(mCalendar.getTime());
    }

    /**
     * Both setters behave the same; which end of the range is updated depends only on the id of
     * the clicked view, either conLayoutFrom or conLayoutTo.
     */
    public void setFromDate(View view) {
        showDatePicker(view, mActivity);
    }

    public void setToDate(View view) {
        showDatePicker(view, mActivity);
    }

    public void showDatePicker(final View clickedDateField, final AppCompatActivity activity) {
        mRestClient = new RestClient(activity);
        int mYear, mMonth, mDay;
        Calendar mCalendar = Utils.getCurrentDateCalendar();
        Calendar mTagCalendar = null;
        // The tag holds the Calendar from an earlier selection, so the dialog reopens on that
        // date; with no tag it opens on today.
        if (clickedDateField.getTag() != null) {
            mTagCalendar = (Calendar) clickedDateField.getTag();
        }
        mYear = mTagCalendar == null ? mCalendar.get(Calendar.YEAR) : mTagCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses, so no
        // adjustment is needed.
        mMonth = mTagCalendar == null ? mCalendar.get(Calendar.MONTH) : mTagCalendar.get(Calendar.MONTH);
        mDay = mTagCalendar == null ? mCalendar.get(Calendar.DAY_OF_MONTH) : mTagCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(activity,
                R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int hours = 0;
                int minutes = 0;
                int seconds = 0;
                // A From date is stored at 00:00:00 and a To date at 23:59:59. All range
                // comparisons below use these full timestamps.
                if (clickedDateField.getId() == R.id.conLayoutTo) {
                    hours = 23;
                    minutes = seconds = 59;
                }
                // Every date and time field is overwritten below, so only the other calendar
                // settings come from the current date.
                Calendar calendar = Utils.getCurrentDateCalendar();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.MILLISECOND, 0);
                @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = calendar.getTime();
                if (clickedDateField.getId() == R.id.conLayoutTo) {
                    if (mRootViewFrom.getTag() != null) {
                        Calendar fromCal = (Calendar) mRootViewFrom.getTag();
                        // Because a To date is set to 23:59:59 and a From date to 00:00:00,
                        // choosing the same day for both passes this check.
                        if (calendar.getTimeInMillis() < fromCal.getTimeInMillis()) {
                            mRestClient.showErrorDialog(activity.getString(R.string.date_selection_note));
                            // Returning before setTag leaves the To field's earlier tag and text
                            // unchanged after a rejection.
                            return;
                        }
                    }
                    clickedDateField.setTag(calendar);
                    mPopulateDate.onSetToDate(sdf.format(date));
                } else if (clickedDateField.getId() == R.id.conLayoutFrom) {
                    // The From tag is stored before the check below, so it is updated even when
                    // the To date also moves.
                    clickedDateField.setTag(calendar);
                    mPopulateDate.onSetFromDate(sdf.format(date));
                    if (mRootViewTo.getTag() != null) {
                        Calendar toCal = (Calendar) mRootViewTo.getTag();
                        // The To tag becomes this same From Calendar at 00:00:00, not 23:59:59,
                        // and the caller gets the From date string as the new To date.
                        if (calendar.getTimeInMillis() > toCal.getTimeInMillis()) {
                            mRootViewTo.setTag(calendar);
                            mPopulateDate.onSetToDate(sdf.format(date));
                        }
                    }
                }
            }
        }, mYear, mMonth, mDay);
        Utils.hideKeyboard(activity);
        picker.show();
    }

}
