package com.renbevo.muve.modals;

public class CreditCardVerifyModelRest extends BaseApiModal {
    VerifyData data;

    public VerifyData getData() {
        return data;
    }

    /**
     * id of the verified card; attempts is the number of failed tries so far.
     */
    public static class VerifyData {
        String id;
        String attempts;

        public String getId() {
            return id;
        }

        public String getAttempts() {
            return attempts;
        }
    }
}
