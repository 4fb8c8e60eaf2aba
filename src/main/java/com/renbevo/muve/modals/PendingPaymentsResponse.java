/*
 * Pending-payment response extending BaseApiModal with an outstanding balance that defaults to 0
 * and a list of PendingPaymentBooking entries.
 */
package com.renbevo.muve.modals;

import java.util.List;

public class PendingPaymentsResponse extends BaseApiModal{
    float outstanding_balance = 0.0f;

    /**
     * Null until set; getData returns this list itself.
     */
    List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> data;

    public float getOutstanding_balance() {
        return outstanding_balance;
    }

    public void setOutstanding_balance(float outstanding_balance) {
        this.outstanding_balance = outstanding_balance;
    }



    public List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> getData() {
        return data;
    }

    public void setData(List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> data) {
        this.data = data;
    }
}
