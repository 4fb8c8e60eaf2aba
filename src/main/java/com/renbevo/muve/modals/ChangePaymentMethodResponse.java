package com.renbevo.muve.modals;

public class ChangePaymentMethodResponse extends BaseApiModal {
    PaymentMethodData data;

    public PaymentMethodData getData() {
        return data;
    }

    /**
     * defaultType is "CASH", "WALLET", "CORPORATE", "MCASH", or a card type with
     * credit_card_details.
     */
    public static class PaymentMethodData {
        String defaultType;
        CreditCardModal credit_card_details;

        public String getDefaultType() {
            return defaultType;
        }

        public CreditCardModal getCredit_card_details() {
            return credit_card_details;
        }
    }
}
