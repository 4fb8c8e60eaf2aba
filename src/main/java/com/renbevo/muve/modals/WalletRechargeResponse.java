/*
 * Adds a text data field and a float outstanding balance, starting at 0.0, to the fields of
 * BaseApiModal.
 */
package com.renbevo.muve.modals;

public class WalletRechargeResponse extends BaseApiModal {
    String data;
    float outstanding_balance = 0.0f;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public float getOutstanding_balance() {
        return outstanding_balance;
    }

    public void setOutstanding_balance(float outstanding_balance) {
        this.outstanding_balance = outstanding_balance;
    }
}
