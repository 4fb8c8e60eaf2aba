/*
 * Shows the cancel and skip buttons under a pending ride request and sends either tap to the
 * activity's MapHandler. The skip button starts hidden and appears after a countdown unless the
 * fragment was marked as the last driver, so setLastDriver must be called before onCreateView to
 * have any effect. The inflated view is kept across view recreation, so onDestroyView detaches it
 * from its parent and cancels the countdown.
 */
package com.renbevo.muve.bookings.newbooking;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.utilities.MapHandler;

public class PingingBottomFrag extends BaseFragment implements View.OnClickListener {
    View view;
    CustomTextview btn_cancel, btn_skip;
    MapHandler mapHandler;
    private CountDownTimer skipTimer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and reused whenever the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pinging_bottom, container, false);
        }

        // This cast assumes the host is MainActivity; onClick fetches the handler again if it is
        // still null.
        mapHandler = ((MainActivity) getActivity()).getMapHandler();

        initUI(view);
        return view;
    }
    private void initUI(View view){
        btn_cancel = (CustomTextview) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_skip = (CustomTextview) view.findViewById(R.id.btn_skip);
        // Skip starts hidden in every case; for the last driver no timer is started, so it stays
        // hidden.
        btn_skip.setVisibility(View.GONE);
        btn_skip.setOnClickListener(this);
        if(!isLastDriver()){
            // the skip button only appears after 15 seconds
            skipTimer = new CountDownTimer(15000, 1000) {
                // Ticks do nothing; only onFinish has an effect.
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    btn_skip.setVisibility(View.VISIBLE);
                }
            }.start();
        }
    }
    @Override
    public void onDestroyView() {
        // Cancelling keeps a finished countdown from revealing the skip button of a detached view.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (view != null) {
            // removeAllViews clears the whole parent container, not just this view, so the cached
            // view can be attached to a new container later.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if(mapHandler==null){
            mapHandler = ((MainActivity) getActivity()).getMapHandler();
        }
        // Both buttons call the same method; the flag is false for cancel and true for skip.
        switch (v.getId()) {
            case R.id.btn_cancel:
                mapHandler.cancelSkipOngoingRideRequest(false);
                break;
            case R.id.btn_skip:
                mapHandler.cancelSkipOngoingRideRequest(true);
                break;

        }
    }

    public boolean isLastDriver() {
        return lastDriver;
    }

    public void setLastDriver(boolean lastDriver) {
        this.lastDriver = lastDriver;
    }

    /**
     * This defaults to false, so the skip countdown runs unless setLastDriver(true) is called
     * before onCreateView.
     */
    private boolean lastDriver;
}
