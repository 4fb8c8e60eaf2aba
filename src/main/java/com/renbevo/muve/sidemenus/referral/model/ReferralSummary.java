/*
 * Gson data model for a referral summary reply: an error flag, a code and a message wrap a
 * SummaryData payload holding the user's name, referral and trip counts, amounts paid and
 * outstanding, and a monthly earning. Most payload values are kept as the strings the server sent
 * and are returned unchanged, so any arithmetic on them needs parsing by the caller. The setters
 * on the outer class allow a reply to be built or adjusted in code as well as parsed.
 */
package com.renbevo.muve.sidemenus.referral.model;

import com.google.gson.annotations.SerializedName;

public class ReferralSummary {

    @SerializedName("error")
    private Boolean error;
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;

    /**
     * Null when the JSON has no "data" key, so check getError and this value before reading the
     * payload.
     */
    @SerializedName("data")
    private SummaryData data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public SummaryData getData() {
        return data;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public class SummaryData {
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("refcount")
        private String refcount;
        @SerializedName("driver")
        private String driver;
        @SerializedName("amount")
        private String amount;
        @SerializedName("tripcount")
        private String tripcount;
        @SerializedName("paid_by_muve")
        private String paidByMuve;
        @SerializedName("balance")
        private String balance;
        /**
         * Unlike the string amounts above, this is parsed as a number, and it is null when the key
         * is absent.
         */
        @SerializedName("monthly_earning")
        private Integer monthlyEarning;

        public String getPaidByMuve() {
            return paidByMuve;
        }

        public void setPaidByMuve(String paidByMuve) {
            this.paidByMuve = paidByMuve;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public Integer getMonthlyEarning() {
            return monthlyEarning;
        }

        public String getTripcount() {
            return tripcount;
        }

        public String getDriver() {
            return driver;
        }

        public String getAmount() {
            return amount;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getRefcount() {
            return refcount;
        }

        /**
         * Joins the two names with one space; a null part appears as the text "null" through Java
         * string concatenation, e.g. firstname "X" and lastname null give "X null".
         */
        public String getFullName(){
            return firstname + " " + lastname;
        }
    }
}
