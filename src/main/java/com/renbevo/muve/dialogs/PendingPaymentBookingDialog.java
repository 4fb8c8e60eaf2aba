/*
 * Shows the caller's list of bookings that still await payment and lets the user act on one row. A
 * row tap fetches that booking's detail from the server, stores it locally, closes the dialog and
 * opens RideDetailComplete on MainActivity. callPayment leads a booking through an optional tip
 * dialog and then card payment. On success the booking is removed from the list, marked paid in
 * the database and reported to MainActivity, and the dialog closes once the list is empty. The
 * dialog is its own RestClient listener, so every server reply arrives in the four callbacks
 * below, each of which hides the progress dialog first. The context is cast to Activity and
 * MainActivity, so it must be a MainActivity.
 */
package com.renbevo.muve.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.PendingPaymentBookingAdapter;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PendingPaymentBookingDialog extends Dialog implements ApiHitListener {
    /**
     * Self reference that the anonymous callbacks use to dismiss this dialog.
     */
    PendingPaymentBookingDialog dia;
    Context context;
    ListView lv_runningbooking;
    PendingPaymentBookingAdapter adapter;
    /**
     * The caller's list itself, not a copy; the same object is handed to the adapter, and
     * removePendingBooking changes it in place, so the caller sees the removals.
     */
    List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> pendingPaymentBookingArrayList;
    MyApplication myapp;
    RestClient restClient;


    public PendingPaymentBookingDialog(Context context, List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> pendingPaymentBookingArrayList) {
        super(context);
        this.context = context;
        dia = this;
        this.pendingPaymentBookingArrayList = pendingPaymentBookingArrayList;
        myapp = (MyApplication) context.getApplicationContext();
        // Registers this dialog as the RestClient listener, so replies come back through
        // onSuccessResponse, onFailResponse, onRestError and networkNotAvailable.
        restClient = new RestClient(context, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View full = inflater.inflate(R.layout.dialog_pendingpayment, null);
        setContentView(full);
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.windowAnimations = R.style.Error_dialog_style;
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        // Back press and outside taps cannot close the dialog. It closes only when a detail fetch
        // succeeds or when the last pending booking is paid.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        lv_runningbooking = (ListView) full.findViewById(R.id.lv_runningbooking);
        // All rows share one click listener from ItemClick, which reads the clicked view's tag as
        // the list position.
        adapter = new PendingPaymentBookingAdapter(context, pendingPaymentBookingArrayList, new ItemClick().getPayClickListner());
        lv_runningbooking.setAdapter(adapter);


    }

    /**
     * A status of 7 skips the tip step and pays with a tip of "0". Any other status first opens
     * DriverTipDialog, which is dismissed when a tip is entered, and payment then continues with
     * that tip.
     */
    public void callPayment(final CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking) {
        if (pendingPaymentBooking.getStatus() == 7) {
            callFinalPayment(pendingPaymentBooking, "0");
        } else {
            new DriverTipDialog(context, new DriverTipDialog.DriverTipDialogListner() {
                @Override
                public void onTipAdded(Dialog dialog, String drivertip) {
                    dialog.dismiss();
                    callFinalPayment(pendingPaymentBooking, drivertip);
                }
            }).show();
        }

    }

    /**
     * Returns silently when no user detail is stored. Otherwise it shows a progress dialog and
     * requests the booking detail in the user's language; the reply is handled under code 30 in
     * onSuccessResponse.
     */
    private void getSingleBookingDeatil(CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking) {
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(context);
        if (userDetail == null) {
            return;
        }
        restClient.showProgDialog("Wait...");
        restClient.singlebookingDeatil(pendingPaymentBooking.getBookingid(), userDetail.getLanguage());
    }


    /**
     * Opens the card payment dialog with the booking's card id, booking id, total fare and the
     * tip. Only onTripPaySuccess does anything here; the wallet recharge callback is empty.
     */
    public void callFinalPayment(final CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking, String drivertip) {

        new EwayPayCreditCardDialog(context, pendingPaymentBooking.getCc_id(), pendingPaymentBooking.getBookingid(), pendingPaymentBooking.getTotal_fare(), drivertip, new EwayPayCreditCardDialog.EwayPayCreditCardListner() {
            @Override
            public void onTripPaySuccess(Dialog dialog, final String bookingid, String fare) {
                dialog.dismiss();
                // The list and the database are updated before the UI step, so the size check
                // below already sees the paid booking gone.
                removePendingBooking(bookingid);
                myapp.getDatabaseHandler().updateBookingPaySuccess(bookingid);
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) context).PendingPaymentDone(bookingid);
                            // When the last booking has been paid, the dialog closes; otherwise
                            // the list view is redrawn without the removed row. A null list falls
                            // through to the adapter refresh.
                            if (pendingPaymentBookingArrayList != null && pendingPaymentBookingArrayList.size() == 0) {
                                dia.dismiss();
                            } else if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        }
                    });
                }

            }

            @Override
            public void onWalletRechargeSuccess(Dialog dialog, String amount) {
            }
        });
    }


    /**
     * Scans with a hand-kept index and removes only the first booking whose id matches. For ids
     * [A, B, C] and "B": A misses (i becomes 1), B matches, remove(1) leaves [A, C]. An unknown id
     * leaves the list unchanged.
     */
    public void removePendingBooking(String bookingid) {
        if (pendingPaymentBookingArrayList != null && pendingPaymentBookingArrayList.size() > 0) {
            int i = 0;
            for (CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking : pendingPaymentBookingArrayList) {
                if (pendingPaymentBooking.getBookingid().equals(bookingid)) {
                    pendingPaymentBookingArrayList.remove(i);
                    // Stopping right after the remove matters: continuing a for-each over an
                    // ArrayList that was just changed would throw ConcurrentModificationException.
                    break;
                } else {
                    i++;
                }

            }
        }
    }

    /**
     * Shows msg as a short toast on the Activity's UI thread; does nothing when context is null.
     */
    public void runOnUiThread(final String msg) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSuccessResponse(int codeId, Object response) {
        restClient.hideProgDialog();
        String resp = (String) response;
        // 30: single booking detail request
        if (codeId == 30) {
            // A body that is not valid JSON is shown to the user as the raw error text.
            if (!Utils.checkValidJSON(resp)) {
                restClient.showErrorDialog(resp);
                return;
            }
            RunningbookingmodalRest runningbookingmodalRest = new Gson().fromJson(resp, RunningbookingmodalRest.class);

            if (runningbookingmodalRest == null) {
                restClient.showErrorDialog(resp);
            } else if (!runningbookingmodalRest.isError() && runningbookingmodalRest.getData() != null && !runningbookingmodalRest.getData().isEmpty()) {

                ArrayList<RunningbookingmodalRest.BookingDetail> singleBookinglist = new ArrayList<>();

                singleBookinglist.addAll(runningbookingmodalRest.getData());
                RunningbookingmodalRest.BookingDetail bookingmodal = singleBookinglist.get(0);
                if (bookingmodal == null) {
                    restClient.showErrorDialog(runningbookingmodalRest.getMessage());
                    return;

                }
                // A booking with no driver detail is rejected with the server's message, so the
                // detail screen is never opened without a driver.
                if (bookingmodal.getDriver_detail() == null) {
                    restClient.showErrorDialog(runningbookingmodalRest.getMessage());
                    return;

                }
                // The fetched bookings are saved to the local database, and RideDetailComplete
                // receives only the booking id.
                myapp.getDatabaseHandler().insertupdateSingleServerBooking(singleBookinglist);
                RideDetailComplete completeRideDetail = new RideDetailComplete();
                completeRideDetail.setBookingId(bookingmodal.getBookingid());

                // The dialog is closed before the fragment is added on MainActivity.
                dia.dismiss();
                ((MainActivity) context).addFragment(completeRideDetail, true, true, 0);


            } else {
                restClient.showErrorDialog(runningbookingmodalRest.getMessage());
            }
        }
    }


    @Override
    public void onFailResponse(int codeId, int responceCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error ", responceCode, response);
    }

    @Override
    public void onRestError(int codeId, Exception e) {
        restClient.hideProgDialog();
        // Unknown host and closed-connection errors get the internet message string; every other
        // exception goes to the generic exception display.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String errerMessage = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(errerMessage);
        } else {
            restClient.showExcption("Error in cab booking", e);
        }

    }

    @Override
    public void networkNotAvailable() {
        // Hides the spinner first so it does not stay over the no-network notice.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Holds the one row click listener that is given to the adapter.
     */
    public class ItemClick {
        View.OnClickListener payClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }
                // The tag holds the row index; String.valueOf and parseInt turn a tag of 2, stored
                // as text or as a number, into list index 2.
                int position = Integer.parseInt(String.valueOf(view.getTag()));
                final CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking = pendingPaymentBookingArrayList.get(position);
                // A tap opens the booking detail; it does not start payment through callPayment.
                getSingleBookingDeatil(pendingPaymentBooking);


            }
        };


        public View.OnClickListener getPayClickListner() {
            return payClickListner;
        }
    }


}
