/*
 * Holds a server reply with a code, an error flag, a message, a float data value and an
 * outstanding balance, plus a nested RefData with two string values.
 */
package com.renbevo.muve.modals;

public class AvgRatingModalrest {
    RefData refdata;
    int code;
    boolean error;
    String message;
    float data;
    /**
     * Starts at 0, so the balance reads zero when no value is ever set.
     */
    float outstanding_balance=0;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }

    public float getOutstanding_balance() {
        return outstanding_balance;
    }

    public void setOutstanding_balance(float outstanding_balance) {
        this.outstanding_balance = outstanding_balance;
    }

    public RefData getRefdata() {
        return refdata;
    }

    public void setRefdata(RefData refdata) {
        this.refdata = refdata;
    }

    public static class RefData{
        String chapchapride = "0";
        String chapchapmoney = "0";

        public String getChapchapride() {
            // Returns "0" when the stored value is null or empty, so the "0" field default also
            // holds after null or an empty string has been set later; a stored "5" is returned as
            // is.
            return chapchapride == null || chapchapride.isEmpty() ? "0" : chapchapride;
        }

        public void setChapchapride(String chapchapride) {
            this.chapchapride = chapchapride;
        }

        public String getChapchapmoney() {
            return chapchapmoney == null || chapchapmoney.isEmpty() ? "0" : chapchapmoney;
        }

        public void setChapchapmoney(String chapchapmoney) {
            this.chapchapmoney = chapchapmoney;
        }
    }
}
