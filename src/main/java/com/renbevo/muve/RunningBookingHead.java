package com.renbevo.muve;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The running-booking bubble. While bookings are stored it shows their count (tv_count) on top of
 * the activity that listens (MainActivity): the listener gets the view in RunningBookingstart and
 * gives back its root layout through setRootViewGroup. A tap calls RunningBookingClick. With no
 * stored booking or no listener the service stops itself; stopping removes the bubble.
 */
public class RunningBookingHead extends Service implements View.OnClickListener {

    MyApplication myApplication;
    View headView;
    ViewGroup rootViewGroup;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = (MyApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RunningBookingHeadListner listner = myApplication.getRunningBookingHeadListner();
        int count = myApplication.getDatabaseHandler().getBookingcount();
        if (listner == null || count <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.layout_runningbooking_head, null);
            headView.setOnClickListener(this);
        }
        ((TextView) headView.findViewById(R.id.tv_count)).setText(String.valueOf(count));
        listner.RunningBookingstart(this, headView);
        return START_NOT_STICKY;
    }

    /**
     * Shows the bubble in the given layout (the listener's root), moving it there if it was shown
     * elsewhere. It takes the root's row under the toolbar (fl_runningbooking_head), which pushes the
     * screens down, so it covers no control and no text on any screen.
     */
    public void setRootViewGroup(ViewGroup rootViewGroup) {
        removeHead();
        this.rootViewGroup = rootViewGroup == null ? null : (ViewGroup) rootViewGroup.findViewById(R.id.fl_runningbooking_head);
        if (this.rootViewGroup != null && headView != null) {
            this.rootViewGroup.addView(headView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void removeHead() {
        if (rootViewGroup != null && headView != null) {
            rootViewGroup.removeView(headView);
        }
        rootViewGroup = null;
    }

    @Override
    public void onClick(View v) {
        RunningBookingHeadListner listner = myApplication.getRunningBookingHeadListner();
        if (listner != null) {
            listner.RunningBookingClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeHead();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface RunningBookingHeadListner {
        void RunningBookingstart(RunningBookingHead runningBookingHead, View headView);

        void RunningBookingClick();
    }
}
