/*
 * Wraps the platform time picker so that the minute spinner steps in five-minute intervals and the
 * chosen time stays inside a window measured from the current clock. setMinAndMaxTime turns two
 * minute offsets from now into a lower bound rounded up and an upper bound rounded down, then
 * moves the picker to the lower bound. Each picker change goes to onTimeChanged, which clamps to
 * the lower bound when the selected date is today and to the upper bound otherwise, then writes
 * the result back. mCurrentHour and mCurrentMinute keep real minutes, while the spinner works in
 * indexes, so every write divides by MINUTE_INTERVAL.
 */
package com.torveNex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomTimePickar extends TimePicker implements TimePicker.OnTimeChangedListener
{
	public CustomTimePickar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inIt();
	}

	public CustomTimePickar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		inIt();
	}

	public CustomTimePickar(Context context) 
	{
		super(context);
		inIt();
	}
	
	/**
	 * Step between selectable minutes; setTimeIntervals hardcodes 12 spinner entries (0 to 11),
	 * which fits only a value of 5.
	 */
	public static final int MINUTE_INTERVAL=5;
	/**
	 * The -1 lower bounds and the 25 and 61 upper bounds lie outside every real hour and minute,
	 * so nothing is clamped until setMinAndMaxTime replaces them.
	 */
	private int mMinHour=-1;;
	private int mMinMinute=-1;;
	private int mCurrentHour;
	private int mCurrentMinute;
	private int mMaxHour=25;
	private int mMaxMinute=61;
	private Calendar selecteddateCalender;
	
	public void setSelecteddateCalender(Calendar selecteddateCalender)
	{
		this.selecteddateCalender=selecteddateCalender;
		
		// Reruns the clamping for the new date; the minute goes in as an index because
		// onTimeChanged multiplies it by the interval.
		onTimeChanged(this, mCurrentHour, mCurrentMinute/MINUTE_INTERVAL);
	}
	public int[] getCurrentselectedTime()
	{
		return new int[]{mCurrentHour,mCurrentMinute};
	}

	private void inIt()
	{
		setOnTimeChangedListener(this);
		selecteddateCalender= Calendar.getInstance();
	}
	public void setToMinTime()
	{

		setCurrentHour(mCurrentHour=mMinHour);
		mCurrentMinute=mMinMinute;

		setCurrentMinute(mCurrentMinute/CustomTimePickar.MINUTE_INTERVAL);


	}

	private void printLog(String str)
	{
		Log.e(this.getClass().getSimpleName(),str);
	}


	public void setMinAndMaxTime(int minTimeMinDiff, int maxTimeMinDiff)
	{

		Calendar minCalendar= Calendar.getInstance();
		minCalendar.add(Calendar.MINUTE,minTimeMinDiff);

		mMinHour=minCalendar.get(Calendar.HOUR_OF_DAY);
		mMinMinute=minCalendar.get(Calendar.MINUTE);
		printLog("Real minHour="+mMinHour+", minMinute="+mMinMinute);
		int minModulus=mMinMinute%MINUTE_INTERVAL;
		printLog("minModulus="+minModulus);
		// Rounds the minimum up to the next interval: 52 gives 55, while 57 gives 60, which rolls
		// into the next hour at minute 0 and wraps hour 23 to 0.
		int minUpdatedMins=MINUTE_INTERVAL-minModulus+mMinMinute;
		if(minModulus>0 && mMinMinute!=minUpdatedMins)
		{
			if (minUpdatedMins>=60)
			{
				mMinHour=(mMinHour+1)%24;
				mMinMinute=0;
			}
			else
			{
				mMinMinute=minUpdatedMins;
			}
		}
		printLog("Updated minHour="+mMinHour+", minMinute="+mMinMinute);

		Calendar maxCalendar= Calendar.getInstance();
		maxCalendar.add(Calendar.MINUTE,maxTimeMinDiff);
		mMaxHour=maxCalendar.get(Calendar.HOUR_OF_DAY);
		mMaxMinute=maxCalendar.get(Calendar.MINUTE);

		printLog("Real maxHour="+mMaxHour+", maxMinute="+mMaxMinute);

		int maxModulus=mMaxMinute%MINUTE_INTERVAL;
		printLog("maxModulus="+maxModulus);

		// Rounds the maximum down: 43 gives 40. Minutes 1 to 4 give 0, keeping the same hour.
		int maxUpdatedMins=mMaxMinute-maxModulus;
		if(maxModulus>0 && mMaxMinute!=maxUpdatedMins)
		{
			mMaxMinute=maxUpdatedMins;
		}
		printLog("Updated maxHour="+mMaxHour+", maxMinute="+mMaxMinute);
		try
		{
			// Starts the picker at the lower bound; the spinner takes an index, so minute 55 is
			// written as 11.
			setCurrentHour(mCurrentHour=mMinHour);
			mCurrentMinute=mMinMinute;

			setCurrentMinute(mCurrentMinute /MINUTE_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		// the minute picker reports the interval index, not the minute itself
		minute=minute*MINUTE_INTERVAL;
		Calendar currentTimeCalendar= Calendar.getInstance();
		if ((currentTimeCalendar.get(Calendar.YEAR)==selecteddateCalender.get(Calendar.YEAR))
				&& (currentTimeCalendar.get(Calendar.MONTH)==selecteddateCalender.get(Calendar.MONTH))
				&& (currentTimeCalendar.get(Calendar.DATE)==selecteddateCalender.get(Calendar.DATE)))
		{
			// An earlier hour is raised to the minimum hour, and the minute stays unless it is
			// below the minimum minute: with a minimum of 14:30, picking 13:45 gives 14:45.
			if (hourOfDay < mMinHour)
			{
				mCurrentHour=mMinHour;
				if (minute < mMinMinute)
				{
					mCurrentMinute=mMinMinute;
				}
				else
				{
					mCurrentMinute=minute;
				}
			}
			else if (hourOfDay==mMinHour)
			{
				mCurrentHour=mMinHour;
				if(minute < mMinMinute)
				{
					mCurrentMinute=mMinMinute;
				}
				else
				{
					mCurrentMinute=minute;
				}
			}
			else
			{
				mCurrentHour=hourOfDay;
				mCurrentMinute=minute;
			}


		}
		else
		{

			// Any other day applies only the upper bound, mirroring the branch above: with a
			// maximum of 18:20, picking 19:40 gives 18:20 and 19:10 gives 18:10.
			if (hourOfDay > mMaxHour)
			{
				mCurrentHour=mMaxHour;
				if (minute > mMaxMinute)
				{
					mCurrentMinute=mMaxMinute;
				}
				else
				{
					mCurrentMinute=minute;
				}
			}
			else if (hourOfDay==mMaxHour)
			{
				mCurrentHour=mMaxHour;
				if(minute > mMaxMinute)
				{
					mCurrentMinute=mMaxMinute;
				}
				else
				{
					mCurrentMinute=minute;
				}
			}
			else
			{
				mCurrentHour=hourOfDay;
				mCurrentMinute=minute;
			}

		}
		setCurrentHour(mCurrentHour);
		setCurrentMinute(mCurrentMinute/MINUTE_INTERVAL);
	}
	public void setTimeIntervals()
	{

		try {
			// look up the internal minute spinner to show only interval values
			Class<?> classForid = Class.forName("com.android.internal.R$id");
			Field field = classForid.getField("minute");

			if (field != null)
			{
				// The static field value is the view id of the platform minute spinner; if any
				// step throws, the empty catch swallows it and the spinner keeps its normal range.
				NumberPicker minutePicker = (NumberPicker) findViewById(field
						.getInt(null));

				if (minutePicker != null)
				{
					minutePicker.setMinValue(0);
					minutePicker.setMaxValue(11);
					List<String> displayedValues = new ArrayList<String>();
					for (int i = 0; i < 60; i+=MINUTE_INTERVAL)
					{
						displayedValues.add(String.format("%02d", i));
					}
					minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
				}
			}

		} catch (Exception e) {
		}
	}
}
