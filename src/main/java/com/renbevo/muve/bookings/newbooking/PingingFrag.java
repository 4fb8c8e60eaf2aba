/*
 * Shows the driver who is being asked to accept a booking, with a 40-second countdown. onAttach
 * stores the host MainActivity, and onCreateView inflates the view once and binds its widgets.
 * setData then reads the booking from MapHandler, fills in the vehicle, driver and arrival fields,
 * loads the driver photo asynchronously with Ion and starts the TimerProgressBar. When the
 * countdown ends, the details card is hidden, a timeout message is shown and
 * MapHandler.retryForAnotherDriver is called with the booking id. stopTimer pauses the countdown,
 * and the pinging flag is only stored and returned here.
 */
package com.renbevo.muve.bookings.newbooking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.torveNex.CustomTextview;
import com.torveNex.TimerProgressBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

public class PingingFrag extends BaseFragment {
    View view;
    CustomTextview tv_vehicle_number, tv_vehicle_model, tv_drivername, tv_driver_arrival_time, tv_waiting_message;
    CustomTextview tv_timer_time;
    ImageView iv_driver_pic;
    MapHandler mapHandler;
    TimerProgressBar view_timer;
    CardView cv_pinging_driver_details;
    private boolean mIsPinging;
    private MainActivity mActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so mActivity is already set at this point.
        mapHandler = mActivity.getMapHandler();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pinging, container, false);
        }

        initUI(view);
        // setData must follow initUI because it writes to the widgets that initUI looks up. Each
        // call also calls stratTimerProgress again.
        setData();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDestroyView() {

        if (view != null) {
            // removeAllViews empties the whole parent so that the reused view can be attached to a
            // new container.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }
        super.onDestroyView();
    }

    public boolean isPinging() {
        return mIsPinging;
    }

    public void setPinging(boolean isPinging) {
        mIsPinging = isPinging;
    }

    /**
     * map data with ui.
     */
    public void setData() {
        MainActivity activity = mActivity;
        // This returns silently before the fragment is attached or while no MapHandler is
        // available, leaving the fields untouched.
        if (activity == null) return;
        if (mapHandler == null) {
            mapHandler = mActivity.getMapHandler();
        }
        if (mapHandler == null) return;
        CabbookModalRest.CabbookModal data = mapHandler.getBookingData();
        // The card is made visible even when there is no booking data; only the text fields and
        // the timer depend on data.
        cv_pinging_driver_details.setVisibility(View.VISIBLE);
        if (data != null) {
            tv_vehicle_model.setText(data.getTaxi_model());
            String arrival_time = data.getArrival_time();
            // The check ignores case. For example, "5" becomes "Arrival in 5 mins", while "5 Min"
            // stays "Arrival in 5 Min".
            if (!arrival_time.toLowerCase().contains("min")) {
                arrival_time += " mins";
            }
            tv_driver_arrival_time.setText("Arrival in " + arrival_time);
            tv_drivername.setText(data.getFirstname() + " " + data.getLastname());
            tv_vehicle_number.setText(data.getLicense_plate_no());
            tv_waiting_message.setText("WAITING FOR DRIVER TO ACCEPT");
            if (mActivity != null) {
                // The photo arrives asynchronously. A decoded bitmap is cropped by
                // Utils.getCircleimg at the profile_pic_size_drawer dimension, and a failed load
                // shows the placeholder instead.
                Ion.with(mActivity).load(data.getImage()).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (result != null) {
                            result = Utils.getCircleimg(result, mActivity.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer),
                                    new int[]{0x50280a3c}, new int[]{Utils.dp2px(mActivity, 1)});
                            iv_driver_pic.setImageBitmap(result);
                        } else {
                            iv_driver_pic.setImageResource(R.mipmap.profile_place_holder);
                        }
                    }
                });
            }

            view_timer.setTimerProgressListner(new TimerProgressBar.TimerProgressListner() {
                @Override
                public void onTimerProgressStart(TimerProgressBar mTimerProgressBar) {
                }

                @Override
                public void onTimerProgress(TimerProgressBar mTimerProgressBar, long progress, long remainingTime) {
                    // remainingTime arrives in milliseconds and is truncated to whole seconds,
                    // then padded to two digits. For example, 9500 ms shows "09" and 12000 ms
                    // shows "12".
                    remainingTime /= 1000;
                    String leadingZero = "";
                    if (remainingTime < 10) {
                        leadingZero = "0";
                    }
                    tv_timer_time.setText(leadingZero + String.valueOf(remainingTime));
                }

                @Override
                public void onTimerProgressEnd(TimerProgressBar mTimerProgressBar) {
                    tv_waiting_message.setText(R.string.sorry_driver_request_time_out);
                    cv_pinging_driver_details.setVisibility(View.GONE);
                    // The retry happens only when a booking id exists; otherwise only the timeout
                    // message and the hidden card remain.
                    if (mapHandler != null && mapHandler.getBookingData() != null && mapHandler.getBookingData().getBooking_id() != null) {
                        mapHandler.retryForAnotherDriver(mapHandler.getBookingData().getBooking_id());
                    }
                }

                @Override
                public void onTimerProgressDraw(TimerProgressBar mTimerView, Canvas mCanvas) {
                }
            });
            // The countdown runs for 40000 ms with a 1000 ms step, so the readout counts down once
            // per second from 40.
            view_timer.stratTimerProgress(40000,1000);
        }
    }

    private void initUI(View view) {
        iv_driver_pic = (ImageView) view.findViewById(R.id.iv_driver_pic);
        tv_drivername = (CustomTextview) view.findViewById(R.id.tv_drivername);
        tv_vehicle_number = (CustomTextview) view.findViewById(R.id.tv_vehicle_number);
        tv_vehicle_model = (CustomTextview) view.findViewById(R.id.tv_vehicle_model);
        tv_driver_arrival_time = (CustomTextview) view.findViewById(R.id.tv_driver_arrival_time);
        tv_waiting_message = (CustomTextview) view.findViewById(R.id.tv_waiting_message);
        cv_pinging_driver_details = (CardView) view.findViewById(R.id.cv_pinging_driver_details);
        tv_timer_time = (CustomTextview) view.findViewById(R.id.tv_timer_time);
        view_timer = (TimerProgressBar) view.findViewById(R.id.view_timer);
    }

    /**
     * This pauses the countdown rather than resetting it. It needs onCreateView to have run,
     * because view_timer is assigned in initUI.
     */
    public void stopTimer() {
        view_timer.pauseTimerProgress();
    }


}
