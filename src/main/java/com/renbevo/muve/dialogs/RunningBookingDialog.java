/*
 * Lists the bookings stored in the local database and lets the user open one on the map. While the
 * dialog shows, the RunningBookingHead service is stopped; on cancel or dismiss,
 * MainActivity.updateHeadService is called. onCreate attaches an adapter to an initially empty
 * list, then an AsyncTask loads getAllBookings off the UI thread and refills that same list in
 * onPostExecute. Tapping a row passes that row's booking id to the map handler and dismisses the
 * dialog.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.RunningBookingHead;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.Runningbookingadapter;
import com.renbevo.muve.modals.NotificationModal;

import java.util.ArrayList;

/**
 * RunningBookingDialog
 * <p>
 *
 * RunningBookingDialog is used to list the running bookings
 */
public class RunningBookingDialog extends Dialog implements AdapterView.OnItemClickListener {
    Context context;
    RunningBookingDialog dia;
    MyApplication myapp;
    ListView lv_runningbooking;
    Runningbookingadapter adapter;
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    ArrayList<NotificationModal.NotificationModalDetail> notificationModalDetailArrayList = new ArrayList<>();


    public RunningBookingDialog(Context context) {
        super(context);
        this.context = context;
        this.dia = this;
        myapp = (MyApplication) context.getApplicationContext();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_runningbooking, null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A cancel also leads to a dismiss, so on back or an outside tap updateService runs from
        // both listeners.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateService();
            }
        });


        // Covers closes that are not cancels, such as the dismiss after a row is chosen.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateService();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                //Hides the head service while dialog is showing
                context.stopService(new Intent(context, RunningBookingHead.class));
            }
        });


        lv_runningbooking = (ListView) view.findViewById(R.id.lv_runningbooking);
        lv_runningbooking.setOnItemClickListener(this);
        adapter = new Runningbookingadapter(context, notificationModalDetailArrayList);
        lv_runningbooking.setAdapter(adapter);

        //loads the running bookings from the local db and refreshes the list
        new AsyncTask<Void, Void, ArrayList<NotificationModal.NotificationModalDetail>>() {
            @Override
            protected ArrayList<NotificationModal.NotificationModalDetail> doInBackground(Void... params) {
                // This runs off the main thread and only reads the bookings.
                // The list the adapter holds is refilled and notified in onPostExecute, on the UI thread.
                return myapp.getDatabaseHandler().getAllBookings();
            }

            @Override
            protected void onPostExecute(ArrayList<NotificationModal.NotificationModalDetail> list) {
                super.onPostExecute(list);
                // Clearing first means an empty result leaves an empty list, and the notify below
                // removes any old rows.
                notificationModalDetailArrayList.clear();
                if (list.size() > 0)
                    notificationModalDetailArrayList.addAll(list);
                // Guards the notify in case the adapter is not set when the task finishes.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * The context must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    private void updateService() {
        ((MainActivity) context).updateHeadService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the same list the adapter displays, so the row and the booking match.
        NotificationModal.NotificationModalDetail nmd = notificationModalDetailArrayList.get(position);
        ((MainActivity) context).getMapHandler().showAfterConfirmBooking(nmd.getBooking_id());
        dismiss();
    }
}
