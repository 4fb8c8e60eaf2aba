/*
 * Displays one driver-arrival message in a text view that callers update through setMessage. The
 * layout is inflated again on every onCreateView call, and the text view is looked up afresh each
 * time.
 */
package com.renbevo.muve.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;

public class DriverArrivalDetailFragment extends BaseFragment{
    View view;
    CustomTextview txtDriverArrivalTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_driver_arrival_detail, container, false);
        findViews(view);
        return view;
    }

    public void findViews(View view){
        txtDriverArrivalTime=(CustomTextview)view.findViewById(R.id.txtDriverArrivalTime);
    }

    /**
     * Calls made before the view exists do nothing, since the text view is still null. The flag
     * picks the button-text color as background and otherwise the arrival-time color, with
     * resources read through MainActivity.mContext.
     */
    public void setMessage(String message,boolean isCanetedTime){
        if(txtDriverArrivalTime!=null){
            txtDriverArrivalTime.setText(message);
            if(isCanetedTime){
                txtDriverArrivalTime.setBackgroundColor(MainActivity.mContext.getResources().getColor(R.color.color_default_button_text));
            }
            else{
                txtDriverArrivalTime.setBackgroundColor(MainActivity.mContext.getResources().getColor(R.color.driver_arrival_time_bg));
            }
        }
    }
}
