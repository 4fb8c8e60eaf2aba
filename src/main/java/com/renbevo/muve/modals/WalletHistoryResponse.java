/*
 * Carries one page of wallet transactions together with the total page count, on top of the fields
 * BaseApiModal provides. Each WalletTransaction keeps its values as strings. The nested class
 * offers five TRANS_TYPE constants for comparing transaction_type.
 */
package com.renbevo.muve.modals;

import java.util.List;

public class WalletHistoryResponse extends BaseApiModal {
    long total_pages;
    /**
     * Null until set. getData returns the stored list itself, so callers share it with this
     * object.
     */
    List<WalletTransaction> data;

    public long getTotal_pages() {
        return total_pages;
    }
    public void setTotal_pages(long total_pages) {
        this.total_pages = total_pages;
    }
    public List<WalletTransaction> getData() {
        return data;
    }
    public void setData(List<WalletTransaction> data) {
        this.data = data;
    }

    public static class WalletTransaction{
        /**
         * Compare with equals, not ==, since a value read from input is a different String object.
         * The default "" for transaction_type matches none of these constants, so a switch over
         * them needs a default branch.
         */
        public static final String TRANS_TYPE_PAYMENT = "PAYMENT";
        public static final String TRANS_TYPE_RECHARGE = "RECHARGE";
        public static final String TRANS_TYPE_REFERRAL = "REFERRAL";
        public static final String TRANS_TYPE_ADMIN_PAYMENT = "ADMIN_PAYMENT";
        public static final String TRANS_TYPE_ADMIN_RECHARGE = "ADMIN_RECHARGE";

        String wallet_transactionid="";
        String card_transactionid="";
        String transaction_type="";
         /**
          * amount is text and defaults to "", which Float.parseFloat rejects, so callers must
          * handle the empty case before parsing.
          */
         String amount="";
         String free_ride="";
        String transactionat="";
        String comment="";
        public String getWallet_transactionid() {
            return wallet_transactionid;
        }
        public void setWallet_transactionid(String wallet_transactionid) {
            this.wallet_transactionid = wallet_transactionid;
        }
        public String getCard_transactionid() {
            return card_transactionid;
        }
        public void setCard_transactionid(String card_transactionid) {
            this.card_transactionid = card_transactionid;
        }
        public String getTransaction_type() {
            return transaction_type;
        }
        public void setTransaction_type(String transaction_type) {
            this.transaction_type = transaction_type;
        }
        public String getAmount() {
            return amount;
        }
        public void setAmount(String amount) {
            this.amount = amount;
        }
        public String getFree_ride() {
            return free_ride;
        }
        public void setFree_ride(String free_ride) {
            this.free_ride = free_ride;
        }
        public String getTransactionat() {
            return transactionat;
        }
        public void setTransactionat(String transactionat) {
            this.transactionat = transactionat;
        }
        public String getComment() {
            return comment;
        }
        public void setComment(String comment) {
            this.comment = comment;
        }

    }
}
