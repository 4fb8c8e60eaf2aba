/*
 * Gson data model for a referral breakdown response: top-level totals for rides, referees and
 * amount, plus a list of per-referee Detail entries, each with its own trip count, amount and date
 * range. Gson fills every field through the @SerializedName keys, and the class offers getters
 * only, with no setters.
 */
package com.renbevo.muve.sidemenus.referral.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralBreakdown {

    @SerializedName("details")
    private List<Detail> details = null;

    @SerializedName("totalrides")
    private String totalRides;

    @SerializedName("totalrefrees")
    private Integer totalRefrees;

    @SerializedName("totalAmmount")
    private String totalAmount;

    public String getTotalRides() {
        return totalRides;
    }

    public Integer getTotalReferees() {
        return totalRefrees;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public class Detail {
        @SerializedName("referee")
        private String referee;
        @SerializedName("tripCount")
        private String tripCount;
        @SerializedName("Amount")
        private String amount;
        @SerializedName("DateRange")
        private String dateRange;

        public String getReferee() {
            return referee;
        }

        public String getTripCount() {
            return tripCount;
        }

        public String getAmount() {
            return amount;
        }

        public String getDateRange() {
            return dateRange;
        }
    }
}
