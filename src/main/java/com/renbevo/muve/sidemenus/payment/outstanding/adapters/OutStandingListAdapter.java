/*
 * Reuses PendingPaymentBookingAdapter unchanged for the pending payments screen. The context,
 * bookings list and row click listener go straight to its constructor.
 */
package com.renbevo.muve.sidemenus.payment.outstanding.adapters;

import android.content.Context;
import android.view.View;

import com.renbevo.muve.adapters.PendingPaymentBookingAdapter;
import com.renbevo.muve.modals.CheckFareModalRest;

import java.util.List;

public class OutStandingListAdapter extends PendingPaymentBookingAdapter
{
    public OutStandingListAdapter(Context context, List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> _pendingPaymentBookingList, View.OnClickListener _pendingItemClick) {
        super(context, _pendingPaymentBookingList, _pendingItemClick);
    }
}
