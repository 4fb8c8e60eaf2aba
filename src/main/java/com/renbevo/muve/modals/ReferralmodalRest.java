/*
 * Referral response holding a status code, an error flag, a message and a nested object with
 * display and share texts, a note and two image fields.
 */
package com.renbevo.muve.modals;

public class ReferralmodalRest {

    /**
     * code starts at 0 and error at true, so an instance whose fields were never set reads as an
     * error.
     */
    int code = 0;
    boolean error = true;

    String message = "";

    /**
     * Null until setReferaldetails is called, so callers must check it before reading the texts.
     */
    Referralmodal referaldetails;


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

    public Referralmodal getReferaldetails() {
        return referaldetails;
    }

    public void setReferaldetails(Referralmodal referaldetails) {
        this.referaldetails = referaldetails;
    }

    public static class Referralmodal{
        /**
         * All five strings start empty, so the getters return "" rather than null unless a setter
         * stored null.
         */
        String displaymessage = "", sharemessage = "", note = "", referral_image = "", referral_image_large = "";

        public String getDisplaymessage() {
            return displaymessage;
        }

        public void setDisplaymessage(String displaymessage) {
            this.displaymessage = displaymessage;
        }

        public String getSharemessage() {
            return sharemessage;
        }

        public void setSharemessage(String sharemessage) {
            this.sharemessage = sharemessage;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getReferral_image() {
            return referral_image;
        }

        public void setReferral_image(String referral_image) {
            this.referral_image = referral_image;
        }

        public String getReferral_image_large() {
            return referral_image_large;
        }

        public void setReferral_image_large(String referral_image_large) {
            this.referral_image_large = referral_image_large;
        }
    }


}
